/*
 * Runnable base for uploading log files; subclasses supply upload(). run() first loads the names
 * of files that could not be deleted earlier. It then scans the log directory, deleting expired,
 * empty or unreadable files and collecting cache files that are big enough. Next it picks a batch
 * of those files up to the single-upload size and calls upload(). A subclass can read each batch
 * file with readLogFile and remove the batch with deleteTempFiles, which records any file it
 * cannot delete so later runs skip it.
 */
package com.torbedor.iReader.Platform.Collection.base;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class EventUploader implements Runnable{

	/**
	 * Key under which SPHelperTemp stores the comma-separated names of files that could not be
	 * deleted; scene 3, for example, gives "deleteFailfiles3".
	 */
	private String DELETE_FAIL_FILE = "deleteFailfiles";
	private EventConfig mConfig;

	private List<File> mUploadFiles;
	private List<File> mUploadTempFiles;
	/**
	 * 1024 * 5 = 5120 bytes; used only when no config is given.
	 */
	private long mMinFileSize = 1024*5;
	//deleteFails compare
	private List<String> mDeleteFailFiles;
	private String mDeleteFailFileStr;

	
	public EventUploader() {
		
	}
	
	public EventUploader(EventConfig config){
		this.mConfig = config;
		if(mConfig!=null){
			if(mConfig.getScene() > 0){
				DELETE_FAIL_FILE += ""+mConfig.getScene();
			}
			mMinFileSize = mConfig.getMinFileSize();
		}
		
	}
	
	public void deleteTempFiles(){
		if(mUploadTempFiles == null || mUploadTempFiles.isEmpty())
			return;
		for(File file : mUploadTempFiles){
			deleteFile(file);
		}
	}
	
	public List<File> getUploadFiles(){
		return mUploadTempFiles;
	}
	
	@Override
	public void run() {
		// Files named here failed deletion after an earlier upload, so filterFiles leaves them out
		// to avoid sending them twice.
		mDeleteFailFileStr = SPHelperTemp.getInstance().getString(DELETE_FAIL_FILE,"");
		if(!STR.isEmptyNull(mDeleteFailFileStr)){
			String[] files = mDeleteFailFileStr.split(",");
			if(files != null && files.length>0)
				mDeleteFailFiles = Arrays.asList(files);
		}
		File logPath;
		if(mConfig!=null&&!TextUtils.isEmpty(mConfig.getLogPath())){
			logPath=new File(mConfig.getLogPath());
		}else {
			logPath=new File(EventUtil.getLogPathDefault());
		}

		LOG.dRealtime(mConfig, "realtime2 EventUploader run mConfig: " + mConfig + " logPath: " + logPath);
		if(!logPath.exists() || !logPath.isDirectory()) {
			LOG.dRealtime(mConfig, "realtime2 EventUploader run dir invalid, so return");
			return;
		}

		// 1、先过滤掉多余日志文件
		// 2、构建将要上传的日志数据文件列表
		filterFiles(logPath);

		boolean hasUploadFile = mUploadFiles != null && !mUploadFiles.isEmpty();
		LOG.dRealtime(mConfig, "realtime2 EventUploader run hasUploadFile: " + hasUploadFile);
		// 开始上传日志文件
		if(hasUploadFile){
			prepareUploadFile();
		}
	}

	public abstract void upload();
	
	private void prepareUploadFile() {
		LOG.d("prepareUploadFile...");
		LOG.dRealtime(mConfig, "prepareUploadFile...");
		long len = 0;
		if(mUploadTempFiles == null)
			mUploadTempFiles = new ArrayList<File>();
		for(File file : mUploadFiles){
			len += file.length();
			// The size is a running total, and the first file is always taken, even when it is
			// larger than the limit. With a 307200-byte limit and files of 204800 and 153600
			// bytes, the total reaches 358400 at the second file, so only the first is sent.
			if(len > EventConstants.sSingleUploadSize && !mUploadTempFiles.isEmpty())
				break;
			LOG.d("mUploadTempFiles add::" + file.getName());
			mUploadTempFiles.add(file);
		}
		
		upload();
	}

	private void deleteFile(File file){
		if(file == null || !file.exists())
			return;
		// The current log file is not recorded as failed, because EventQueue keeps writing to it
		// and it must stay uploadable.
		final String RECORD_FILE = "mob_analysis"+EventConstants.CACHE_SUFFIX;
		boolean isCurrentFileDelete = file.delete();
		if(!isCurrentFileDelete){
			if(!file.getName().equals(RECORD_FILE)){
				mDeleteFailFileStr = STR.isEmptyNull(mDeleteFailFileStr)?file.getName():mDeleteFailFileStr + "," + file.getName();
				SPHelperTemp.getInstance().setString(DELETE_FAIL_FILE, mDeleteFailFileStr);
			}
		}
	}
	
	private void filterFiles(File dir){
		// The list listFiles returns is ignored; the filter is used only for its side effects of
		// deleting files and filling mUploadFiles.
		dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean isNeedUpload = false;
				int fileTime = EventUtil.getTime(pathname.lastModified());
				// Passing -1 asks EventUtil.getTime for the current value, which is compared with
				// the file's last-modified value.
				int currTime = EventUtil.getTime(-1);
				if(fileTime + EventConstants.sReserveDays <= currTime)
					pathname.delete();
				else{
					if(pathname.length() <= 0 || !pathname.canRead()){
						pathname.delete();
						return isNeedUpload;
					}
					final String filename = pathname.getName();
					if(filename.endsWith(EventConstants.CACHE_SUFFIX)){ // cache
						if(mUploadFiles == null)
							mUploadFiles = new ArrayList<File>();

						// Cache files below the minimum size are kept but not uploaded this run.
						// This test also applies to the current mob_analysis file.
						if (pathname.length() >= mMinFileSize) {
							if(mDeleteFailFiles == null || !mDeleteFailFiles.contains(filename))
								mUploadFiles.add(pathname);
						}

						isNeedUpload = true;
					} 
				}
				return isNeedUpload;
				
			}
		});
	}
	
	/**
	 * 读取传入cacheFile中的内容
	 */
	public String readLogFile(File cacheFile) {

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		DecryptInputStream key = null;
		StringBuilder cacheStr = new StringBuilder();
		String lineStr;
		String result = "";

		try {
			if (cacheFile != null && cacheFile.exists()) {
				fis = new FileInputStream(cacheFile);
				if (EventConstants.sDebugEnabled) {
					isr = new InputStreamReader(fis);
				} else {
					key = new DecryptInputStream(fis);// 文件解密
					isr = new InputStreamReader(key);
				}
				br = new BufferedReader(isr);
				while ((lineStr = br.readLine()) != null) {
					// Each line is followed by a comma, so two lines "a" and "b" become "a,b,".
					// The trailing comma is cut off below, which gives "a,b".
					cacheStr.append(lineStr).append(",");
				}
				result = cacheStr.toString();
			}
		} catch (FileNotFoundException e) {
			LOG.E("UserCenter", "readCacheFile::: 找不到指定文件");
		} catch (IOException e) {
			LOG.E("UserCenter", "readCacheFile::: 读取文件失败");
		} finally {
			try {
				// An IOException from one close skips the closes after it; the error is only
				// logged.
				if (null != br)
					br.close();
				if (null != isr)
					isr.close();
				if (null != key)
					key.close();
				if (null != fis)
					fis.close();
			} catch (IOException e) {
				LOG.E("UserCenter", "readCacheFile::: 关闭IO流时IOException");
			}
		}

		// An empty or missing file, or a read error before any line was read, returns an empty
		// string.
		if (!TextUtils.isEmpty(result)) {
			// 去掉最后一个","
			int last = result.lastIndexOf(",");
			result = result.substring(0, last);
		}
		return result;
	}
}
