/*
 * Result that also carries interval, remains and a pCode along with success and error.
 */
package com.torbedor.iReader.account;

public interface ExtendedResultCallback {

    void onResult(boolean ret, int error, String errorMsg, int interval, int remains, String PCode);

    void onStart();
}
