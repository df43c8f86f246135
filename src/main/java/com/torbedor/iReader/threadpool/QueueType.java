package com.torbedor.iReader.threadpool;

/**
 * The order in which a pool runs waiting tasks: first in first out, or the newest first.
 */
public enum QueueType {
    FIFO,
    LIFO
}
