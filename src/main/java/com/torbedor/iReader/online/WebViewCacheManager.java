/*
 * Keeps a local copy of web-page script and style files and serves them back to a WebView.
 * updateCachePre sends a conditional request for a JSON manifest and saves the returned etag and
 * last-modified pair in preferences. parseCache fills the shared domain list, source list, zip
 * entry and name map from the manifest, and handleDownload then prunes the cache folder and
 * fetches either the zip or the missing files. Each download tries the listed domains in turn and
 * is written to a ".tmp" file first. shouldInterceptRequest is static and reads only the folder,
 * so it works without an instance.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewCacheManager {

	private static final String SP_KEY_CACHE = "webview_cache_http";
	private static final String SEPARATOR = ";";
	private static final String FILE_TEMP_SUFFIX = ".tmp";
	private static final String HTTP_HEAD_REQUEST_ETAG = "If-None-Match";
	private static final String HTTP_HEAD_REQUEST_LAST = "If-Modified-Since";
	private static final String HTTP_HEAD_RESPONSE_ETAG = "etag";
	private static final String HTTP_HEAD_RESPONSE_LAST = "last-modified";
	private static final int DOMAIN_RETRY_MAX = 3;
	private static final int SOURCE_URL_MAX = 15;
	/**
	 * Base URLs that a file path is appended to; downloadCache tries them in list order, and there
	 * are at most DOMAIN_RETRY_MAX of them.
	 */
	private List<String> mLstDomain; 
	private List<CacheInfo> mLstCacheInfo;
	/**
	 * Single archive entry; handleDownload fetches it instead of the single files once their
	 * summed sizes reach its size.
	 */
	private CacheInfo mZipCacheInfo;
	/**
	 * Maps each source file name to true while it still has to be fetched; handleDownload flips it
	 * to false for files already on disk.
	 */
	private HashMap<String, Boolean> mMapCacheNew;

	class CacheInfo{
		public String url;
		public int size;
		public String folder;
		public String fileName;
	}
	
	/**
	 * Creates the cache folder and the empty collections, which parseCache and handleDownload
	 * assume are non-null.
	 */
	public WebViewCacheManager(){
		initCacheFile();
		initVariable();
	}
	
	public void initCacheFile(){
		FILE.createDir(PATH.getWebViewCacheDir());
	}
	
	/**
	 * Allocates only fields that are still null, so calling it again keeps their current contents.
	 */
	public void initVariable(){
		if(mLstDomain == null){
			mLstDomain = new ArrayList<String>();
		}
		
		if(mLstCacheInfo == null){
			mLstCacheInfo = new ArrayList<CacheInfo>();
		}
		
		if(mMapCacheNew == null){
			mMapCacheNew = new HashMap<String, Boolean>();
		}
	}
	
	public void updateCachePre(){
		// Holds the stored etag at index 0 and last-modified at index 1; the listener reads it
		// later to tell whether the server values changed.
		final String[] cacheArray = {"", ""};
		final HttpChannel httpChannel = new HttpChannel();
		String cache = getCacheInfo();
		if(!TextUtils.isEmpty(cache)){
			// A limit of -1 keeps trailing empty parts, so a saved value "abc;" still splits into
			// two entries and sends an empty If-Modified-Since.
			String[] cacheTemp = cache.split(SEPARATOR, -1);
			if(cacheTemp != null && cacheTemp.length == 2){
				cacheArray[0] = cacheTemp[0];
				cacheArray[1] = cacheTemp[1];
				httpChannel.setRequestProperty(HTTP_HEAD_REQUEST_ETAG, cacheArray[0]);
				httpChannel.setRequestProperty(HTTP_HEAD_REQUEST_LAST, cacheArray[1]);
			}
		}
		
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
				boolean isNeedUpdate = false; 
				switch (what) {
				case 5:
					// The message is taken as the manifest body; it is parsed first because
					// handleDownload reads the lists that parseCache fills.
					parseCache((String)msg);
					handleDownload();
					break;
				case 10:
					String etag = cacheArray[0];
					String last = cacheArray[1];
					// The message is taken as a map of response headers; a value that differs from
					// the saved one replaces it and the new pair is persisted, while a missing
					// header keeps the saved value.
					LinkedHashMap<String, String> map = (LinkedHashMap<String, String>)msg;
					if(map != null && map.containsKey(HTTP_HEAD_RESPONSE_ETAG) && !map.get(HTTP_HEAD_RESPONSE_ETAG).equals(etag)){
						etag = map.get(HTTP_HEAD_RESPONSE_ETAG); 
						isNeedUpdate =  true;
					}
					
					if(map != null && map.containsKey(HTTP_HEAD_RESPONSE_LAST) && !map.get(HTTP_HEAD_RESPONSE_LAST).equals(last)){
						last = map.get(HTTP_HEAD_RESPONSE_LAST);
						isNeedUpdate =  true;
					}
					
					if(isNeedUpdate){
						updateCacheInfo(etag, last);
					}
					
					break;
				}
			}
		});
		
		httpChannel.getUrlString(URL.URL_WEBVIEW_CACHE);
	}		
	
	/**
	 * 解析返回的json数据
	 * @param jsonCache
	 */
	private void parseCache(String jsonCache){
		// Every call starts from empty state so entries from an earlier manifest never mix in; an
		// empty or malformed body leaves everything empty, which makes handleDownload return at
		// once.
		mLstDomain.clear();
		mLstCacheInfo.clear();
		mMapCacheNew.clear();
		mZipCacheInfo = null;
		
		try {
			if(!TextUtils.isEmpty(jsonCache)){
				JSONObject jsonObject = new JSONObject(jsonCache);
				JSONArray jsonArrayDomain = jsonObject.optJSONArray("domain");
				
				if(jsonArrayDomain != null && jsonArrayDomain.length() > 0){
					for(int i = 0, len = jsonArrayDomain.length(); i < len; i++){
						// Empty domain strings are skipped and not counted, so the loop stops at
						// the third non-empty domain.
						if(!TextUtils.isEmpty(jsonArrayDomain.optString(i))){
							mLstDomain.add(jsonArrayDomain.optString(i));
						}
						
						if(mLstDomain.size() == DOMAIN_RETRY_MAX){
							break;
						}
					}		
				}
				
				JSONObject jsonCache2 = jsonObject.optJSONObject("zip");
				if(jsonCache2 != null){
					mZipCacheInfo = new CacheInfo();
					mZipCacheInfo.url = jsonCache2.optString("url");
					mZipCacheInfo.size = jsonCache2.optInt("size");
					mZipCacheInfo.fileName = jsonCache2.optString("fileName");
				}

				JSONArray jsonArraySource = jsonObject.optJSONArray("source");
				if(jsonArraySource != null && jsonArraySource.length() > 0){
					for(int i = 0, len = jsonArraySource.length(); i < len; i++){
						JSONObject jsonCache3 = jsonArraySource.optJSONObject(i);
						if(jsonCache3 != null){
							CacheInfo cacheInfo = new CacheInfo();
							cacheInfo.url = jsonCache3.optString("url");
							cacheInfo.size = jsonCache3.optInt("size");
							cacheInfo.fileName = jsonCache3.optString("fileName");
							mLstCacheInfo.add(cacheInfo);
							// Each entry is marked as still to fetch until handleDownload finds
							// the file already present.
							mMapCacheNew.put(cacheInfo.fileName, true);
						}
						
						// Only added entries count, so null array items are skipped without using
						// up the limit of fifteen.
						if(mLstCacheInfo.size() == SOURCE_URL_MAX){
							break;
						}
					}		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 下载文件
	 */
	private void handleDownload(){
		// Nothing is fetched without at least one domain, one source entry and a zip entry.
		if(mLstDomain.size() <= 0 || mLstCacheInfo.size() <= 0 || mZipCacheInfo == null){
			return;
		}
		
		File file = new File(PATH.getWebViewCacheDir());
		if(file.exists() && file.isDirectory()){
			File[] lFile = file.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return true;
				}
			});
			
			if(lFile != null){
				// Files named in the manifest are marked present; any other file in the folder,
				// such as an old or partly written ".tmp" file, is deleted.
				for(int i = 0, len = lFile.length; i < len; i++){
					String fileName = lFile[i].getName();
					if(mMapCacheNew.containsKey(fileName)){
						mMapCacheNew.put(fileName, false);
					}else{
						lFile[i].delete();
					}	
				}
			}

			int size = 0;
			boolean isDownloadZip = false;
			List<CacheInfo> lstStCacheInfo = new ArrayList<CacheInfo>();

			// Adds the sizes of the files still to fetch; when the running total reaches the zip
			// size, the single archive is fetched instead. Example: zip size 100 and missing files
			// of 40, 30 and 50 give totals 40, 70 and 120, so the zip is chosen.
			for(int i = 0, len = mLstCacheInfo.size(); i < len; i++){
				CacheInfo tmpCacheInfo = mLstCacheInfo.get(i);
				if(mMapCacheNew.containsKey(tmpCacheInfo.fileName) && mMapCacheNew.get(tmpCacheInfo.fileName)){
					size += tmpCacheInfo.size;
					if(size >= mZipCacheInfo.size){
						isDownloadZip = true;
						break;
					}
					
					lstStCacheInfo.add(tmpCacheInfo);
				}
			}
			
			if(isDownloadZip){
				downloadCache(mZipCacheInfo, 0);
			}else{
				for(int i = 0, len = lstStCacheInfo.size(); i < len; i++){
					downloadCache(lstStCacheInfo.get(i), 0);
				}
			}
		}
	}	
	
	/**
	 * 下载unit
	 * @param cacheInfo
	 */
	private void downloadCache(final CacheInfo cacheInfo, final int domainIndex){
		// Returns once every domain has been tried, or when the entry lacks a positive size, a url
		// or a file name, or when its name would place the file outside the cache folder.
		if(domainIndex >= mLstDomain.size() || cacheInfo == null || cacheInfo.size <= 0 
				|| TextUtils.isEmpty(cacheInfo.url) || TextUtils.isEmpty(cacheInfo.fileName)
				|| !isInCacheDir(cacheInfo.fileName)){
			return;
		}
		
		final HttpChannel httpChannel = new HttpChannel();
		final String filePathTmp = getCacheFilePath(cacheInfo.fileName) + FILE_TEMP_SUFFIX;
		
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int what,
					Object msg) {
				switch (what) {
				// This event and a size mismatch both retry the same entry on the next domain.
				case 0:
					downloadCache(cacheInfo, domainIndex + 1);
					break;
				case 7:
					// The download counts only if the temp file matches the manifest size exactly;
					// it is then renamed to its final name.
					if(checkFileSize(filePathTmp, cacheInfo.size)){
						String filePath = getCacheFilePath(cacheInfo.fileName);
						FILE.rename(filePathTmp, filePath);
						
						if(cacheInfo.fileName.endsWith(".zip")){
							Zip zip = new Zip();
							// A zip is extracted into the cache folder and removed only if
							// extraction succeeded, so a failed archive stays on disk.
							boolean rst = zip.unzip(filePath, PATH.getWebViewCacheDir(), true);
							if(rst){
								FILE.delete(filePath);
							}
						}
					}else{
						FILE.delete(filePathTmp);
						downloadCache(cacheInfo, domainIndex + 1);
					}
					break;
				default:
					break;
				}
			}
		});
		
		httpChannel.getUrlFile(mLstDomain.get(domainIndex) + cacheInfo.url, filePathTmp);
	}
	
	/**
	 * Resolves both paths canonically so "." or ".." parts in a file name are judged by where they
	 * really lead; the target must lie strictly below the folder, and an IOException counts as
	 * outside.
	 */
	private static boolean isInCacheDir(String fileName){
		try {
			String base = new File(PATH.getWebViewCacheDir()).getCanonicalPath();
			String target = new File(getCacheFilePath(fileName)).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The size must be exactly equal; a larger or smaller file fails.
	 */
	private boolean checkFileSize(String path, int size){
		return FILE.isExist(path) && (FILE.getSize(path) == size);
	}
	
	/**
	 * 获取文件的真实路径
	 */
	public static String getCacheFilePath(String fileName){	
		return PATH.getWebViewCacheDir() + fileName;
	}
	
	private static String getCacheInfo(){
		return SPHelperTemp.getInstance().getString(SP_KEY_CACHE, "");
	}
	
	/**
	 * Saves "etag;last-modified", the form that updateCachePre splits back into two request
	 * headers.
	 */
	private static void updateCacheInfo(String etag, String lastModified){
		String cacheInfo = etag + SEPARATOR + lastModified;
		if(!TextUtils.isEmpty(cacheInfo)){
			SPHelperTemp.getInstance().setString(SP_KEY_CACHE, cacheInfo);
		}
	}
	
	private static String getFileNameFromUrl(String url){
		String name = "";
		if(!TextUtils.isEmpty(url)){
			try {
				java.net.URL urlNet = new java.net.URL(url);
				name = urlNet.getPath().substring(1).replace("/", "_");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
			
		return name;
	}
	
	/**
	 * Only URLs ending in ".css" or ".js" are looked up; other URLs, files that are not in the
	 * folder, or a failed open all return null.
	 */
	public static  WebResourceResponse shouldInterceptRequest(String url){
		WebResourceResponse response = null;
		if(url.endsWith(".css") || url.endsWith(".js")){
			String filePath = getCacheFilePath(getFileNameFromUrl(url));
			boolean isExist = FILE.isExist(filePath);
			
			try {
				if(isExist){
					// Anything that does not end in ".css" at this point ends in ".js".
					String mimeType = "text/javascript";
					if(url.endsWith(".css")){
						mimeType = "text/css";
					}
					response = new WebResourceResponse(mimeType, "utf-8", new FileInputStream(filePath));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return response;
	}
}
