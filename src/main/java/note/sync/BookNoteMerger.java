/*
 * Builds a BookNoteGroup from a note JSON object with "bookbase", "bookmarks", "booknotes",
 * "bookScaleNotes" and "delList" parts. loadFromServer first maps the server book id to a local
 * id. It then merges bookmarks, highlights and ideas into the database, each step in its own
 * transaction while holding the DBAdapter instance's lock. In those steps, local rows whose key is
 * in delList are deleted, and server bookmarks and highlights with such keys are skipped.
 * loadLocal parses the same layout into noteData without touching the database. The load call sets
 * the fields the later steps read and replaces noteData each time.
 */
package note.sync;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import model.BookBase;
import notemodel.BookNoteGroup;

public class BookNoteMerger {

	/**
	 * Key strings from delList, or null when the JSON has none; every step treats null as an empty
	 * list.
	 */
	private JSONArray deleteList;
	/**
	 * Result of the latest load call; each load starts a new group, so earlier results are not
	 * kept here.
	 */
	public BookNoteGroup noteData;
	/**
	 * Local database id of the book, set by readBaseInfo; 0 when the server book id has no local
	 * match, and always 0 after loadLocal.
	 */
	private int bookId;
	/**
	 * Taken from the load call's boolean argument and read only by addIdeas.
	 */
	private boolean convertPositions = false;
	/**
	 * Set only by loadFromServer and read only by addIdeas.
	 */
	private LayoutCore layoutCore;
	
	/**
	 * 解析BookBase数据
	 */
	private void readBaseInfo(LinkedHashMap<String, BookBase> localeBooks, JSONObject obj) {
	    // obj is the "bookbase" object; each field falls back to its default when its key is
	    // absent.
	    noteData.name = obj.optString("name","");
	    // the notes page's title
	    noteData.title = noteData.name;
	    noteData.type = obj.optInt("type",0);
	    noteData.readPosition = obj.optString("readpostion","");
	    // readpercent arrives as a string and is parsed, so "0.42" gives 0.42f; a non-numeric
	    // value throws NumberFormatException out of the load call, since nothing here catches it.
	    noteData.readPercent = Float.parseFloat(obj.optString("readpercent","0.0"));
	    noteData.bookId = obj.optString("bookid","");
	    // appId reuses the server book id string.
	    noteData.appId = noteData.bookId;
	    noteData.updateTime = obj.optLong("updatetime",0);
	    noteData.deviceName = obj.optString("deviceName","");
	    //获取本地的bookid
	    bookId = 0;
	    // Looks the server book id up among local books by key; e.g. a map entry "B1" whose
	    // BookBase id is 7 gives bookId 7, and no entry leaves 0.
	    if (localeBooks!=null && !localeBooks.isEmpty()) {
	    	if (localeBooks.get(noteData.bookId)!=null) {
				bookId = localeBooks.get(noteData.bookId).id;
			}
	    }
	}
	
	/**
	 * 解析服务器的笔记数据(JSONObject)并合并到本地
	 */
	public void loadFromServer(LinkedHashMap<String, BookBase> localeBooks, JSONObject noteJSONObject, boolean layoutCore,LayoutCore ui) {
		noteData = new BookNoteGroup();
		// The boolean parameter named layoutCore is stored as convertPositions, and ui as the
		// layoutCore field.
		this.convertPositions = layoutCore;
		this.layoutCore = ui;
		JSONObject baseObj = noteJSONObject.optJSONObject("bookbase");
		JSONArray marksObj = noteJSONObject.optJSONArray("bookmarks");
		JSONArray notesObj = noteJSONObject.optJSONArray("booknotes");
		JSONArray scaleNotesObj = noteJSONObject.optJSONArray("bookScaleNotes");
		// A missing array or delList gives null, which the merge steps treat as empty.
		deleteList = noteJSONObject.optJSONArray("delList");
		
		// readBaseInfo must run first, because the merge steps use the bookId and noteData.bookId
		// it sets.
		readBaseInfo(localeBooks, baseObj);
		mergeBookmarks(marksObj);
		mergeHighLights(notesObj);
		mergeIdeas(scaleNotesObj);
	}
	
