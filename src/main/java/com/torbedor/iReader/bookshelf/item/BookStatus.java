/*
 * Download status record: mStatus holds one of the constants, with mPercent and an id.
 * Constructing with only an id leaves status NONE and percent zero.
 */
package com.torbedor.iReader.bookshelf.item;

public final class BookStatus
{
	public static final int NONE = 0;
	public static final int DOWNLOAD = 1;
	public static final int PAUSE = 2;
	public static final int WAIT = 3;
	public static final int FINISH = 4;

	public BookStatus(int id){
		mId = id;
	}
		
	public BookStatus(){
		mStatus = mId = 0;
		mPercent = 0f;
	}
	
	public int mStatus;

	public float mPercent;

	public int mId;
}
