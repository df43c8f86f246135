package com.torbedor.iReader.idea;

/**
 * Intervals of the idea tip shown while reading: after how many pages the first tip appears
 * and how many pages lie between tips. The reader sets them when a book opens.
 */
public class IdeaTipConfig {

    public static int firstInterval = 1;
    public static int nextInterval = 1;
}