	/**
	 * 解析本地的笔记数据(JSONObject)
	 */
	public void loadLocal(JSONObject noteJSONObject, boolean layoutCore) {
		// Local parse: no local book map is passed, so bookId is 0, and nothing is written to the
		// database.
		noteData = new BookNoteGroup();
		this.convertPositions = layoutCore;
		JSONObject baseObj = noteJSONObject.optJSONObject("bookbase");
		JSONArray marksObj = noteJSONObject.optJSONArray("bookmarks");
		JSONArray notesObj = noteJSONObject.optJSONArray("booknotes");
		JSONArray scaleNotesObj = noteJSONObject.optJSONArray("bookScaleNotes");
		deleteList = noteJSONObject.optJSONArray("delList");
		
		readBaseInfo(null, baseObj);
		addBookmarks(marksObj);
		addHighLights(notesObj);
		addIdeas(scaleNotesObj);
	}
	
	/**
	 * 合并书签，解析成ArrayList 并且去除 deleteList中包含的书签并删除本地同名书签
	 */
	protected void mergeBookmarks(JSONArray markList)
	{
	    // Locks the DBAdapter singleton for the whole step, so the deletes and inserts below run
	    // inside one begin/end transaction pair.
	    synchronized (DBAdapter.getInstance())
	    {
	    	DBAdapter.getInstance().beginTransaction();
			//本地的ArrayList，查询是否有的书签是在删除列表里
			ArrayList<String> deListeList = new ArrayList<String>();
			ArrayList<BookMark> localMarklist = DBAdapter.getInstance().queryBookMarksA(bookId);
			int localMarkCount = localMarklist == null ? 0 : localMarklist.size();
			// Any exception in this delete-list scan is swallowed, keeping the keys collected so
			// far and any local deletes already made.
			try
			{
				// With no local bookmarks, every delList key is collected; otherwise only keys
				// that match a local bookmark are, and those local rows are deleted. E.g. local
				// key A with delList [A, B]: A is deleted and skipped, while a server mark keyed B
				// is still inserted.
				if(localMarkCount == 0 )
				{
					int delCount = deleteList == null ? 0 : deleteList.length();
					for (int i = 0; i < delCount; i++)
					{
						String delKey = deleteList.getString(i);
						deListeList.add(delKey);
					}
				}
				else 
				{
					for (int i = 0; i < localMarkCount; i++)
					{
						BookMark mark = localMarklist.get(i);
						// The local key is rebuilt from the server book id and the mark's
						// position, to compare with delList entries.
						String key = BookIdeaKeys.bookMarkKey(noteData.bookId, mark.mPositon);
						int delCount = deleteList == null ? 0 : deleteList.length();
						for (int j = 0; j < delCount; j++)
						{
							String delKey = deleteList.getString(j);
							if (key.equals(delKey))
							{
								deListeList.add(delKey);
								DBAdapter.getInstance().deleteBookMark(mark.mID);
								break;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			int marksLen = markList == null ? 0 : markList.length();
			for (int i = 0; i < marksLen; ++i)
			{
	    		try 
	    		{
	    			JSONObject item = markList.getJSONObject(i);
	        		String marksUni = item.optString("uniquecheck", "");
	        		String BookMarkposion = item.optString("markpostion","");
	                String summary = item.optString("marksummary","");
	                String markpercent = item.optString("markpercent","0.0");
	                String chaptername = item.optString("chaptername","");
	    			int style = item.optInt("markstyle",0);
		    		long date = item.optLong("marktime", 0);
		    			if (deListeList.contains(marksUni)) continue;
		                // Only marks whose uniquecheck contains their markpostion are stored; e.g.
		                // uniquecheck "k_p12" with markpostion "p12" passes, and an empty
		                // markpostion always passes since indexOf("") is 0.
		                if (marksUni.indexOf(BookMarkposion)>=0) 
		                {
		                    // 增量合并 把服务端的记录保存到本地
		                	BookMark mark = new BookMark();
		                	mark.mBookID = bookId;
		                	mark.mDate = date;
		                	// A non-numeric markpercent throws here; the catch below logs it and
		                	// skips only this mark.
		                	mark.mPercent = Float.parseFloat(markpercent);
		                	mark.mPositon = BookMarkposion;
		                	mark.mStyle = style;
		                	mark.mSummary = summary;
		                	mark.mChapterName = chaptername;
		                	// Each accepted mark becomes a new local row and is also added to
		                	// noteData.
		                	DBAdapter.getInstance().insertBookMark(mark);
		                	noteData.addBookMark(mark);
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			// Committed even when single items failed, since those are caught and skipped inside
			// the loop.
			DBAdapter.getInstance().setTransactionSuccessful();
			DBAdapter.getInstance().endTransaction();
	    }
	}
	
	//解析书签，添加到ArrayList中
	protected void addBookmarks(JSONArray markList) {
		// Same parsing and position check as mergeBookmarks, but with no delete list and no
		// database writes; marks get whatever bookId readBaseInfo set.
		int marksLen = markList == null ? 0 : markList.length();
		for (int i = 0; i < marksLen; ++i)
		{
    		try 
    		{
    			JSONObject item = markList.getJSONObject(i);
        		String marksUni = item.optString("uniquecheck", "");
        		String BookMarkposion = item.optString("markpostion","");
                String summary = item.optString("marksummary","");
                String markpercent = item.optString("markpercent","0.0");
                String chaptername = item.optString("chaptername","");
    			int style = item.optInt("markstyle",0);
                long date = item.optLong("marktime", 0);
                if (marksUni.indexOf(BookMarkposion)>=0) {
                	BookMark mark = new BookMark();
                	mark.mBookID = bookId;
                	mark.mDate = date;
                	mark.mPercent = Float.parseFloat(markpercent);
                	mark.mPositon = BookMarkposion;
                	mark.mStyle = style;
                	mark.mSummary = summary;
                	mark.mChapterName = chaptername;
                	noteData.addBookMark(mark);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//合并亮点，解析成ArrayList 并且去除 deleteList中包含的亮点并删除本地同名亮点
	protected void mergeHighLights(JSONArray lightList) {
	    synchronized (DBAdapter.getInstance()) {
			DBAdapter.getInstance().beginTransaction();
			// A summary exactly equal to this marker string is stored as empty.
			String startEndSplit = "1234@5678&0000";
			//本地的ArrayList，查询是否有的笔记是在删除列表里
			ArrayList<String> deListeList = new ArrayList<String>();
			ArrayList<BookHighLight> localNotedList = DBAdapter.getInstance().queryHighLightsList(bookId);
			int localNotedCount = localNotedList == null ? 0 : localNotedList.size();
			try{
			// Local highlights are keyed by their stored unique value. As with bookmarks, only
			// keys matching a local highlight are collected and those rows deleted, unless there
			// are no local highlights, in which case every delList key is collected. Any exception
			// ends the scan silently.
			if(localNotedCount != 0 ){
				for (int i = 0; i < localNotedCount; ++i) {
					BookHighLight lightPoint = localNotedList.get(i);
					String key = lightPoint.unique;
					// 处理删除笔记列表
					int delCount = deleteList == null ? 0 : deleteList.length();
					for (int j = 0; j < delCount; j++) {
						String delKey = deleteList.getString(j);
						if (key.equals(delKey)) {
							deListeList.add(delKey);
							DBAdapter.getInstance().deleteHighLight(lightPoint.id);
							break;
						}
					}
				}
			}else {
				int delCount = deleteList == null ? 0 : deleteList.length();
					for(int j=0; j<delCount; j++)
					{
						String delKey = deleteList.getString(j);
					
						deListeList.add(delKey);
					}

			}
			}catch(Exception e){}
			int lightLen = lightList == null ? 0 : lightList.length();
			ArrayList<BookHighLight> booklightlist = new ArrayList<BookHighLight>();
			for (int i = 0; i < lightLen; ++i) {
				try {
					JSONObject item = lightList.getJSONObject(i);
					String key = item.optString("uniquecheck","");
					long markTime = item.optLong("marktime", 0);
					// date and markTime both read marktime, so style ends up as marktime, or the
					// current time when marktime is 0 or absent.
					long date = item.optLong("marktime", 0);
					String positionStart = item.optString("positionstart","");
					String positionEnd = item.optString("positionend","");
					long positionEndL = item.optLong("positionendl",0);
					long positionStartL = item.optLong("positionstartl",0);
					int backcolor = item.optInt("color", 0);
					int color = backcolor;
					String summary = item.optString("summary", "");
					String remark = item.optString("remark", "");
					int chapId = item.optInt("chapterId", 0);
					int paraId = item.optInt("paragraphId", 0);
					int paraOffset = item.optInt("paragraphOffset", 0);
					int notesType = item.optInt("notesType", 0);
					String chapterName = item.optString("chaptername");
					// optInt and optDouble without defaults give 0 and NaN for absent keys, so
					// missing chapter percents become Float.NaN.
					int startChapterIndex = item.optInt("startChapterIndex");
					int endChapterIndex = item.optInt("endChapterIndex");
					float startPercentInChapter = (float) item.optDouble("startPercentInChapter");
					float endPercentInChapter = (float) item.optDouble("endPercentInChapter");

					// A missing or non-positive chapterId falls back to startChapterIndex; e.g.
					// chapterId 0 with startChapterIndex 3 gives idea.chapterId 3.
					if (chapId <= 0)
						chapId = startChapterIndex;

					// 对比
					if (deListeList.contains(key)) continue;
						BookHighLight lightPoint = new BookHighLight();
						lightPoint.bookId = bookId;
						lightPoint.unique = key;
						lightPoint.color = color;
						lightPoint.positionE = positionEnd;
						lightPoint.positionS = positionStart;
						lightPoint.positionEL = positionEndL;
						lightPoint.positionSL = positionStartL;
						lightPoint.remark = remark;
						lightPoint.summary = summary.equals(startEndSplit) ? "" : summary;
						lightPoint.style = date == 0 ? (markTime == 0 ? System.currentTimeMillis()
								: markTime) : date;
						lightPoint.chapterName = chapterName;
						lightPoint.unique = key;
						lightPoint.notesType = notesType;
						lightPoint.chapterName = chapterName;
						lightPoint.startChapterIndex = startChapterIndex;
						lightPoint.endChapterIndex = endChapterIndex;
						lightPoint.startPercentInChapter = startPercentInChapter;
						lightPoint.endPercentInChapter = endPercentInChapter;

						// Chapter, paragraph and offset go into a ParagraphIdeaBean attached as
						// mIdea, carrying the same local bookId.
						ParagraphIdeaBean idea = new ParagraphIdeaBean();
						idea.chapterId = chapId;
						idea.paragraphId = paraId;
						idea.paragraphOffset = paraOffset;
						idea.notesType = notesType;
						idea.bookId = lightPoint.bookId;
						lightPoint.mIdea = idea;

						// Collected first so the batch can be sorted before any row is written.
						booklightlist.add(lightPoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If any write below throws, this call's highlights are removed from noteData and the
			// transaction ends without being marked successful; endTransaction runs in every case.
			try{

				int listLen = booklightlist.size();
				//批量插入合并笔记
				if (listLen > 0) {
					// Insertion order follows highLightSortComparator, a different comparator from
					// the one used for noteData afterwards.
					Collections.sort(booklightlist, BookIdeaKeys.highLightSortComparator());
				}
				//循环插入数据库
				for(int i=0; i<listLen; i++)
				{
					BookHighLight lightPoint = booklightlist.get(i);
					// 修改数据库 同样的不插入
					if (DBAdapter.getInstance().updateHighLightByPostion(lightPoint, false) <= 0)
					{
						DBAdapter.getInstance().insertHighLight(lightPoint);
					}
					noteData.addHighLight(lightPoint);
				}
				int len = noteData.highLights==null ?0:noteData.highLights.size();
				if (len>1)
				{
					// The result list is re-sorted with highLightComparator when it holds two or
					// more.
					Collections.sort(noteData.highLights, BookIdeaKeys.highLightComparator());
				}
				DBAdapter.getInstance().setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
				if (noteData.highLights != null) {
					noteData.highLights.removeAll(booklightlist);
				}
			}finally{
			
				   DBAdapter.getInstance().endTransaction();
				}
			
		}
	}

	//解析亮点，添加到ArrayList中
	protected void addHighLights(JSONArray lightList) {
		// Parses highlights like mergeHighLights, but without delete filtering, chapterId
		// fallback, sorting or database writes; the attached idea gets no bookId here.
		int lightLen = lightList == null ? 0 : lightList.length();
		for (int i = 0; i < lightLen; ++i) {
			try {
				JSONObject item = lightList.getJSONObject(i);
				String key = item.optString("uniquecheck","");
				long markTime = item.optLong("marktime", 0);
				long date = item.optLong("marktime", 0);
				String positionStart = item.optString("positionstart","");
				String positionEnd = item.optString("positionend","");
				long positionEndL = item.optLong("positionendl",0);
				long positionStartL = item.optLong("positionstartl",0);
				int backcolor = item.optInt("color", 0);
				int color = backcolor;
				String summary = item.optString("summary", "");
				String remark = item.optString("remark", "");
				int chapId = item.optInt("chapterId", 0);
				int paraId = item.optInt("paragraphId", 0);
				int paraOffset = item.optInt("paragraphOffset", 0);
				int startChapterIndex  = item.optInt("startChapterIndex");
				int endChapterIndex = item.optInt("endChapterIndex");
				float startPercentInChapter= (float) item.optDouble("startPercentInChapter");				
				float endPercentInChapter = (float)item.optDouble("endPercentInChapter");
				int notesType = item.optInt("notesType", 0);
				String chapterName = item.optString("chaptername");
				BookHighLight lightPoint = new BookHighLight();
				lightPoint.bookId = bookId; 
				lightPoint.color = color;
				lightPoint.positionE = positionEnd;
				lightPoint.positionS = positionStart;
				lightPoint.positionEL = positionEndL;
				lightPoint.positionSL = positionStartL;
				lightPoint.remark=remark;
				lightPoint.summary = summary.equals("1234@5678&0000") ? "" : summary;
				lightPoint.style =  date == 0 ? (markTime == 0 ? System.currentTimeMillis() : markTime) : date;
				lightPoint.chapterName = chapterName;
				lightPoint.unique = key;
				lightPoint.notesType = notesType;
				lightPoint.chapterName = chapterName;
				lightPoint.startChapterIndex = startChapterIndex;
				lightPoint.endChapterIndex = endChapterIndex;
				lightPoint.startPercentInChapter = startPercentInChapter;
				lightPoint.endPercentInChapter = endPercentInChapter;
				
				ParagraphIdeaBean idea = new ParagraphIdeaBean();
				idea.chapterId = chapId;
				idea.paragraphId = paraId;
				idea.paragraphOffset = paraOffset;
				idea.notesType = notesType;
				lightPoint.mIdea = idea;
				noteData.addHighLight(lightPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
	}
	

	//合并想法，解析成ArrayList 并且去除 deleteList中包含的想法并删除本地同名想法
	protected void mergeIdeas(JSONArray scaleList) {
	    // Same lock, transaction and delete-list scan as mergeHighLights, with local ideas read
	    // and deleted through PercentIdeaDAO by their unique key and id.
	    synchronized (DBAdapter.getInstance())
	    {
			DBAdapter.getInstance().beginTransaction();
			ArrayList<String> deListeList = new ArrayList<String>();

			ArrayList<PercentIdeaBean> localNotedList = PercentIdeaDAO.getInstance().queryByBookId(bookId);
			int localNotedCount = localNotedList == null ? 0: localNotedList.size();
			try
			{
				if(localNotedCount == 0 ){
					int delCount = deleteList == null ? 0 : deleteList.length();
					for(int j=0; j<delCount; j++)
					{
						String delKey = deleteList.getString(j);
					
						deListeList.add(delKey);
					}
				}
				else 
				{
					for (int i = 0; i < localNotedCount; ++i)
					{
						PercentIdeaBean scalePoint = localNotedList.get(i);
						String key = scalePoint.unique;
						// 处理删除笔记列表
						int delCount = deleteList == null ? 0 : deleteList.length();
						for (int j = 0; j < delCount; j++)
						{
							String delKey = deleteList.getString(j);
							if (key.equals(delKey))
							{
								deListeList.add(delKey);
								PercentIdeaDAO.getInstance().deleteById(scalePoint.id);
								break;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			int lightLen = scaleList == null ? 0 : scaleList.length();
			ArrayList<PercentIdeaBean> bookscaleList = new ArrayList<PercentIdeaBean>();
			for (int i = 0; i < lightLen; ++i) {
				try {
					JSONObject	item = scaleList.getJSONObject(i);
					// A parse failure skips only this item; bookId is then set to the local id.
					PercentIdeaBean   scalePoint = PercentIdeaBean.parse(item);
					scalePoint.bookId = bookId;
					bookscaleList.add(scalePoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On any insert failure, this call's ideas are removed from noteData and the
			// transaction ends without being marked successful.
			try{

				int listLen = bookscaleList.size();
				if (listLen > 0) {
					// Sorted with ideaComparator before insertion, and the result list is sorted
					// with the same comparator afterwards.
					Collections.sort(bookscaleList, BookIdeaKeys.ideaComparator());
				}
				for(int i=0; i<listLen; i++)
				{
				    PercentIdeaBean   scalePoint = bookscaleList.get(i);
				    // Every parsed idea is inserted; unlike highlights, there is no update attempt
				    // first.
				    PercentIdeaDAO.getInstance().insert(scalePoint);
					noteData.addIdea(scalePoint);
				}
				int len = noteData.ideas==null?0:noteData.ideas.size();	
				if (len>1)
				{
					Collections.sort(noteData.ideas, BookIdeaKeys.ideaComparator());
				}
				DBAdapter.getInstance().setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
				if (noteData.ideas != null) {
					noteData.ideas.removeAll(bookscaleList);
				}
			}finally{
			
				   DBAdapter.getInstance().endTransaction();
				}
			

		}
	}
	
	//解析想法，添加到ArrayList中
	protected void addIdeas(JSONArray scaleList) {
		int lightLen = scaleList==null?0:scaleList.length();
		for (int i = 0; i < lightLen; i++) {
			try {
				JSONObject  item = scaleList.getJSONObject(i);
				PercentIdeaBean   scalePoint = PercentIdeaBean.parse(item);
				// Converts only when convertPositions is set, a layout core exists and its book
				// info marks the book as coming from EBK3. The chapter index is converted and then
				// shifted by one, so a converted index of 4 is stored as 5.
				if (convertPositions&&layoutCore != null && layoutCore.getBookInfo()!= null && layoutCore.getBookInfo().mIsFromEBK3Book){
					scalePoint.positionS = layoutCore.convertEBK3PosToSerialEpub(scalePoint.positionS);
					scalePoint.positionE = layoutCore.convertEBK3PosToSerialEpub(scalePoint.positionE);
					scalePoint.chapterIndex = layoutCore.convertEBK3ChapIndexToSerialEpub(scalePoint.chapterIndex)+1;
				}
				// bookId is 0 on the loadLocal path, since readBaseInfo got no local book map
				// there.
				scalePoint.bookId = bookId;
				noteData.addIdea(scalePoint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
