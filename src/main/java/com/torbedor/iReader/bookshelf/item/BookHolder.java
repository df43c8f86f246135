/*
 * Holds one bookshelf entry's metadata, reading progress and download state as public fields. When
 * fastjson serializes it, only the book id, name, type, author and read time are written, under
 * the short keys in the annotations; the getters are excluded too. Equality and hashing rest only
 * on book path, book type and row id, so holders that match on those three are equal whatever
 * their other fields hold. The pinyin strings and the book path are filled lazily on first read
 * and cached in their fields.
 */
package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.util.UUID;

public class BookHolder
{
	public @JSONField(serialize = false) long mID;
	public @JSONField(serialize = false) long mLastUpdateDate;
	public @JSONField(name = "bId") int mBookId;
	public @JSONField(name = "bName") String mBookName = "";
	public @JSONField(serialize = false) String mCoverPath = "";
	public @JSONField(serialize = false) String mBookPath = "";
	public @JSONField(name = "bType") int mBookType;
	public @JSONField(serialize = false) String mBookClass;
	public @JSONField(serialize = false) String mAuthorJson;
	public @JSONField(name = "author") String mAuthor = "";
	public @JSONField(serialize = false) String mTranslatorJson;
	public @JSONField(serialize = false) String mReadsummary = "";
	public @JSONField(serialize = false) String mPublisher;
	public @JSONField(serialize = false) String mDRMToken;
	public @JSONField(serialize = false) String mISBN;
	public @JSONField(serialize = false) String mCharset;
	public @JSONField(serialize = false) String mDownUrl;
	public @JSONField(serialize = false) int mDownStatus;
	public @JSONField(serialize = false) String mLastUploadDate;
	public @JSONField(serialize = false) String mLastRestoreDate;
	public @JSONField(serialize = false) String mPinYin = "";
	public @JSONField(serialize = false) String mQuanPin = "";
	public @JSONField(serialize = false) int mBookSrc = 0;

	public @JSONField(name = "readTime") String mReadTime;
	public @JSONField(serialize = false) boolean mNewChapter;
	public @JSONField(serialize = false) int mNewChapCount;
	public @JSONField(serialize = false) String mReadPosition = "";
	public @JSONField(serialize = false) String mReadPercent = "";
	public @JSONField(serialize = false) int mReadZoom;
	/**
	 * mShelfOrder and mFolderOrder share this same default until something assigns them.
	 */
	public @JSONField(serialize = false) long mShelfOrder = 100000000;
	public @JSONField(serialize = false) long mFolderOrder = 100000000;
	public @JSONField(serialize = false) boolean mIsSelected;
	public @JSONField(serialize = false) boolean mIsDeleteable;
	public @JSONField(serialize = false) int mResourceType;
	public @JSONField(serialize = false) boolean mShelfHide;
	public @JSONField(serialize = false) String mReadOffsetX;

	public @JSONField(serialize = false) String mReadOffsetY;
	public @JSONField(serialize = false) boolean mIsUpdateCover;
	public @JSONField(serialize = false) byte mBookEditType;
	public @JSONField(serialize = false) int mAutoOrder;
	public @JSONField(serialize = false) int mBookOverStatus;
	public @JSONField(serialize = false) int mReadTotalTime;
	public @JSONField(serialize = false) String mPlayer;

	public @JSONField(serialize = false) BookStatus bookStatus;

	public @JSONField(serialize = false) String mTags;
	
	public @JSONField(serialize = false) int mResourceId;
	public @JSONField(serialize = false) int mResourceVersion;
	public @JSONField(serialize = false) String mResourceName;
	public @JSONField(serialize = false) boolean mIsShelfRecommend = false;
	public @JSONField(serialize = false) int mShelfOrderWeight;
	public @JSONField(serialize = false) boolean mIsPlayingVoice;
	public @JSONField(serialize=false) int mDownTotalSize;
	
	public @JSONField(serialize = false) int mdownloadId;
	
	public BookHolder() {
	}

	@Override
	public int hashCode() {
		// Combines path, type and id in the usual multiply-by-31 scheme, using the same three
		// fields that equals compares, so equal holders hash alike. A null path and an empty path
		// both contribute 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mBookPath == null) ? 0 : mBookPath.hashCode());
		result = prime * result + mBookType;
		// Folds the 64-bit id into 32 bits by XORing its high half into its low half; for mID
		// equal to 1L<<32 this contributes 1.
		result = prime * result + (int) (mID ^ (mID >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BookHolder other = (BookHolder) obj;
		// A null path equals only another null path, so null and an empty string are unequal here
		// even though both hash the same.
		if (mBookPath == null) {
			if (other.mBookPath != null)
				return false;
		} else if (!mBookPath.equals(other.mBookPath))
			return false;
		if (mBookType != other.mBookType)
			return false;
		if (mID != other.mID)
			return false;
		return true;
	}


	/**
	 * Computes the value from mBookName through the native core only while the cached field is
	 * empty; an empty result is not kept, so it is recomputed on every call.
	 */
	public @JSONField(serialize = false) String getPinYin() {
		if (TextUtils.isEmpty(mPinYin)) {
			mPinYin = core.getPinYinStr(mBookName);
		}
		return mPinYin;
	}

	/**
	 * Uses the same lazy caching as getPinYin, but stores into mQuanPin and computes through
	 * SearchLocalBookUtil.
	 */
	public @JSONField(serialize = false) String getPinYinAll() {
		if (TextUtils.isEmpty(mQuanPin)) {
			mQuanPin = SearchLocalBookUtil.getPinYin(mBookName);
		}
		return mQuanPin;
	}
	
	// Lazily assigns a random unique path when none is set
	public @JSONField(serialize = false) String getBookPath() {
		// mBookPath feeds equals and hashCode, so the first call on an empty path changes both
		// results for this holder. Each such holder gets its own distinct random value.
		if (TextUtils.isEmpty(mBookPath)) {
			mBookPath = UUID.randomUUID().toString();
		}
		return mBookPath;
	}

}
