/*
 * Declares a minimal readable stream: read into a slice of a byte array, then close.
 */
package com.torbedor.video.util;

import java.io.IOException;

public interface IStream {

	int read(byte[] pBytes, int pOff, int pLen) throws IOException;

	void close();

}
