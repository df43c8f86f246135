/*
 * Plain data holder for one history row: its record id and its info text.
 */
package com.torbedor.iReader.online;

public class HistoryEntry {

    public int recordId;
    public String info;
}
