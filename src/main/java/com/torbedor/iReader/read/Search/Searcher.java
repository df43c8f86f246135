/*
 * Drives a text search run by the native core and turns its callbacks into list data and page
 * jumps. The core reports start, each hit and end through SearchCallback, and every event is
 * posted to mHandler. The handler's callback adds hits to SearchResultData and updates the end
 * flags. gotoNextPage and gotoPrevPage walk the stored hits to the next one that lies off the
 * current page. When none is left they start another search and set mNeedRegoto, so the jump is
 * retried once that search finishes or is cancelled.
 */
package com.torbedor.iReader.read.Search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.ui.JNISearchCallback;
import com.torbedor.iReader.app.APP;

import java.util.Random;

/** 搜索器 */
public class Searcher implements ISearcher
{
	private static final int SEARCH_DIRECTION_FORWARD =0;
	private static final int SEARCH_DIRECTION_BACKWARD =1;
	private static final int SEARCH_DIRECTION_CURT_FORWARD =2;
	private static final int SEARCH_DIRECTION_CURT_BACKWARD =3;
	public static final int SEARCH_FORWARD = 1;
	public static final int SEARCH_BACK = 2; 
	/**
	 * Put in arg1 of end messages when at least one hit was found since the last search call.
	 */
	private static final int FIND_ITEM_FLAG = 1111111;
		
	private OnSearchListener mSearchListener;
	private SearchCallback mOnSearchListener;
	private core mCore;
	private SearchResultData mSearchResultData;
	private String mKeyWords;
	/** 搜索方向是否向前还返回*/
	private int mSearchFlag ; 
	private boolean mNeedRegoto = false;
	
	public Searcher(core core)
	{
		mSearchResultData = new SearchResultData();
		mOnSearchListener = new SearchCallback();
		mSearchFlag = SEARCH_FORWARD;
		mCore = core;
		mCore.setSearchCallback(mOnSearchListener);
	}

	public void search(String keywords, String position, boolean isForward)
	{
		// A fresh search drops any pending retry, so a caller that wants one must set mNeedRegoto
		// after this call.
		mNeedRegoto = false;
		mSearchFlag = isForward ? SEARCH_FORWARD : SEARCH_BACK;
		mKeyWords =keywords;
		mSearchResultData.setKeyWords(mKeyWords);
		
		// Cleared here so the end message reports only hits from this search.
		mOnSearchListener.setFindItem(false);
		mCore.searchText(keywords, position,
				!isForward ? SEARCH_DIRECTION_BACKWARD
						: SEARCH_DIRECTION_CURT_FORWARD, false);
	}
	
	@Override
	public void searchFromCurrentPosition(String keywords,boolean isForward) 
	{
		
		search(keywords, mCore.getPosition(), isForward);
	}

	@Override
	public void searchMore(String position, boolean isForward) 
	{
		mNeedRegoto = false;
		mSearchFlag = isForward ? SEARCH_FORWARD : SEARCH_BACK;
		
		// Unlike search, a forward continuation uses SEARCH_DIRECTION_FORWARD rather than the CURT
		// variant.
		int direction = !isForward ? SEARCH_DIRECTION_BACKWARD
				: SEARCH_DIRECTION_FORWARD;
		mCore.searchText(mKeyWords, position, direction, false);
	}

	@Override
	public void exit() 
	{
		mCore.exitSearch();
	}

	@Override
	public void reset() 
	{
		// Stops the callback from posting and removes queued hit and end messages, so results of
		// the old search are not added after the data is cleared.
		mOnSearchListener.cancelRuning();
		mNeedRegoto = false;
		mSearchResultData.reset();
		mKeyWords = "";
	}

	@Override
	public boolean isSearching() 
	{
		return mOnSearchListener.isSearching();
	}

