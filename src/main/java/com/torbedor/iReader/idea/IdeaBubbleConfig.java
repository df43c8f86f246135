package com.torbedor.iReader.idea;

/**
 * Intervals of the idea bubble shown while reading: after how many pages the first bubble
 * appears, how many pages lie between bubbles, and the most pages the gap may grow to.
 * The reader sets them when a book opens.
 */
public class IdeaBubbleConfig {

    public static int firstInterval = 1;
    public static int nextInterval = 1;
    public static int maxInterval = 4;
}
