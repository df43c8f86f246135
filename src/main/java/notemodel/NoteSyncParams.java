/*
 * Builds the JSON body of a note restore request from the user fields and, when set, the nested
 * book details.
 */
package notemodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a note restore request: who asks (userName, userToken) and for which book.
 */
public class NoteSyncParams {
    public String userName;
    public String userToken;
    public BookInfo bookInfo;

    public static class BookInfo {
        public String bookId;
        public String appId;
        public String appKey;
        public String appSecret;

        /**
         * With the org.json put, a null field removes its key, so unset fields are left out of the
         * object.
         */
        public JSONObject getJSONObject() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("bookId", bookId);
            obj.put("appId", appId);
            obj.put("appKey", appKey);
            obj.put("appSecret", appSecret);
            return obj;
        }
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("userName", userName);
        obj.put("userToken", userToken);
        // Without bookInfo the body carries only the two user fields.
        if (bookInfo != null) {
            obj.put("bookInfo", bookInfo.getJSONObject());
        }
        return obj;
    }
}
