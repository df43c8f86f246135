package com.torbedor.iReader.tools;

/**
 * The web pages' and start-up's name for APK.
 */
public class ApkInstaller extends APK {
}
