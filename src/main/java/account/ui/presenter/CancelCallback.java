/*
 * Bridges APP's cancel callback to a network request: when onCancel fires, the held CacheNetHelper
 * request is cancelled and the event object is ignored.
 */
package account.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.CacheNetHelper;

class CancelCallback implements APP.CancelCallback {
    final LoginPcodePresenter presenter;
    final CacheNetHelper request;

    CancelCallback(LoginPcodePresenter presenter, CacheNetHelper request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void onCancel(Object e)
    {
        request.cancel();
    }
}
