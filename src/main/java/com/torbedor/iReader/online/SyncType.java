/*
 * A two-value choice that tells a sync run whether to back up or to restore.
 */
package com.torbedor.iReader.online;

/**
 * 同步类型：备份或恢复
 */
public enum SyncType {
    BACKUP, RESTORE
}
