/*
 * Plain holder type: each Item carries an id, an icon resource and display text, with no
 * behaviour.
 */
package com.torbedor.iReader.app.ui;

/**
 * 头像编辑页底部按钮
 */
public class IconEditMenu {

    public static class Item {
        public int id;
        public int iconRes;
        public CharSequence text;
    }
}
