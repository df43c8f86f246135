/*
 * Wraps another input stream and XORs each byte it reads with EventConstants.FILE_SECRET, the same
 * key EncryptOutputStream applies when writing. EventUploader.readLogFile uses it to read log
 * files back when debug mode is off.
 */
package com.torbedor.iReader.Platform.Collection.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解密输入流
 * 使用时设计为{@link InputStreamReader}、{@link BufferedReader}和{@link ObjectInputStream}构造函数的输入流,同输出流
 * 使用时注意关闭顺序,即外层包含内层输入输出流时,关闭时先关外层,后闭内层
 *
 */
public class DecryptInputStream extends InputStream {
	private InputStream mInput;
	/**
	 * 
	 * @param input 输入流
	 */
	public DecryptInputStream(InputStream input){
		if(input == null)
			throw new NullPointerException("输入流不能为空！");
		mInput = input;
	}
	
	@Override
	public int read() throws IOException {
		// End of stream (-1) is passed through unchanged, so readers above this stream still see
		// the end of the file.
		int i = mInput.read();
		if(i!=-1)
			i = i^EventConstants.FILE_SECRET;
		return i;
	}
	
	@Override
	public void close() throws IOException{
		mInput.close();
	}

}
