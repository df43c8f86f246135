package app.reader.helper;

import com.torbedor.net.HttpCallback;
import com.torbedor.net.HttpEvent;

/**
 * Handles no status; every event, including the response, is ignored.
 */
class NoopHttpListener implements HttpCallback {

    final BookCatalogLoader owner;

    NoopHttpListener(BookCatalogLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onHttpEvent(HttpEvent httpEvent, int status, Object obj) {
    }
}
