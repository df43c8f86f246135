/*
 * Reports the start of a bind, then success, a bookshelf message, error code and message.
 */
package com.torbedor.iReader.account;

public interface BindResultCallback {
    void onResult(boolean ret, String bookshelfMsg, int error, String errorMsg);

    void onStart();


}