	@Override
	public boolean gotoNextPage() 
	{
		String searchFowardS = "";
		synchronized (mSearchResultData.getLock()) 
		{
			int findFrom = mSearchResultData.getPosition();
			// Holding the data lock keeps hits posted meanwhile from changing the list during the
			// scan.
			for (int i = findFrom, size = mSearchResultData.getSize(); i < size; i++)
			{
				SearchItem item = mSearchResultData.getItem(i);
				if (item != null && TextUtils.isEmpty(item.mSearchPositionS) == false)
				{
					// A hit already on the visible page is skipped, so repeated calls step from
					// page to page, not from hit to hit within one page.
					if (!mCore.isPositionInCurPage(item.mSearchPositionS))
					{
						mSearchResultData.setPosition(i);
						mCore.onGotoPosition(item.mSearchPositionS);
						return true;
					}
				}
				
				if (item != null)
				{
					// Remembers the end of the last scanned hit so a follow-up search resumes
					// after it.
					searchFowardS = item.mSearchPositionE;
				}
			}
		}

		if (mSearchResultData.isSearchEnd())
		{
			APP.showToast(R.string.search_already_last);
		}else
		{
			search(mKeyWords, searchFowardS, true);
			// Set after search, which clears the flag, so the end of that search triggers
			// reGotoNextPage.
			mNeedRegoto = true;
		}
		
		return false;
	}

	@Override
	public boolean gotoPrevPage()
	{
		String searchFowardS = "";
		synchronized (mSearchResultData.getLock()) 
		{
			int findFrom = mSearchResultData.getPosition();
			// Walks backwards from the current hit down to index 0.
			for (int i = findFrom; i >= 0; i--)
			{
				SearchItem item = mSearchResultData.getItem(i);
			
				if (item != null && TextUtils.isEmpty(item.mSearchPositionS) == false)
				{
					if (!mCore.isPositionInCurPage(item.mSearchPositionS))
					{
						mSearchResultData.setPosition(i);
						mCore.onGotoPosition(item.mSearchPositionS);
						return true;
					}
				}

				if (item != null)
				{
					// Keeps the start of the earliest scanned hit as the point where a backward
					// search resumes.
					searchFowardS = item.mSearchPositionS;
				}
			}
		}
		
		if (mSearchResultData.isSearchFirst())
		{
			APP.showToast(R.string.search_already_first);
		} else
		{
			search(mKeyWords, searchFowardS, false);
			mNeedRegoto = true;
		}

		return false;
	}

	public String getSearchKeywords()
	{
		return mKeyWords;
	}
	
	public SearchResultData getSearchResultData() 
	{
		return mSearchResultData;
	}

	public void setSelectPosition(int pos) 
	{
		mSearchResultData.setPosition(pos);
	}
	
