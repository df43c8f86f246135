/*
 * String cache file contract; HttpChannel checks exists, loads and saves request results through
 * it.
 */
package com.torbedor.net;

/**
 * 请求结果的缓存文件
 */
public interface ICacheFile {
	String load();

	boolean save(String content);

	boolean exists();

	void close();

	long getLastModifyTime();

	boolean delete();
}
