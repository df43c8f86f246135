package com.torbedor.iReader.JNI.engine;

/**
 * Fetches a resource the engine is missing. RenderEngine.setResDownloader accepts one but does not
 * use it yet.
 */
public interface ResDownloader {
}
