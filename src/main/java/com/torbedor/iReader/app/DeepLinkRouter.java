/*
 * Routes incoming intents whose data URI uses a supported scheme to an in-app action chosen by the
 * URI path: a book or audio detail page, the reader, a voice player, deleting shelf books, or
 * opening a local file at a stored position. route returns one of the RESULT_ constants so the
 * caller can tell an unhandled link from a failed one and from a deletion. Each private handler
 * reads its own query parameters, catches its own exceptions and reports only success or failure.
 */
package com.torbedor.iReader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle the deep link.
 * <p/>
 */
public class DeepLinkRouter 
{
	/**
	 * RESULT_NONE means the link was not handled at all; RESULT_FAILED means a known path matched
	 * but its handler failed.
	 */
	public static final int RESULT_NONE = -1;
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_DELETED = 2;
	
	private static final String PATH_BOOK_DETAIL = "/bookdetail";
	private static final String PATH_BOOK_READING = "/bookreading";
	private static final String PATH_VOICE_DETAIL = "/voicedetail";
	private static final String PATH_VOICE_PLAYER = "/voiceplayer";
	private static final String PATH_BOOK_DELETE = "/bookdel";
	private static final String PATH_LOCAL_BOOK_READING = "/localbookreading";
	
	private static final String PARAM_BOOK_ID = "bookid";
	
	private static final String PARAM_BOOK_IDS = "bookids";
	
	private static final String PARAM_ID= "id";
	private static final String PARAM_FILE_PATH= "filepath";
	private static final String PARAM_READ_POSITION= "readposition";
	
	public final static String[] SCHEMES = {"zyreaderplugin"};

	/**
	 * Returns RESULT_NONE for a null intent or data, an unsupported scheme, an empty or unknown
	 * path, and a local-reading link in restricted mode. Example: path /bookdetail with query
	 * bookid=123 runs openBookStore(data, true) and yields RESULT_SUCCESS if the page opens; a
	 * successful /bookdel yields RESULT_DELETED instead.
	 */
	public static int route(Intent intent)
	{
		int result = RESULT_NONE;
		if (intent != null && intent.getData() != null)
		{
			Uri data = intent.getData();
			if (isSupportedScheme(data.getScheme()))
			{
				String path = data.getPath();
				if(TextUtils.isEmpty(path))
					return result;
				if(path.equals(PATH_BOOK_DETAIL))
				{
					if(openBookStore(data,true))
						result = RESULT_SUCCESS;
					else
						result = RESULT_FAILED;
				}
				else if(path.equals(PATH_BOOK_READING))
				{
					if(openBookReading(data))
						result = RESULT_SUCCESS;
					else 
						result = RESULT_FAILED;
				}
				else if(path.equals(PATH_VOICE_DETAIL))
				{
					if(openBookStore(data,false))
						result = RESULT_SUCCESS;
					else
						result = RESULT_FAILED;
				}
				else if(path.equals(PATH_VOICE_PLAYER))
				{
					if(openVoicePlayer(data))
						result = RESULT_SUCCESS;
					else 
						result = RESULT_FAILED;
				}
				else if(path.equals(PATH_BOOK_DELETE))
				{
					if(deleteBooks(data))
						result = RESULT_DELETED;
					else 
						result = RESULT_FAILED;
				}else if (path.equals(PATH_LOCAL_BOOK_READING)) {
					// Restricted mode returns RESULT_NONE here, not RESULT_FAILED, so the link
					// looks unhandled to the caller.
					if (Account.getInstance().isRestrictedMode()) {
						return  result;
					}
					if(openLocalBookReading(data))
						result = RESULT_SUCCESS;
					else 
						result = RESULT_FAILED;
				}
			}
		}
		return result;
	}
	
	/**
	 * Passes the three query values straight through; any of them is null when absent from the
	 * URI.
	 */
	private static boolean openLocalBookReading(Uri data) {
		String filepath = data.getQueryParameter(PARAM_FILE_PATH);	
		String SPId = data.getQueryParameter(PARAM_ID);
		String spositon = data.getQueryParameter(PARAM_READ_POSITION);

		return PluginUtil.ReadPositionEncoder.open(filepath, spositon,SPId);
	}
	
