/*
 * Callbacks for an upload's failure or success, each returning a boolean.
 */
package com.torbedor.iReader.Platform.Collection.base;

public interface UploadListener {
    boolean onFail();

    boolean onSuccess();
}
