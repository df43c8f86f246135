package com.torbedor.iReader.read.Search;

/** 一条搜索结果 */
public class SearchItem
{
	/** 起始位置 */
	public String mSearchPositionS;
	/** 结束位置 */
	public String mSearchPositionE;
	/** 摘要 */
	public String mSearchSummary;
}
