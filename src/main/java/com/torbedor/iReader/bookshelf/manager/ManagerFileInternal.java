/*
 * Copies the books, covers, page templates and theme files bundled with the app into device
 * storage, and registers the bundled books in the shelf database. initResBooks restores the
 * remembered bundled-book ids from preferences, parses the raw internal_books XML into
 * InternalBook records, and compares the XML's version with the stored one to set the flag that
 * initInternalBook checks. It also makes sure the network-book shelf group row exists.
 * initInternalBook uses the list and flag that initResBooks leaves behind; without that earlier
 * call it only clears the list. isInnerBookId and appendInternalBookParam read the id set those
 * two steps fill, all held by one lazily created instance.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.InternalBook;
import com.torbedor.iReader.bookshelf.ui.BKSHShelfItemTableHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ManagerFileInternal{
	/**
	 * Path value stored in mFile of the network-book shelf group row; initResBooks looks that row
	 * up by this string.
	 */
	public static final String WEIGHT_NET_BOOK_PATH = "Net_Book_Path";
	private static ManagerFileInternal mFileInternal;
	/**
	 * The first call creates the instance and later calls return the stored one.
	 */
	public static ManagerFileInternal getInstance() {
		if (mFileInternal == null) {
			synchronized (ManagerFileInternal.class) {
				mFileInternal = new ManagerFileInternal();
				return mFileInternal;
			}
		}
		return mFileInternal;
	}
	/**
	 * Records parsed from the XML; initInternalXML rebuilds this list on every initResBooks, and
	 * initInternalBook walks it.
	 */
	private List<InternalBook> mInternalBooks = new ArrayList<InternalBook>();
	/**
	 * Book id strings of XML entries whose internal-ROM attribute is "1".
	 */
	private List<String> mInternalRomBooks = new ArrayList<String>();
	
	/**
	 * Bundled book ids as decimal strings, seeded from the comma-separated preference
	 * "file_internal_books" and extended and saved back by initInternalBook.
	 */
	private HashSet<String> mInnernalBookIds = new HashSet<String>();
	/**
	 * Ids of books whose insertBookFirst result was not -1; stays null until initInternalBook gets
	 * past its early return.
	 */
	private List<Integer> mInsertBookIds;
	/**
	 * Raising this above the stored value makes initInsertTemplate recopy every template once,
	 * even ones already on disk.
	 */
	private static final int VERSION_INSERT_TEMPLATE = 1;
	private static final String SP_KEY_VERSION_INSERT_TEMPLATE = "ManagerFileInternal_insertTemplate";
	private ManagerFileInternal() {
	}
	
	/**
	 * Compares against the decimal text of the id, so 123 matches "123" but not "0123"; 0 is
	 * treated as no id.
	 */
	public synchronized boolean isInternalRomBookId(int bookId) {
		if (bookId == 0) {
			return false;
		}
		int size = mInternalRomBooks == null ? 0 : mInternalRomBooks.size();
		for (int i = 0; i < size; i++) {
			String temp = mInternalRomBooks.get(i);
			if (temp.equals(String.valueOf(bookId))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same string match as isInternalRomBookId, but against the ids remembered from preferences
	 * and installs; an empty set answers false.
	 */
	public synchronized boolean isInnerBookId(int bookId) {
		if (bookId == 0) {
			return false;
		}
		if ((mInnernalBookIds == null ? 0 : mInnernalBookIds.size()) == 0) {
			return false;
		}
		Iterator<String> it = mInnernalBookIds.iterator();
		String value;
		while (it.hasNext()) {
			value = it.next();
			if (value.equals(String.valueOf(bookId))) {
				return true;
			}
		}
		return false;
	}

	public synchronized String appendInternalBookParam(String url, int bookId) {
		boolean isInternalBook = ManagerFileInternal.getInstance().isInnerBookId(bookId);
		StringBuffer sb = new StringBuffer();
		
		if(isInternalBook){//iReader内置书
			sb.append("src=IS");
			if(url.indexOf("?") > 0){
				url += "&" + sb.toString();//若是内置书，则在链接后添加src=IS
			}else {
				url += "?" + sb.toString();
			}
		}
		
		return url;
	}
	
	/** 初始化内置书 **/
	public synchronized void initResBooks() {
		BKSHShelfItemTableHelper.initShelfItemTable(false);
		String innerBook = SPHelperTemp.getInstance().getString("file_internal_books", "");
		// When the preference is empty the set keeps whatever it already holds.
		if (!TextUtils.isEmpty(innerBook)) {
			if (mInnernalBookIds != null) {
				mInnernalBookIds.clear();
			} else {
				mInnernalBookIds = new HashSet<String>();
			}
			
			String[] bookids = innerBook.split(",");
			for (int i = 0; i < bookids.length; i++) {
				mInnernalBookIds.add(bookids[i]);
			}
		}
		// Parsing sets mFileInternalVer from the resources element, which the comparison below
		// needs.
		initInternalXML();
		// 内置资源版本号与已记录的版本号不同时,才初始化内置书
		int fileInternalVer = SPHelper.getInstance().getInt("file_internal_books_ver", 0);
		// Equal versions mean a previous run finished installing this set of bundled books, so
		// initInternalBook will do nothing.
		isParserInternalBook = fileInternalVer == mFileInternalVer ? false : true;
		if (isParserInternalBook) {
			// 设置网络书架分组
			BookItem bookItem = new BookItem();
			bookItem.mFile = WEIGHT_NET_BOOK_PATH;
			bookItem.mType = 13;
			bookItem.mShelfOrderWeight = -1000;//设置权值
			bookItem.mShelfHide = false;
			BookItem mBookItemTemp = DBAdapter.getInstance().queryBook(bookItem.mFile);
			if (mBookItemTemp == null) {
				String sql = "delete from booklist where path is null";// 删除参数不可少，否则会将所有的书籍删除
				DBAdapter.getInstance().execSQL(sql);
				DBAdapter.getInstance().insertBookFirst(bookItem, 100000000, 5);
			} else {
				// An existing row is reset to weight -1000, visible, with the fixed path when its
				// path is empty or its weight differs; a row that has a path and weight -1000 is
				// left as is.
				if(!TextUtils.isEmpty(mBookItemTemp.mFile)) {
					if(mBookItemTemp.mShelfOrderWeight != -1000){
						mBookItemTemp.mShelfOrderWeight = -1000;
						mBookItemTemp.mShelfHide = false;
						mBookItemTemp.mFile = WEIGHT_NET_BOOK_PATH;
						DBAdapter.getInstance().updateBook(mBookItemTemp);
					}
				}else {
					mBookItemTemp.mShelfOrderWeight = -1000;
					mBookItemTemp.mShelfHide = false;
					mBookItemTemp.mFile = WEIGHT_NET_BOOK_PATH;
					DBAdapter.getInstance().updateBook(mBookItemTemp);
				}
			}
		}
	}
	
	public synchronized void initInsertTemplate() {
		try {
			boolean isChange = false;
			int oldVersion = SPHelperTemp.getInstance().getInt(SP_KEY_VERSION_INSERT_TEMPLATE, 0);
			// Trace: stored 0, constant 1, so every file is recopied and 1 is stored; on the next
			// run 1 equals 1 and only missing files are copied.
			if (VERSION_INSERT_TEMPLATE > oldVersion) {
				isChange = true;
				// The new version is stored before copying, so if a copy throws, later runs copy
				// only the files that are still missing.
				SPHelperTemp.getInstance().setInt(SP_KEY_VERSION_INSERT_TEMPLATE,VERSION_INSERT_TEMPLATE);
			}
			String tmp = PATH.getCoverDir() + "copyright.xhtml";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.copyright), tmp);
			}
			tmp = PATH.getCoverDir() + "bookfeed.png";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.bookfeed), tmp);
			}
			tmp = PATH.getCoverDir() + "totalbookdown.xhtml";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.totalbookdown), tmp);
			}
			tmp = PATH.getCoverDir() + "totalbookdown_bg.jpg";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.totalbookdown_bg), tmp);
			}
			tmp = PATH.getCoverDir() + "totalbookdown_button.png";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.totalbookdown_button), tmp);
			}
			
			tmp = PATH.getCoverDir() + "order.xhtml";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.order), tmp);
			}
			
			tmp = PATH.getCoverDir() + "order_h.xhtml";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.order_h), tmp);
			}
			
			tmp = PATH.getCoverDir() + "order_v_h.xhtml";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.order_v_h), tmp);
			}
			
			tmp = PATH.getCoverDir() + "order_content.xhtml";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.order_content), tmp);
			}
			
			tmp = PATH.getCoverDir() + "order_btn_bg.png";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.order_btn_bg), tmp);
			}
			
			tmp = PATH.getCoverDir() + "order_btn_bg_v.png";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.order_btn_bg_v), tmp);
			}
			
			tmp = PATH.getCoverDir() + "discount.png";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.discount), tmp);
			}
			tmp = PATH.getCoverDir() + "discount_v.png";
			if (isChange || !FILE.isExist(tmp)) {
				FILE.copy(APP.getAppContext().getResources().openRawResource(R.raw.discount_v), tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by initResBooks from the version comparison; read by initInternalBook.
	 */
	private boolean isParserInternalBook = false;
	
	/** 初始化内置书本 **/
	public synchronized void initInternalBook() {
		if (!isParserInternalBook) {
			mInternalBooks.clear();
			return;
		}
		int count = 0;
		count = mInternalBooks == null ? 0 : mInternalBooks.size();
		int makeCount = 0;
		if (mInsertBookIds == null) {
			mInsertBookIds = new ArrayList<Integer>();
		}
		try {
			for (int i = 0; i < count; i++) {
				InternalBook book = mInternalBooks.get(i);
				// A null entry ends the loop early, so makeCount stays below count and the version
				// is not recorded.
				if (book == null) {
					break;
				}
				boolean isInternalRom = false;
				if (book.mInternalROM != null && book.mInternalROM.equals("1"))  {
					isInternalRom = true;
				} 
				// Books not flagged for internal ROM need an SD card with free space; a skipped
				// book is not counted, so the version is not saved and the next run tries again.
				if(!isInternalRom && (!SDCARD.hasSdcard() || !SDCARD.hasFreeSpace())) {
					continue;
				}
				String destBookPath = "";
				// Resource type 4 goes only to the SD card, into a directory named by its book id;
				// a type-4 entry flagged for ROM is skipped.
				if (book.mResourceType == 4) {
					if (!isInternalRom) {
						destBookPath = PATH.getSerializedEpubBookDir(Integer.parseInt(book.mBookId));
					} else {
						continue;
					}
				} else {
					if (isInternalRom) {
						destBookPath = PATH.getBookDirInternal();
					} else {
						destBookPath = PATH.getBookDir();
					}
				}
				String destBookCoverPath = "";
				if (isInternalRom) {
					destBookCoverPath = PATH.getCoverDirInternal();
				} else {
					destBookCoverPath = PATH.getCoverDir();
				}
				File destFolder = new File(destBookPath);
				if (!destFolder.exists()) {
					if (!destFolder.mkdirs()) {
						// If the folder cannot be created the method returns without saving ids or
						// the version.
						return;
					}
				}
				destBookPath = destBookPath + book.mBookName;
				BookItem item = new BookItem(destBookPath);
				// A file name with no "." makes substring throw; the Throwable catch absorbs it
				// and ends the whole loop.
				item.mName = Util.getClearBookName(book.mBookName.substring(0,book.mBookName.lastIndexOf(".")));
				item.mAuthor = "";
				item.mCharset = "UTF-16LE";
				item.mType = FileItem.getInitBookType(book.mBookName);
				
				item.mResourceType = book.mResourceType;
				item.mShelfHide = book.mShelfHide == 1 ? true : false;
				item.mBookID = TextUtils.isEmpty(book.mBookId) ? 0 : Integer.parseInt(book.mBookId);
				item.mResourceId = book.mResourceId;
				item.mResourceName = book.mResourceName;
				// Types 26 and 27 get no book file copied, and their cover is named by the hash of
				// the id text: id 5 gives "5".hashCode() = 53, so "53.jpg".
				if (item.mType == 26 || item.mType == 27) {
					destBookCoverPath += String.valueOf(item.mBookID).hashCode() + ".jpg";
				} else {
					destBookCoverPath += FILE.getNameNoPostfix(destBookPath) + ".jpg";
				}
				item.mCoverPath = destBookCoverPath;
				item.mBookSrc = 3;
				File resFile = new File(destBookPath);
				InputStream in;
				// Files already on disk are not overwritten.
				if (!resFile.exists()
						&& (item.mType != 26 && item.mType != 27)) {
					in = APP.getAppContext().getAssets().open(book.mBookPath);
					if (book.mResourceType == 4) {
						unZipSerializedEpub(in, item);
					} else {
						FILE.writeFile(in, destBookPath);
					}
					if (in != null) {
						in.close();
					}
				}
				File coverFile = new File(destBookCoverPath);
				if (!coverFile.exists()) {
					in = APP.getAppContext().getAssets().open(book.mBookCoverPath);
					FILE.writeFile(in, destBookCoverPath);
					if (in != null) {
						in.close();
					}
				}
				long result = -1;
				DBAdapter dbAdapter = DBAdapter.getInstance();
				int startPosition = DBAdapter.getInstance().queryFirstOrder();
				// The row is inserted only when there is no account first load and no stored
				// "iReader_version"; otherwise result stays -1. Position startPosition - 1 puts it
				// ahead of the current first entry.
				if (!Account.getInstance().hasAccountFirstLoad() && TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""))) {
					result = dbAdapter.insertBookFirst(item, startPosition - 1, 1);
				}
				if (result != -1) {
					mInsertBookIds.add(item.mBookID);
				}
				makeCount++;
				// Id 0 is not remembered, so isInnerBookId never has to answer for it.
				if (item.mBookID != 0) {
					mInnernalBookIds.add(book.mBookId);
				}
			}
			
			// For ids {"12","34"} the loop builds "12,34," and the trailing comma is removed to
			// give "12,34"; HashSet order is not fixed.
			if (mInnernalBookIds != null && mInnernalBookIds.size() > 0) {
				StringBuilder sb = new StringBuilder();
				Iterator<String> iterator = mInnernalBookIds.iterator();
				while (iterator.hasNext()) {
					sb.append(iterator.next());
					sb.append(",");
				}
				
				sb.deleteCharAt(sb.length() - 1);
				
				SPHelperTemp.getInstance().setString("file_internal_books", sb.toString());
			}
			
			// 全部内置书处理完成后记录内置资源版本号
			if (makeCount == count) {
				SPHelper.getInstance().setInt("file_internal_books_ver", mFileInternalVer);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries are written under the serialized-epub root, except names ending in "ix", which go to
	 * this book's chapter-list path; files that already exist are left untouched.
	 */
	private void unZipSerializedEpub(InputStream inputStream, BookItem item) throws IOException {
		String desPath = PATH.getSerializedEpubRootDir();
		File desDir = new File(desPath);
		if(!desDir.exists()){
			desDir.mkdirs();
		}
		
		ZipInputStream zis = new ZipInputStream(inputStream);  
		ZipEntry entry = zis.getNextEntry();  
		// One 1 MiB buffer is reused for every entry.
		byte[] bytes=new byte[1024 * 1024];  
		while (entry != null) {  
			if (entry.isDirectory()) {  
				String dirstr = desPath + File.separator + entry.getName();  
				File dir = new File(dirstr);  
				dir.setReadable(true);
				dir.setWritable(true);
				if (!dir.exists()) {  
					dir.mkdir();  
				}  
			} else {    
				String fileName = entry.getName();
				String filePath;
				if (fileName.endsWith("ix")) {
					filePath = PATH.getChapListPathName_New(item.mBookID);
				} else {
					filePath = desPath + File.separator + fileName;
				}
				File file = new File(filePath);  
				if (!file.exists()) {  
					file.createNewFile();  
					file.setReadable(true);
					file.setWritable(true);
					FileOutputStream fos = new FileOutputStream(file);
					int len = 0;  
					// ZipInputStream returns -1 at the end of the current entry, so this copies
					// exactly one entry's data.
					while ((len = zis.read(bytes)) > 0) {  
						fos.write(bytes, 0, len);  
					}  
					fos.close();  
				}  
			}
			// For skipped or existing files, getNextEntry passes over the unread data of the
			// current entry.
			entry = zis.getNextEntry();
		}  
		zis.close();
	}

	/** 获取xml书本 **/
	private void initInternalXML() {
		// Both lists are cleared first so a repeated initResBooks does not duplicate entries.
		mInternalBooks.clear();
		mInternalRomBooks.clear();
		InputStream inStream = null;
		try {
			inStream = APP.getAppContext().getResources().openRawResource(R.raw.internal_books);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxparser = factory.newSAXParser();
			saxparser.parse(inStream, new DefaultHandler() {
				private InternalBook mInternalBook;

				@Override
				public void startDocument() throws SAXException {
					super.startDocument();
				}

				@Override
				public void endDocument() throws SAXException {
					super.endDocument();
				}

				@Override
				public void startPrefixMapping(String prefix, String uri)
						throws SAXException {
					super.startPrefixMapping(prefix, uri);
				}

				@Override
				public void startElement(String uri, String localName,String qName, Attributes attributes)
						throws SAXException {
					super.startElement(uri, localName, qName, attributes);
					
					// The first attribute carries each element's value: the version on resources,
					// the file name on Book, the id on BookId, and so on.
					String value = attributes.getValue(0);
					if (localName.equals("resources")) {
						mFileInternalVer = Integer.parseInt(value);
					} else if (localName.equals("Book")) {
						mInternalBook = new InternalBook();
						mInternalBook.mBookName = value;
						// A Book element's second attribute is read as the internal-ROM flag.
						if (attributes.getLength() >= 2) {
							mInternalBook.mInternalROM = attributes.getValue(1);
						}
						String resType = attributes.getValue("resType");
						if (!STR.isEmptyNull(resType)) {
							mInternalBook.mResourceType = Integer.parseInt(resType);
						}
					} else if (localName.equals("BookDisplay")) {
						// Child elements fill the record begun by the latest Book; one that comes
						// before any Book throws NullPointerException, which the outer catch
						// handles, ending the parse.
						mInternalBook.mShelfHide = Integer.parseInt(value);
					} else if (localName.equals("BookId")) {
						mInternalBook.mBookId = value;
						if ("1".equals(mInternalBook.mInternalROM)) {
							mInternalRomBooks.add(value);
						}
					} else if (localName.equals("BookResPath")) {
						mInternalBook.mBookPath = value;
					} else if (localName.equals("BookInstenalCoverName")) {
						mInternalBook.mBookCoverPath = value;
					}  else if (localName.equals("ResourceId")) {
						mInternalBook.mResourceId = Integer.parseInt(value);
					}  else if (localName.equals("ResourceName")) {
						mInternalBook.mResourceName = value;
					}
				}

				@Override
				public void endElement(String uri, String localName,String qName) throws SAXException {
					super.endElement(uri, localName, qName);
					if (localName.equals("Book")) {
						// A record joins the list only when its Book element closes.
						mInternalBooks.add(mInternalBook);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Theme version 6 is hard-coded: on a mismatch, old theme_ preference files other than
	 * theme_user.xml are deleted and the theme files for the screen size are copied.
	 */
	public void initResTheme() {
		try {
			int ver = SPHelper.getInstance().getInt(
					"file_internal_theme_ver", 0);
			if (ver != 6) {
				// 删除掉旧的Theme
				File sharePreDirFile = new File(PATH.getSharePrefsDir());
				if (sharePreDirFile.exists()) {
					// The filter returns false for every name, so list is used only to visit and
					// delete the matching files.
					sharePreDirFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename != null && filename.startsWith("theme_") && !filename.equals("theme_user.xml")) {
								FILE.delete(dir + "/" + filename);
							}
							return false;
						}
					});
				}
				// Screens the switch does not list keep the 3-inch theme list.
				int resId = R.array.theme_list3;
				switch (DeviceInfor.getScreenInch()) {
				case THREE:
				case FOUR:
				case FIVE:
				case SIX:
					resId = R.array.theme_list3;
					break;
				case SEVEN:
					resId = R.array.theme_list7;
					break;
				case TEN:
					resId = R.array.theme_list10;
					break;
				default:
					break;
				}

				String[] themeFiles = APP.getResources().getStringArray(resId);
				for (int i = 0; i < themeFiles.length; i++) {
					InputStream in = APP.getAppContext().getAssets().open(themeFiles[i]);
					try {
						String dstFile = PATH.getSharePrefsDir()+ themeFiles[i];
						// Existing theme files, including any left after the cleanup, are not
						// overwritten.
						if (!FILE.isExist(dstFile)) {
							FILE.writeFile(in, dstFile);
						}
					} finally {
						in.close();
					}
				}
				// Stored only after every copy succeeds; an exception skips this, so the next call
				// tries again.
				SPHelper.getInstance().setInt("file_internal_theme_ver",
						6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can return null if initInternalBook has not yet passed its early return.
	 */
	public List<Integer> getInsertBookIds() {
		return mInsertBookIds;
	}
	
	/**
	 * Version from the XML resources element; 0 until initInternalXML parses it.
	 */
	private int mFileInternalVer;
}
