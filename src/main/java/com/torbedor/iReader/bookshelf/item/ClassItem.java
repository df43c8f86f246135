/*
 * Plain data record for a category: name, id, count and a type byte.
 */
package com.torbedor.iReader.bookshelf.item;

public final class ClassItem
{
	public int mClassCount;
	public String mItemName;
	public int mId;
	public byte mClassType;
}
