/*
 * Groups the SlideRow items of one side-menu line, creating the row list on the first addChildren
 * and returning 0 or null for size and index lookups when the list is absent or the index is out
 * of range.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

public class SlideLine {
    
	public ArrayList<SlideRow> mArrayList;
	
	public boolean isRowEmpty() {
		return mArrayList == null || mArrayList.isEmpty();
	}
	
	public void addChildren(SlideRow row) {
		if (mArrayList == null) {
			mArrayList = new ArrayList<SlideRow>();
		}
		mArrayList.add(row);
	}
	
	public int sizeRow(){
		return isRowEmpty() ? 0 : mArrayList.size();
	}
	
	public SlideRow getRow(int index) {
		int size = sizeRow();
		if(index < size && index >= 0 && !isRowEmpty()) {
			return mArrayList.get(index);
		}
		return null;
	}
}
