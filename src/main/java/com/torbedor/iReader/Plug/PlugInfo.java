/*
 * Plain holder for one plugin's id, name, paths, update flags, type and version, with no
 * accessors.
 */
package com.torbedor.iReader.Plug;

/**
 * 插件信息
 */
public class PlugInfo {

    private String mId;
    private String mName;
    private String mPath;
    private String mIconPath;
    private boolean mUpdateTip;
    private boolean mUpdateEver;
    private PlugType mType;
    private int mVersion;
}
