/*
 * Static helpers for files given as path strings or java.io.File objects: existence, size,
 * deletion, renaming, reading a whole file as UTF-8 text and writing a whole file from bytes. Most
 * methods treat a null or empty path as nothing to do and report it through their return value
 * rather than an exception. Stream cleanup goes through close, so an IOException from closing is
 * printed and swallowed.
 */
package com.torbedor.video.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class File {
	
	public static final void close(Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * 删除文件
     */
    public static boolean delete(String pFilePathName) {
    	
    	boolean isDelete = false;
    	
    	// Only regular files are deleted, so a directory or a missing path returns false.
    	if(!TextUtils.isEmpty(pFilePathName)) {
    		java.io.File file = new java.io.File(pFilePathName);
    		if(file.isFile() && file.exists()) {
    			
    			isDelete = file.delete();
    		}
    	}
    	
    	return isDelete;
    }
    
    /**
     * 判断文件是否存在
     */
    public static boolean isExist(String pFilePathName) {
    	boolean isExist = false;
    	
    	if(!TextUtils.isEmpty(pFilePathName)) {
    		java.io.File file = new java.io.File(pFilePathName);
    		
    		if(!file.isDirectory() && file.exists()) {
    			isExist = true;
    		}
    	}
    	
    	return isExist;
    }
    
    public static long getSize(String pFilePathName) {
    	
    	long size = 0;
    	
    	if(!TextUtils.isEmpty(pFilePathName)) {
    		java.io.File file = new java.io.File(pFilePathName);
    		
    		// Directories and missing files give 0, the same as an empty file, so a size of 0 does
    		// not prove the file exists.
    		if(file.isFile()) {
    			size = file.length();
    		}
    	}
    	
    	return size;
    }

	public static String read(String pFilePathName) {

		String json = null;

		if(TextUtils.isEmpty(pFilePathName)) {
			return json;
		}

		java.io.File file = new java.io.File(pFilePathName);
		json = read(file);

		return json;
	}
    
    /**
     * 读取文件
     */
    public static String read(java.io.File pFile) {
    	String json = null;
		
		// A missing file, an empty file and a read error all give null, so callers cannot tell
		// them apart.
		if(pFile.isFile() && pFile.exists()) {
			
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
			    bis = new BufferedInputStream(new FileInputStream(pFile));
			    
			    byte[] buffer = new byte[4 * 1024];
			    int length;
			    // Copies in 4 KB chunks until read returns -1 at end of file.
			    while ((length = bis.read(buffer,0, buffer.length)) > 0) {
			    	baos.write(buffer, 0, length);
			    }
			    
			    if(baos.size() > 0) {
			    	json = new String(baos.toByteArray(), "UTF-8");
			    }
			} catch (Exception e) {
				json = null;
			}finally {
				close(bis);
		        close(baos);
			}
		}
		
		return json;
    }

	public static boolean writeFile(byte[] bytes,String fileName) {
		OutputStream ostream =null;
		try {
			java.io.File file = new java.io.File(fileName);
			if (file.exists()){
				file.delete();
			}else{
				file.createNewFile();
			}
			// FileOutputStream creates or truncates the file, and any exception while opening or
			// writing returns false.
			ostream = new BufferedOutputStream(new FileOutputStream(fileName));
			ostream.write(bytes);
			ostream.flush();
		}catch (Exception e){
			return false;
		}finally {
			if(ostream!=null){
				try {
					ostream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
    
    
    public static boolean rename(String pFilePathName, String pNewName) {
    	boolean isRename = false;
    	
    	if(!TextUtils.isEmpty(pFilePathName) && !TextUtils.isEmpty(pNewName)) {
    		// Any regular file already at the target is removed and missing parent folders are
    		// created before the move, and renameTo's result is returned as is.
    		delete(pNewName);
    		
    		java.io.File file = new java.io.File(pFilePathName);
    		java.io.File newFile = new java.io.File(pNewName);
    		
    		java.io.File fileFilePath = newFile.getParentFile();
    		if(fileFilePath != null && !fileFilePath.exists()) {
    			fileFilePath.mkdirs();
    		}
    		
    		isRename = file.renameTo(newFile);
    	}
    	
    	return isRename;
    }
}
