package com.torbedor.iReader.Slide;

/**
 * A plugin offered in the side menu (a Plugin tag inside a Slide tag of slide_config.xml).
 */
public class SlideRowChildren {

	public String mVersion;
	public String mURL;
	public String mShowName;
	public String mName;
	public String mCRC;
	public String mIconURL;
	public String mApplyVersion;
	/** 1 hides the plugin from the menu. */
	public int isHide;
	public String mKey;
}