	/**
	 * Matches the same scheme and path as route but ignores restricted mode, so it can return true
	 * for a link that route leaves unhandled.
	 */
	public static boolean isLocalBookReading(Intent intent){
		if (intent != null && intent.getData() != null)
		{
			Uri data = intent.getData();
			if (isSupportedScheme(data.getScheme()))
			{
				String path = data.getPath();
				if(!TextUtils.isEmpty(path))
					if(path.equals(PATH_LOCAL_BOOK_READING)) return true;
			}
		}
		return false;
	}
	
	/**
	 * A missing or non-numeric bookid makes parseInt throw, which is caught and returns false, as
	 * does an id of zero or less. isBook picks the book_detail native URL; otherwise the
	 * audio_detail URL gets resType=26 appended.
	 */
	private static boolean openBookStore(Uri data, boolean isBook)
	{
		try
		{
			String param = data.getQueryParameter(PARAM_BOOK_ID);
			int bookId = Integer.parseInt(param);
			if(bookId > 0)
			{
				final String COMMON_RES_TYPE = "&resType=26";
				String url = null;
				if(isBook)
					url = "ireaderpro://native/bookstore/book_detail?bookId="+bookId;
				else
					url = "ireaderpro://native/bookstore/audio_detail?bookId="+bookId+COMMON_RES_TYPE;
				Bundle args = new Bundle();
				args.putBoolean("newActivity", true);
				args.putInt("inAnim", 0);
				return DyncEnterManager.startActivityOrFragment(APP.getCurrActivity(), url, args);
			}
		}
		catch(Exception e)
		{}
		return false;
	}
	
	private static boolean openBookReading(Uri data)
	{
		try
		{
			String param = data.getQueryParameter(PARAM_BOOK_ID);
			int bookId = Integer.parseInt(param);
			if(bookId > 0)
			{
				Intent intent = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
				intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID, bookId);

				// The file path extra is added only when the database has a record for the id; the
				// reader starts either way.
				BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
				if (bookItem != null) 
					intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookItem.mFile);

				APP.getCurrActivity().startActivity(intent);
			return true;
			}
		}
		catch(Exception e)
		{}
		return false;
	}
	
	private static boolean openVoicePlayer(Uri data)
	{
		try
		{
			String param = data.getQueryParameter(PARAM_BOOK_ID);
			int bookId = Integer.parseInt(param);
			if(bookId > 0)
			{
				Bundle args = new Bundle();
				args.putInt("reqType", 26);
				args.putInt("albumId", bookId);
				args.putInt("plugin_version", 0);
				return DyncEnterManager.startActivityOrFragment(APP.getCurrActivity(), 
						DyncEnterManager.makePluginUrl("pluginweb_pub_bookstore")+"/ClubPlayerFragment",args);
			}
		}
		catch(Exception ex)
		{
			
		}
		return false;
	}
	
	
	/**
	 * Parses the comma-separated bookids, e.g. "12,34" into 12 and 34; a missing parameter or any
	 * non-numeric entry throws before any book is selected and returns false. The shelf is
	 * reloaded before its items are read so selection applies to the current list. Returns true
	 * even when no shelf item matched.
	 */
	private static boolean deleteBooks(Uri data)
	{
		try
		{
			String param = data.getQueryParameter(PARAM_BOOK_IDS);
			String[] array = param.split(",");
			List<Integer> IDs = new ArrayList<Integer>();
			for (String string : array) 
			{
				IDs.add(Integer.parseInt(string));
			}
			bookshelf.BookShelfManager.getInstance().reload();
			List<model.BookItem2> bookShelfItemList = bookshelf.BookShelfManager.getInstance().getBooks(false);
			for (model.BookItem2 item : bookShelfItemList) 
			{
				if(IDs.contains(item.bookId))
					item.selected = true;
			}
			bookshelf.BookShelfOperator bookOpera = new bookshelf.BookShelfOperator(APP.getCurrHandler());
			bookOpera.deleteSelected(null, false);
			return true;
		}
		catch(Exception ex)
		{
			
		}
		return false;
	}

	public static boolean isSupportedScheme(String scheme)
	{
		if (TextUtils.isEmpty(scheme))
		{
			return false;
		}
		for (int i = 0; i < SCHEMES.length; i++)
		{
			if (SCHEMES[i].equals(scheme))
			{
				return true;
			}
		}
		return false;
	}
}
