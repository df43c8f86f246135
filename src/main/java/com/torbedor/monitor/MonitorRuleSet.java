/*
 * Keeps monitoring rules in insertion order and looks up the first rule of a given type for a
 * path, returning null when nothing matches. The FileListCount lookup matches any path that starts
 * with the rule's dir. The other four lookups require the dir to equal the path exactly.
 */
package com.torbedor.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 监控文件规则
 */
public class MonitorRuleSet {
	
	private List<MonitorRule> mRules = new ArrayList<MonitorRule>();
	enum RuleType{
		FileIgnore, FileListCount, 	
		FileList, FileListLimitSize, FileListLimitExt, FileListLimitSizeExt;
		/**
		 * Maps 0 to 5 onto the constants in declaration order, for example 3 becomes
		 * FileListLimitSize. Any other code yields null.
		 */
		public static RuleType valueOf(int type) {
			RuleType ruleType = null;
			switch (type) {
			case 0: ruleType = FileIgnore; break;
			case 1: ruleType = FileListCount; break;
			case 2: ruleType = FileList; break;
			case 3: ruleType = FileListLimitSize; break;
			case 4: ruleType = FileListLimitExt; break;
			case 5: ruleType = FileListLimitSizeExt; break;
			}
			return ruleType;
		}
	}
	
	public static class MonitorRule {
		public RuleType type;
		public String dir;
		public int limitSize;
		public String limitExt;
	}
	
	/**
	 * Rules are searched in the order they were added, so when two rules share a type and dir, the
	 * first one wins.
	 */
	public void addRule(MonitorRule rule) {
		mRules.add(rule);
	}
	
	public MonitorRule getMonitorFileCount(String path){
		MonitorRule rule = null;
		Iterator<MonitorRule> iterator = mRules.iterator();
		while(iterator.hasNext()){
			rule = iterator.next();
			if (rule.type == RuleType.FileListCount) {
				String dir = rule.dir;
				// 路径位于规则目录之下
				if (path != null && path.startsWith(dir)) {
					return rule;
				}
			}
		}
		return null;
	}
	
	public MonitorRule getMonitorFileList(String path){
		MonitorRule rule = null;
		Iterator<MonitorRule> iterator = mRules.iterator();
		while(iterator.hasNext()){
			rule = iterator.next();
			if (rule.type == RuleType.FileList) {
				String dir = rule.dir;
				// Calling equals on dir makes a null path simply fail to match, while "/a/b" and
				// "/a/b/" count as different paths.
				if (dir.equals(path)) {
					return rule;
				}
			}
		}
		return null;
	}
	
	public MonitorRule getMonitorFileListLimitSize(String path){
		MonitorRule rule = null;
		Iterator<MonitorRule> iterator = mRules.iterator();
		while(iterator.hasNext()){
			rule = iterator.next();
			if (rule.type == RuleType.FileListLimitSize) {
				String dir = rule.dir;
				// Same exact-match rule as above, applied to FileListLimitSize rules.
				if (dir.equals(path)) {
					return rule;
				}
			}
		}
		return null;
	}
	
	
	public MonitorRule getMonitorFileListLimitExt(String path){
		MonitorRule rule = null;
		Iterator<MonitorRule> iterator = mRules.iterator();
		while(iterator.hasNext()){
			rule = iterator.next();
			if (rule.type == RuleType.FileListLimitExt) {
				String dir = rule.dir;
				// Same exact-match rule, applied to FileListLimitExt rules.
				if (dir.equals(path)) {
					return rule;
				}
			}
		}
		return null;
	}
	
	public MonitorRule getMonitorFileListLimitSizeExt(String path){
		MonitorRule rule = null;
		Iterator<MonitorRule> iterator = mRules.iterator();
		while(iterator.hasNext()){
			rule = iterator.next();
			if (rule.type == RuleType.FileListLimitSizeExt) {
				String dir = rule.dir;
				// Same exact-match rule, applied to FileListLimitSizeExt rules.
				if (dir.equals(path)) {
					return rule;
				}
			}
		}
		return null;
	}
}
