/*
 * Plain holder for one pop-up menu entry: name (null from the two-argument constructor), image
 * resource, identifying id, and an enabled flag that starts true.
 */
package com.torbedor.iReader.ui.extension.pop.item;

/**
 * 弹出菜单的一项
 */
public class MenuItem {
    public String mName;
    public int mImageId;
    public int mId;
    public boolean mEnable = true;

    public MenuItem(int imageId, int id) {
        this(null, imageId, id);
    }

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }
}
