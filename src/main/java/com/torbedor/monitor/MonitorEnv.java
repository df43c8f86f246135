/*
 * Verifies signed JSON configuration and turns it into diagnostic text messages for the monitor
 * queue. Both public methods read the same envelope: an object whose "data" string is checked
 * against "sign" with the embedded public key before it is parsed. isMonitorErrStream reads a
 * single flag from that payload. monitorFileSystem first queues free-space lines for external and
 * internal storage. It then groups the "file_system" scan rules by rendered root path, and for
 * each root builds a MonitorFileSystem, registers the rules, scans it and queues one text report
 * per non-empty result map.
 */
package com.torbedor.monitor;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Templete;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorEnv {

	/**
	 * Key passed to RSA.doCheck by both isMonitorErrStream and parseMonitorConfig; configs signed
	 * with any other key make them return false and null.
	 */
	private final static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDM+GKJ/Fb0tdAQG+otNbB9MGbGt0WKTzpaLTRQaP9hRipD9pWKjMn+Ouus8AxrgY1Z5cthmqZXRCojLj7qQvOvSPo4OUy8J+dBE7oKfE8JP7SpbDwCOZ7RutGM9OJokzkoh9w1n8c3v/GDl4ysYa3iuaBBimGEI3cbThk2yEiUjQIDAQAB";
	
	/**
	 * Any exception, whether from malformed JSON, a missing "sign", "data" or flag, or from the
	 * check itself, is caught, and a failed signature skips parsing, so the result falls back to
	 * false.
	 */
	public boolean isMonitorErrStream(String config) {
		boolean res = false;
		try {
			JSONObject obj = new JSONObject(config);
			String sign = obj.getString("sign");
			String data = obj.getString("data");
			boolean ret = RSA.doCheck(data, sign, PUBLIC_KEY);
			if(ret) {
				// The payload is parsed only after the check, so the flag comes from exactly the
				// text the signature covered.
				res = new JSONObject(data).getBoolean("monitor_err_stream");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	/**
	 * The space lines are queued before the config is parsed, so they are sent even when the
	 * config is invalid; a null map from parseMonitorConfig makes the scan step return at once.
	 */
	public void monitorFileSystem(String config) {
		flushToMonitorQueue("=====Space Info=====");
		flushToMonitorQueue(getSdcardSpace());
		flushToMonitorQueue(getInternalSpace());
		Map<String, List<MonitorRuleSet.MonitorRule>> map = parseMonitorConfig(config);
		monitoriReaderFileSystemInfo(map);
	}


	private String getSdcardSpace() {
		return "Sdcard Space(MB):" + SDCARD.getStorageFreeSpace();
	}

	private String getInternalSpace() {
		String space = "";
		File path = Environment.getDataDirectory();
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
		// 4,096,000 bytes, which Util then formats.
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		space = Util.getFileSizeFormatStr(availableBlocks * blockSize);
		return "Internal Space:" + space;
	}


	/**
	 * Roots are handled one after another, each with a fresh MonitorFileSystem; empty root keys
	 * and roots without rules are skipped.
	 */
	private void monitoriReaderFileSystemInfo(Map<String, List<MonitorRuleSet.MonitorRule>> map) {
		if (map == null || map.isEmpty()) {
			return ;
		}
		
		Set<String> keylist = map.keySet();
		for (String rootPath : keylist) {
			if(TextUtils.isEmpty(rootPath))
				continue;
			
			List<MonitorRuleSet.MonitorRule> rules = map.get(rootPath);
			if (rules == null || rules.isEmpty()) {
				continue;
			}
			
			// The constructor throws RuntimeException when the root directory does not exist;
			// nothing here catches it, so it leaves monitorFileSystem and the remaining roots are
			// not scanned.
			MonitorFileSystem fileSystem = new MonitorFileSystem(rootPath);
			for (MonitorRuleSet.MonitorRule rule : rules) {
				fileSystem.registerMonitorRule(rule);
			}
			
			excuteByRule(fileSystem);
		}
	}

	/**
	 * Every message from this class uses topic id 2; exceptions from the queue are discarded so
	 * reporting does not interrupt the scan.
	 */
	private void flushToMonitorQueue(String msg) {
		try {
			MonitorQueue.getInstance().add(new MonitorData(2, msg));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for a null or empty map, which excuteByRule treats as nothing to send.
	 * Otherwise it writes a header naming the rule type, then a "===Path:" line for each non-empty
	 * key and two lines per file. For a 120-byte file /a/b.txt these are "/a/b.txt" and
	 * "<formatted mtime>|120", each ending in CRLF.
	 */
	private String buildMapFileList(MonitorRuleSet.RuleType type, Map<String, List<File>> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("==========");
		switch (type) {
		case FileListCount:
			sb.append("Dir List Count");
			break;
		case FileList:
			sb.append("Dir List");
			break;
		case FileListLimitSize:
			sb.append("Dir FileList Limit Size");
			break;
		case FileListLimitExt:
			sb.append("Dir FileList Limit Ext");
			break;
		case FileListLimitSizeExt:
			sb.append("Dir FileList Limit Size Ext");
			break;
		default:
			break;
		}
		sb.append("==========");
		sb.append("\r\n");
		
		Set<String> keylist = map.keySet();
		for (String key : keylist) {
			if(TextUtils.isEmpty(key))
				continue;
			sb.append("===Path:");
			sb.append(key);
			sb.append("===");
			sb.append("\r\n");
			List<File> tmp = map.get(key);
			if(tmp != null) {
				for (File f : tmp) {
					if (f != null) {
						sb.append(f.getAbsolutePath());
						sb.append("\r\n");
						sb.append(Util.getyyyy_MM_dd_HH_mm_ss(f.lastModified()));
						sb.append("|");
						sb.append(f.length());
						sb.append("\r\n");
					}
				}
			}
		}
		sb.append("==========END=========");
		return sb.toString();
	}

	/**
	 * Writes one "path|count" line per directory; a directory holding three files gives
	 * "/sdcard/x/|3".
	 */
	private String buildMapFileListCount(Map<String, Integer> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("==========");
		sb.append("Dir List Count");
		sb.append("==========");
		sb.append("\r\n");
		
		Set<String> keylist = map.keySet();
		for (String string : keylist) {
			if(TextUtils.isEmpty(string))
				continue;
			sb.append(string);
			sb.append("|");
			sb.append(map.get(string));
			sb.append("\r\n");
		}
		
		sb.append("==========END=========");
		return sb.toString();
	}
	
	/**
	 * Builds a map from rendered root path to its rules. It returns null when the signature fails,
	 * when "file_system" is empty, or on any exception, so a single malformed entry discards the
	 * whole config. A valid config whose rules are all dropped yields an empty map.
	 */
	private Map<String, List<MonitorRuleSet.MonitorRule>> parseMonitorConfig(String json) {
		Map<String, List<MonitorRuleSet.MonitorRule>> fileSystemRules = null;
		try {
			// path_ireader path_books path_backup path_cache path_skin path_font path_cover path_plugin path_image_save path_note_book path_database path_datadata
			fileSystemRules = new ArrayMap<>();
			// Placeholder names that config paths use, mapped to app directories from PATH;
			// Templete.render substitutes them into root_path and each rule path.
			Map<String, String> templeteMap = new ArrayMap<>();
			templeteMap.put("path_ireader", PATH.getWorkDir());
			templeteMap.put("path_books", PATH.getBookDir());
			templeteMap.put("path_backup", PATH.getBackupDir());
			templeteMap.put("path_cache", PATH.getCacheDir());
			templeteMap.put("path_skin", PATH.getSkinDir());
			templeteMap.put("path_font", PATH.getFontDir());
			templeteMap.put("path_cover", PATH.getCoverDir());
			templeteMap.put("path_plugin", PATH.getPluginBaseDir());
			templeteMap.put("path_image_save", PATH.getImageSaveDir());
			templeteMap.put("path_note_book", PATH.getNoteBook());
			templeteMap.put("path_database", PATH.getDataBaseDir());
			templeteMap.put("path_datadata", PATH.getDataDataRoot());

			JSONObject obj = new JSONObject(json);
			String sign = obj.getString("sign");
			String data = obj.getString("data");
			boolean ret = RSA.doCheck(data, sign, PUBLIC_KEY);
			if(!ret) {
				return null;
			}
			JSONObject config = new JSONObject(data);
			// getJSONArray throws when "file_system" is missing, which lands in the catch and
			// returns null. optJSONArray below only skips a root that lacks "scan_rules".
			JSONArray arrFileSystem = config.getJSONArray("file_system");
			if (arrFileSystem != null && arrFileSystem.length() > 0) {
				for (int i = 0; i < arrFileSystem.length(); i++) {
					JSONObject singleFileSystemJson = arrFileSystem.getJSONObject(i);
					
					if (singleFileSystemJson != null) {
						String rootPath = singleFileSystemJson.optString("root_path");
						rootPath = Templete.render(rootPath, templeteMap);
						if(TextUtils.isEmpty(rootPath))
							continue;
						
						JSONArray arrScanRules = singleFileSystemJson.optJSONArray("scan_rules");
						if (arrScanRules != null && arrScanRules.length() > 0) {
							for (int j = 0; j < arrScanRules.length(); j++) {
								JSONObject singleScanRulesJson = arrScanRules.getJSONObject(j);
								
								if (singleScanRulesJson != null) {
									MonitorRuleSet.MonitorRule rule = new MonitorRuleSet.MonitorRule();
									rule.dir = singleScanRulesJson.optString("path");
									rule.dir = Templete.render(rule.dir, templeteMap);
									// optInt gives 0 when "type" or "limit_size" is absent, and
									// optString gives an empty limit_ext.
									rule.type = MonitorRuleSet.RuleType.valueOf(singleScanRulesJson.optInt("type"));
									rule.limitSize = singleScanRulesJson.optInt("limit_size");
									rule.limitExt = singleScanRulesJson.optString("limit_ext");
									
									// Only the directory and the type are checked before a rule is
									// stored; limitSize and limitExt are kept as read.
									if (!TextUtils.isEmpty(rule.dir) && rule.type != null) {
										addRuleToRuleMap(fileSystemRules, rootPath, rule);
									}
								}
							}
						}
					}
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return fileSystemRules;
	}
	/**
	 * The list for a key is created on first use, so several "file_system" entries that render to
	 * the same root merge into one list and one MonitorFileSystem.
	 */
	private void addRuleToRuleMap(Map<String, List<MonitorRuleSet.MonitorRule>> rules, String key, MonitorRuleSet.MonitorRule rule) {
		if (rules != null) {
			if (!rules.containsKey(key)) {
				rules.put(key, new ArrayList<MonitorRuleSet.MonitorRule>());
			}
			rules.get(key).add(rule);
		}
	}
	
	/**
	 * scan must run before the getters are read. The five maps are then queued in a fixed order:
	 * counts, full list, size-limited, extension-limited, size-and-extension.
	 */
	private void excuteByRule(MonitorFileSystem fileSystem) {
		fileSystem.scan();
		Map<String, Integer> FileCounts = fileSystem.getFileListCount();
		Map<String, List<File>> fileList = fileSystem.getFileList();
		Map<String, List<File>> fileListSize = fileSystem.getFileListLimitSize();
		Map<String, List<File>> fileListExt = fileSystem.getFileListLimitExt();
		Map<String, List<File>> fileListSizeExt = fileSystem.getFileListLimitSizeExt();
		String filelistCountStr = buildMapFileListCount(FileCounts);
		String fileListStr = buildMapFileList(MonitorRuleSet.RuleType.FileList, fileList);
		String fileListLimitSizeStr = buildMapFileList(MonitorRuleSet.RuleType.FileListLimitSize, fileListSize);
		String fileListLimitExtStr = buildMapFileList(MonitorRuleSet.RuleType.FileListLimitExt, fileListExt);
		String filelistLimitSizeExtStr = buildMapFileList(MonitorRuleSet.RuleType.FileListLimitSizeExt, fileListSizeExt);
		
		if(!TextUtils.isEmpty(filelistCountStr))
			flushToMonitorQueue(filelistCountStr);
		if(!TextUtils.isEmpty(fileListStr))
			flushToMonitorQueue(fileListStr);
		if(!TextUtils.isEmpty(fileListLimitSizeStr))
			flushToMonitorQueue(fileListLimitSizeStr);
		if(!TextUtils.isEmpty(fileListLimitExtStr))
			flushToMonitorQueue(fileListLimitExtStr);
		if(!TextUtils.isEmpty(filelistLimitSizeExtStr))
			flushToMonitorQueue(filelistLimitSizeExtStr);
	}

}
