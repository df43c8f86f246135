package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * One entry of the side menu (a Slide tag of slide_config.xml). A row that holds Plugin tags is a
 * plugin row (mSlideType 1); its plugins are its children.
 */
public class SlideRow {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_PLUGIN = 1;

	public String mName;
	public String mIconName;
	public String mIconURL;
	public String mURL;
	public String mIntroduce;
	public String mId;
	public String mSlidebarType;
	public int mSlideType = TYPE_NORMAL;
	public ArrayList<SlideRowChildren> mChildren;

	public SlideRow(String name, String iconName, String iconURL, String url, String introduce, String id,
			String slidebarType) {
		mName = name;
		mIconName = iconName;
		mIconURL = iconURL;
		mURL = url;
		mIntroduce = introduce;
		mId = id;
		mSlidebarType = slidebarType;
	}

	public boolean isPlugin() {
		return mSlideType == TYPE_PLUGIN;
	}

	/**
	 * The list is created on the first add.
	 */
	public void add(SlideRowChildren child) {
		if (mChildren == null) {
			mChildren = new ArrayList<SlideRowChildren>();
		}
		mChildren.add(child);
	}
}
