/*
 * Wraps a File as a row in a file-browser list; a row is either a title label, which is the
 * default, or a content row once setFile runs. setFile reads the file and derives a type code from
 * the extension. It also sets a display name without the extension, a size, and a pinyin key. The
 * nested comparators all put directories before files and then order by size, by date or by that
 * pinyin key. The static type helpers map extensions to the numeric book-type codes that isImage
 * and isEpub test.
 */
package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.JNI.core;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public final class FileItem implements Serializable, IFile
{

	private static final long serialVersionUID = -856572194359751574L;

	public static final int UI_TYPE_CONTENT = 0;
	public static final int UI_TYPE_TITLE = 1;

	/**
	 * Defaults to a title row; only setFile switches an item to content, which canImport requires.
	 */
	public int mUIType = UI_TYPE_TITLE;
	public int mBookType;
	public String mFileName;
	public String mStrType;
	public boolean mIsRoot;
	public boolean mIsFileDir = false;
	public long mFileSize;
	public File mFile;
	public String mPY;
	public boolean mSelected;
	public String mTitle;
	public boolean mImport;

	public FileItem() {
		
	}

	public FileItem(File file) {
		setFile(file, null);
		mSelected = false;
	}

	/**
	 * A non-null py is used as the sort key as given; otherwise the key is computed from the
	 * display name. Any exception is printed and swallowed, so fields set before it stay set.
	 */
	public void setFile(File file, String py) {
		try {
			mUIType = UI_TYPE_CONTENT;
			mFile = file;
			if (mFile.isDirectory()) {
				mIsFileDir = true;
				File[] files = mFile.listFiles();
				if (files != null) {
					int size = files.length;
					// For a directory the size is its entry count, not bytes; if the listing
					// returns null, mFileSize keeps its earlier value.
					mFileSize = size;
				}
				mFileName = mFile.getName();
			} else {
				mIsFileDir = false;
				String str = mFile.getName();
				// The type comes from the text after the last dot; with no dot the whole name is
				// used, so a file named epub gets type 5. For report.tar.gz the extension is gz,
				// giving -1, and the display name becomes report.tar.
				int idx = str.lastIndexOf('.');
				if (-1 != idx) {
					str = str.substring(idx + 1);
				}
				mBookType = getBookType(str);
				mStrType = str;
				mFileName = mFile.getName();
				// With no dot, end is -1 and mFileName stays the full name.
				int end = mFileName.lastIndexOf(".");
				if (-1 != end) {
					mFileName = mFileName.substring(0, end);
				}
				long ls = mFile.length();
				mFileSize = ls;
			}
			if (py == null) {
				mPY = core.getPinYinStr(mFileName);
			} else {
				mPY = py;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unlike getBookType, an unknown extension gives 11 rather than -1, images are not recognized,
	 * and voice and album map to 26 and 27. A path such as /x/Book.EPUB yields 5.
	 */
	public static final int getInitBookType(String fName) {
		int bookType = 11;
		File file = new File(fName);
		String str = file.getName();
		int idx = str.lastIndexOf('.');
		if (-1 != idx) {
			str = str.substring(idx + 1);
		}
		str = str.toLowerCase();
		if (str.equalsIgnoreCase("epub")) {
			bookType = 5;
		}else if (str.equals("zyepub")) {
			bookType = 24;
		} else if (str.equalsIgnoreCase("voice")) {
			bookType = 26;
		}
		else if (str.equalsIgnoreCase("album")) {
			bookType = 27;
		}
		return bookType;
	}

	public boolean isFile() {
		return !mIsFileDir;
	}

	public boolean isDirectory() {
		return mIsFileDir;
	}

	public boolean isLabel() {
		return (mUIType == UI_TYPE_TITLE);
	}

	public boolean canImport() {
		return (mUIType == UI_TYPE_CONTENT && isFile());
	}

	public final boolean isImage() {
		return mBookType == 6;
	}

	public final boolean isEpub() {
		return mBookType == 5;
	}


	public int getViewMode() {
		return mBookType;
	}

	@Override
	public int getBookType() {
		return mBookType;
	}

	// **************************************IFile************************************//
	@Override
	public String getAbsolutePath() {
		// Unlike getFullPath, this dereferences mFile directly, so a file must have been set
		// first.
		return mFile.getAbsolutePath();
	}

	public String getDirName() {
		// Keeps everything up to and including the last slash, so /sdcard/books/a.epub gives
		// /sdcard/books/. With no slash, or with no file set, the result is empty.
		String fullName = getFullPath();
		int index = fullName.lastIndexOf("/");
		fullName = fullName.substring(0, index + 1);
		return fullName;
	}

	@Override
	public String getFullPath() {
		return mFile == null ? "" : mFile.getAbsolutePath();
	}

	public String getName() {
		return mFileName;
	}

	/**
	 * str must be non-null. It is lowercased first, so matching ignores case; anything other than
	 * epub, the five image extensions or zyepub gives -1.
	 */
	public static int getBookType(String str) {
		int ret = -1;

		str = str.toLowerCase();
		if (str.equals("epub")) {
			ret = 5;
		} else if (str.equals("jpg") || str.equals("png") || str.equals("gif") || str.equals("bmp")
				|| str.equals("jpeg")) {
			ret = 6;
		} else if (str.equals("zyepub")) {
			ret = 24;
		}
		return ret;
	}

	// *************************************END*******************************************//
	public static class ComparatorBySize implements Comparator<FileItem> {
		@Override
		public int compare(FileItem f1, FileItem f2) {
			// Directories sort before files. Items of the same kind are ordered by ascending
			// File.length read from disk at compare time, not by mFileSize.
			int ret = -1;
			long l1 = f1.mFile.length();
			long l2 = f2.mFile.length();
			if (f1.isDirectory() && !f2.isDirectory())
				return ret;
			else if (f2.isDirectory() && !f1.isDirectory())
				return 1;

			if (l1 > l2)
				ret = 1;
			else if (l1 < l2)
				ret = -1;
			else if (l1 == l2)
				ret = 0;
			return ret;
		}
	}

	public static class ComparatorByDate implements Comparator<FileItem> {
		@Override
		public int compare(FileItem f1, FileItem f2) {
			int ret = -1;
			// Within the same kind a later lastModified sorts first: times 200 and 100 give -1, so
			// f1 comes first.
			long l1 = f1.mFile.lastModified();
			long l2 = f2.mFile.lastModified();
			if (f1.isDirectory() && !f2.isDirectory())
				return ret;
			else if (f2.isDirectory() && !f1.isDirectory())
				return 1;

			if (l1 < l2)
				ret = 1;
			else if (l1 <= l2)
				ret = 0;
			return ret;
		}
	}

	public static class ComparatorByName implements Comparator<FileItem> {
		@Override
		public int compare(FileItem f1, FileItem f2) {
			int ret = -1;
			if (f1.isDirectory() && !f2.isDirectory())
				return ret;
			else if (f2.isDirectory() && !f1.isDirectory())
				return 1;

			// An item with a null mPY sorts before one with a key. Two keys are compared with
			// String.compareTo, which is case-sensitive.
			if (f1.mPY == null && f2.mPY == null)
				ret = 0;
			else if (f1.mPY == null)
				ret = -1;
			else if (f2.mPY == null)
				ret = 1;
			else
				ret = f1.mPY.compareTo(f2.mPY);

			return ret;
		}
	}
}
