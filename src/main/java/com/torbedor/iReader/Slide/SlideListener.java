package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * Called by SlideDataManager after a remote slide update or a ranking fetch.
 */
public interface SlideListener
{

	/**
	 * slide的数据
	 * 
	 * @param listData
	 */
	public void onSlide(ArrayList<SlideLine> listData);

	/**
	 * 阅读体验排名
	 * 
	 * @param numString
	 */
	public void onExperienceRanking(String numString);
}
