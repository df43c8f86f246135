/*
 * Holds the search hits shown in a list, the index of the hit last jumped to, the keywords, and
 * flags for whether searching has reached either end of the text. List and flag access goes
 * through one lock object, and each change to the list notifies the attached adapter so the list
 * view redraws. getLock lets a caller hold that lock across several calls, as the page-jumping
 * code does while scanning hits. The lock is reentrant, so the synchronized getters still work
 * inside it.
 */
package com.torbedor.iReader.read.Search;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultData
{
	private List<SearchItem> mSearchLists;
	private BaseAdapter mAdapter;
	private int mPosition;
	private boolean mSearchEnd;
	private boolean mSearchFirst;
	private boolean mNeedSetSearchEnd = false;
	/**
	 * Shared with callers through getLock.
	 */
	private Object mLocker = new Object();

	private String mSearchKeyWords = "";
	
	public SearchResultData()
	{
		mSearchLists = new ArrayList<SearchItem>();
	}
	
	public SearchResultData(BaseAdapter adapter)
	{
		this();
		mAdapter = adapter;
	}
	
	public void setAdapter(BaseAdapter adapter)
	{
		mAdapter = adapter;
	}
	
	public void reset()
	{
		synchronized (mLocker) 
		{
			mSearchLists.clear();
			mSearchKeyWords = "";
			mPosition = 0;
			mSearchEnd = false;
			mSearchFirst = false;
			// Clearing the list also drops the position, keywords and both end flags, so a new
			// search starts from index 0 with neither end reached.
			mNeedSetSearchEnd = false;
			
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	public void addItem(SearchItem item)
	{
		synchronized (mLocker) 
		{
			mSearchLists.add(item);
			
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void addItem(int location, SearchItem item)
	{
		synchronized (mLocker) 
		{
			mSearchLists.add(location, item);
			// Inserting at or before the current index shifts that hit one place right, so
			// mPosition moves with it; e.g. position 3 and an insert at 0 give position 4.
			if (mPosition >= location)
			{
				mPosition++;
			}
			
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public int getPositionByItem(Object item)
	{
		synchronized (mLocker)
		{
			// Returns -1 when the item is not in the list.
			return mSearchLists.indexOf(item);
		}
	}
	
	public SearchItem  getItem(int position)
	{
		synchronized (mLocker) 
		{
			return mSearchLists.get(position);
		}
		
	}

	public int getSize()
	{
		synchronized (mLocker) 
		{
			return mSearchLists.size();
		}
	}

	public boolean isNeedSetSearchEnd() {
		synchronized (mLocker) 
		{
			return mNeedSetSearchEnd;
		}
	}

	public void setNeedSetSearchEnd(boolean needSetSearchEnd) {
		synchronized (mLocker) 
		{
			this.mNeedSetSearchEnd = needSetSearchEnd;
		}
		
	}

	public boolean isSearchEnd() {
		synchronized (mLocker) 
		{
			return mSearchEnd;
		}
	}

	public void setSearchEnd(boolean searchEnd) {
		synchronized (mLocker) 
		{
			this.mSearchEnd = searchEnd;
		}
		
	}

	public boolean isSearchFirst() {
		synchronized (mLocker) 
		{
			return mSearchFirst;
		}
	}

	public void setSearchFirst(boolean searchFirst) {
		synchronized (mLocker) 
		{
			this.mSearchFirst = searchFirst;
		}
	}
	
	public void setKeyWords(String keywords)
	{
		synchronized (mLocker) 
		{
			mSearchKeyWords = keywords;
		}
	}
	
	public String getKeywords()
	{
		synchronized (mLocker) 
		{
			return mSearchKeyWords;
		}
	}
	
	public void setPosition(int position)
	{
		mPosition = position;
	}
	
	public int getPosition()
	{
		return mPosition;
	}

	public Object getLock() 
	{
		return mLocker;
	}
}
