package com.torbedor.net;

/**
 * 文件事件(7 完成, 8 写入中)的数据
 */
public class DATA_ON_FILE {
	public String filePathName;
	public int fileSize;
	public int fileWriteLength;
	/** 服务端 last-modified */
	public String lastModified;
}
