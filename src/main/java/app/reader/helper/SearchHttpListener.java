/*
 * Turns the HTTP reply to a chapter-progress request into a deliverResult call carrying the
 * request's chapters, start index and catalog indexes. Status 5 with JSON code 0 delivers the
 * body. Any other code, a parse error, or status 0 delivers null, which ApplyResultTask treats as
 * failure. Other statuses deliver nothing.
 */
package app.reader.helper;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

class SearchHttpListener implements OnHttpEventListener {
    final String chapters;
    final BookCatalogLoader owner;
    final String indexes;

    final int from;

    SearchHttpListener(BookCatalogLoader owner, String chapters, int index, String indexes) {
        this.owner = owner;
        this.chapters = chapters;
        this.from = index;
        this.indexes = indexes;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel httpEvent, int status, Object obj) {
        switch (status) {
            case 5:
                try {
                    JSONObject result = new JSONObject((String) obj);
                    if (result.optInt("code", -1) == 0) {
                        // If the reply has no body object, null arrives and is handled as a
                        // failure.
                        owner.deliverResult(result.optJSONObject("body"), chapters, from, indexes);
                        return; // 成功并返回
                    } else {
                        owner.log("请求失败，" + obj);
                    }
                } catch (Exception e) {
                    owner.log("请求失败，ex=" + e.getMessage() + ", " + obj);
                }
                // Reached after a bad code or an exception. Without it, the states marked loading
                // would keep that flag and never be requested again.
                owner.deliverResult(null, chapters, from, indexes);
                break;
            case 0:
                owner.deliverResult(null, chapters, from, indexes);
                break;
            default:
                break;
        }
    }
}
