/*
 * Deprecated callback contract with boolean-returning success and failure notifications.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

@Deprecated
public interface UploadListener {

    boolean onSuccess();

    boolean onFail();
}
