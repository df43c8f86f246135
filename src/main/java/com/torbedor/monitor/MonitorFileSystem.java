/*
 * Walks a directory tree and collects, per directory, file counts and file lists chosen by
 * registered rules. FileIgnore rules become a set of directory paths to skip. All other rules go
 * into a MonitorRuleSet, which is asked once per visited directory which rules apply there. scan
 * clears every result map and recurses from the root, so results reflect only the latest scan. The
 * getters return the live maps, whose keys are directory paths ending in "/".
 */
package com.torbedor.monitor;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitorFileSystem {
	private MonitorRuleSet mMonitorRules;
	private Map<String, Integer> mFileListCount;
	private Map<String, List<File>> mFileList;
	private Map<String, List<File>> mFileListLimitSize;
	private Map<String, List<File>> mFileListLimitExt;
	private Map<String, List<File>> mFileListLimitSizeExt;

	private String mMonitorDir;
	private Set<String> mIgnoreDir;
	

	/**
	 * Callers must pass an existing directory; otherwise RuntimeException is thrown before any
	 * field is set.
	 */
	public MonitorFileSystem(String dir) {
		if (!FILE.isDirExist(dir)) {
			throw new RuntimeException("dir not found");
		}
		
		mMonitorDir = dir;
		mFileListCount = new ArrayMap<>();
		mIgnoreDir = new HashSet<>();
		mMonitorRules = new MonitorRuleSet();
		mFileList = new ArrayMap<>();
		mFileListLimitExt = new ArrayMap<>();
		mFileListLimitSize = new ArrayMap<>();
		mFileListLimitSizeExt = new ArrayMap<>();
	}
	
	public void scan() {
		mFileListCount.clear();
		mFileList.clear();
		mFileListLimitSize.clear();
		mFileListLimitExt.clear();
		mFileListLimitSizeExt.clear();
		getDirFilesInfo(mMonitorDir);
	}

	/**
	 * Ignored paths are matched as exact strings against the slash-terminated directory path
	 * during the walk, so an entry must end with "/" to match.
	 */
	public void registerMonitorRule(MonitorRuleSet.MonitorRule rule) {
		if (rule.type == MonitorRuleSet.RuleType.FileIgnore) {
			mIgnoreDir.add(rule.dir);
		} else {
			mMonitorRules.addRule(rule);
		}
	}

	public Map<String, Integer> getFileListCount() {
		return mFileListCount;
	}
	
	public List<File> getFileList(String path) {
		return mFileList.get(path);
	}
	
	public List<File> getFileListLimitSize(String path) {
		return mFileListLimitSize.get(path);
	}

	public List<File> getFileListLimitExt(String path) {
		return mFileListLimitExt.get(path);
	}
	
	public List<File> getFileListSizeExt(String path) {
		return mFileListLimitSizeExt.get(path);
	}

	public Map<String, List<File>> getFileList() {
		return mFileList;
	}

	public Map<String, List<File>> getFileListLimitSize() {
		return mFileListLimitSize;
	}

	public Map<String, List<File>> getFileListLimitExt() {
		return mFileListLimitExt;
	}

	public Map<String, List<File>> getFileListLimitSizeExt() {
		return mFileListLimitSizeExt;
	}

	/**
	 * Depth-first walk. Each file is filed under the key of its immediate parent, and each
	 * subdirectory is looked up against the rules again. An ignored directory is skipped with its
	 * whole subtree, because recursion only happens inside this call.
	 */
	private void getDirFilesInfo(String path) {
		// xxxxxxx/xxxxx/
		String dir = null;
		// Normalises the key so lookups and map keys agree: "/data/x" becomes "/data/x/".
		if (path.endsWith("/")) {
			dir = path;
		} else {
			dir = path + "/";
		}
		if (TextUtils.isEmpty(dir)) {
			return ;
		}
		
		File root = new File(dir);
		if (!root.isDirectory()) {
			return;
		}
		
		if (mIgnoreDir.contains(dir)) {
			return ;
		}

		MonitorRuleSet.MonitorRule rFileCount = mMonitorRules.getMonitorFileCount(dir);
		MonitorRuleSet.MonitorRule rFilelist = mMonitorRules.getMonitorFileList(dir);
		MonitorRuleSet.MonitorRule rFileListLimitSize = mMonitorRules.getMonitorFileListLimitSize(dir);
		MonitorRuleSet.MonitorRule rFileListLimitExt = mMonitorRules.getMonitorFileListLimitExt(dir);
		
		final boolean addToFileList = rFilelist != null;
		final String dirKey = dir;
		final boolean countEnabled = rFileCount != null;
		final boolean limitSizeEnabled = rFileListLimitSize != null;
		final boolean isFileListLimitExt = rFileListLimitExt != null;

		// listFiles is used only to drive the filter. accept always returns false, so every result
		// comes from side effects, and subdirectories are entered from inside the callback.
		root.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					getDirFilesInfo(pathname.getAbsolutePath());
				} else {
					if(addToFileList)
						addFileToFileList(mFileList, dirKey, pathname);
					if (limitSizeEnabled) {
						// The test is strictly less than limitSize in bytes: with 1024, a
						// 1023-byte file is listed and a 1024-byte file is not.
						if (pathname.length() < rFileListLimitSize.limitSize) {
							addFileToFileList(mFileListLimitSize, dirKey, pathname);
						}
					} 
					if (isFileListLimitExt) {
						// Matched against the end of the full path, so ".txt" matches "a.txt"; an
						// empty limitExt matches every file.
						if (pathname.getAbsolutePath().endsWith(rFileListLimitExt.limitExt)) {
							addFileToFileList(mFileListLimitExt, dirKey, pathname);
						}
					}
					if (countEnabled) {
						// Only files are counted, not subdirectories; the first file seen under a
						// key stores 1.
						Integer last = mFileListCount.get(dirKey);
						mFileListCount.put(dirKey, last == null ? 1 : last + 1);
					}
				}
				return false;
			}
		});
	}
	
	private void addFileToFileList(Map<String, List<File>> fileList, String key, File file) {
		if (fileList != null) {
			if (!fileList.containsKey(key)) {
				fileList.put(key, new ArrayList<File>());
			}
			fileList.get(key).add(file);
		}
	}
}
