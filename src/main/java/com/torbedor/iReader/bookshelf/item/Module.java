/*
 * Plain UI descriptor holding display text, gravity, image and background ids, a module id and two
 * flags.
 */
package com.torbedor.iReader.bookshelf.item;

public class Module {
    public CharSequence mShowContent;
    public int mGravity;
    public int mSrcImageId;
    public boolean isEnDisable = false;
    public boolean isChecked = false;
    public int mModuleId;
    public int mBackgroundId;

}
