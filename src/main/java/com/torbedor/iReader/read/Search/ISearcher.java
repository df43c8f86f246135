/*
 * Search inside the open book: start at the current place, go on from a position, and page through
 * results.
 */
package com.torbedor.iReader.read.Search;

/** 书内搜索 */
public interface ISearcher
{
	void searchFromCurrentPosition(String keywords, boolean isForward);

	void searchMore(String position, boolean isForward);

	void exit();

	void reset();

	boolean isSearching();

	boolean gotoNextPage();

	boolean gotoPrevPage();
}