	public void setListener(OnSearchListener listener)
	{
		mSearchListener = listener;
	}
	
	
	public int getSearchFlag()
	{
		return mSearchFlag;
	}
	
	
	/**
	 * Created without a Looper argument, so messages are handled on the thread that built the
	 * Searcher.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// 搜索开始
			case 501:
			{
				if (mSearchListener != null)
				{
					mSearchListener.onSearchStart();
				}
			}	
				break;
				
			// 搜索结束
			case 502: 
			{
				// A normal end means no more hits exist in the searched direction, so the matching
				// end flag is set and later jumps show a toast instead of searching again.
				switch (mSearchFlag)
				{
				case SEARCH_FORWARD:
					mSearchResultData.setSearchEnd(true);
					break;
				case SEARCH_BACK:
					mSearchResultData.setSearchFirst(true);
					break;
				default:
					break;
				}
				
				if (mNeedRegoto)
				{
					reGotoNextPage(true);
				}
				
				if (mSearchListener != null)
				{
					mSearchListener.onSearchComplete(true, msg.arg1 == FIND_ITEM_FLAG);
				}
			}
				break;

			// 搜索取消
			case 504: 
			{
				if (mNeedRegoto)
				{
					reGotoNextPage(false);
				}
				
				if (mSearchListener != null)
				{
					mSearchListener.onSearchComplete(false, msg.arg1 == FIND_ITEM_FLAG);
				}
			} 
				break;

			// 找到一条结果
			case 503: 
			{
				switch (mSearchFlag)
				{
				case SEARCH_FORWARD:
					mSearchResultData.addItem((SearchItem)msg.obj);
					break;
				case SEARCH_BACK:
					// Backward hits are each inserted at 0 rather than appended, and addItem
					// shifts the current position so it still points at the same hit.
					mSearchResultData.addItem(0, (SearchItem)msg.obj);
					break;
				}
				
				if (mSearchListener != null)
				{
					mSearchListener.onSearchChange();
				}
			}
				break;
				
			default:
				break;
			}
			return true;
		}
	});
	
	private void reGotoNextPage(boolean onSearchEnd)
	{
		// Cleared first so a jump that starts yet another search can set it again.
		mNeedRegoto = false;
		switch (mSearchFlag)
		{
		case SEARCH_FORWARD:
			gotoNextPage();
			break;
		case SEARCH_BACK:
			gotoPrevPage();
			break;
		default:
			break;
		}
	}
	
	/** 搜索监听 */
	public interface OnSearchListener
	{
		void onSearchChange();
		void onSearchComplete(boolean isSearchEnd, boolean findItem);
		void onSearchStart();
	}
	
	
	class SearchCallback implements JNISearchCallback
	{
		private boolean mSearchRunning;
		private boolean mFindItem;
		private int mSearchMax = 0;
		private int mSearchIndex = 0;
		private Random mRandom;

		@Override
		public synchronized void onSearchStart() 
		{
			mSearchIndex = 0;
			mSearchRunning = true;
			
			if (mRandom == null)
			{
				mRandom = new Random();
			}
			
			// Caps a single run at 50 to 98 hits, since nextInt(49) returns 0 to 48.
			mSearchMax = mRandom.nextInt(49) + 50;
			mSearchMax = Math.abs(mSearchMax);
			
			mHandler.sendEmptyMessage(501);
		}

		@Override
		public synchronized void onSearchEnd(boolean isCancel, int count) 
		{
			boolean wasRunning = mSearchRunning;
			mSearchRunning = false;
			Message msg = mHandler.obtainMessage();
			msg.arg1 = mFindItem ? FIND_ITEM_FLAG : 0;
			
			// If cancelRuning ran before the core ended, the end is reported as cancelled (504)
			// even when the core did not cancel.
			if (!isCancel && wasRunning)
			{
				msg.what = 502;
			}else 
			{
				msg.what = 504;
			}
			
			mHandler.sendMessage(msg);
		}

		@Override
		public synchronized void onFind(String startPoint, String endPoint,
				String showText) 
		{
			mSearchIndex++;

			SearchItem item = new SearchItem();
			item.mSearchPositionS = startPoint;
			item.mSearchPositionE = endPoint;
			item.mSearchSummary = showText;

			Message msg = new Message();
			msg.what = 503;
			msg.obj = item;
			
			mFindItem = true;
			
			// After cancellation new hits are not posted, and any still queued are removed.
			if (mSearchRunning)
			{
				mHandler.sendMessage(msg);
			}else
			{
				mHandler.removeMessages(503);
			}
			
			// Calls exit once the run reaches its random cap.
			if (mSearchIndex >= mSearchMax)
			{
				exit();
			}
		}
		
		public synchronized void cancelRuning()
		{
			mSearchRunning = false;
			
			mHandler.removeMessages(503);
			mHandler.removeMessages(502);
			mHandler.removeMessages(504);
		}
		
		public synchronized boolean isSearching()
		{
			return mSearchRunning;
		}
		
		public synchronized void setFindItem(boolean findItem)
		{
			mFindItem = findItem;
		}
		
	}
}
