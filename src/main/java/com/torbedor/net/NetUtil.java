/*
 * Package-private helpers for path checks, file deletion, parent-directory creation and MIME type
 * guessing.
 */
package com.torbedor.net;

import java.io.File;
import java.net.URLConnection;

/**
 * 网络层用到的文件与字符串工具
 */
final class NetUtil {

	private NetUtil() {
	}

	static boolean isEmptyNull(String str) {
		// The literal "null" in any case counts as empty, so "NULL" returns true.
		return str == null || str.length() == 0 || str.equalsIgnoreCase("null");
	}

	static boolean isFileExist(String pathName) {
		return !isEmptyNull(pathName) && new File(pathName).exists();
	}

	static boolean deleteFile(String pathName) {
		if (isEmptyNull(pathName)) {
			return false;
		}
		File file = new File(pathName);
		// False when the file is missing or delete() fails.
		return file.exists() && file.delete();
	}

	/**
	 * 建立文件所在的目录
	 */
	static void createDirWithFile(String pathName) {
		File parent = new File(pathName).getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is ignored; a failure only shows when the file is later written.
			parent.mkdirs();
		}
	}

	static String guessMimeType(String pathName) {
		String type = null;
		try {
			type = URLConnection.getFileNameMap().getContentTypeFor(pathName);
		} catch (Throwable ignored) {
		}
		// An unknown extension or a lookup error falls back to the generic binary type.
		return type == null ? "application/octet-stream" : type;
	}
}
