/*
 * Wraps another output stream and XORs every written byte with EventConstants.FILE_SECRET.
 * EventQueue writes log lines through it unless debug mode is on, and DecryptInputStream undoes
 * the XOR when those files are read back.
 */
package com.torbedor.iReader.Platform.Collection.base;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 加密输出流
 * 使用时设计为{@link OutputStreamWriter}、{@link PrintWriter}和{@link ObjectOutputStream}构造函数的输出流,同输入流
 * 使用时注意关闭顺序,即外层包含内层输入输出流时,关闭时先关外层,后闭内层
 *
 */
public class EncryptOutputStream extends OutputStream {
	private OutputStream mOut;
	/**
	 * 
	 * @param out 输出流
	 */
	public EncryptOutputStream(OutputStream out){
		if(out == null)
			throw new NullPointerException("输出流不能为空！");
		mOut = out;
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		// Only write(int) is overridden, so bulk writes from the PrintWriter reach here one byte
		// at a time. Only the low eight bits of the result are written.
		mOut.write(oneByte^EventConstants.FILE_SECRET);
	}
	@Override
	public void close() throws IOException{
		mOut.close();
	}
	@Override
	public void flush() throws IOException{
		mOut.flush();
	}

}
