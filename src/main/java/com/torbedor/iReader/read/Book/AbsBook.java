package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.parser.BookProperty;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.net.httpserver.IHttpStream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The book base under its older names (Book_TEXT extends it). It is a BookManager: each of
 * BookManager's abstract calls is passed on to the older name here, and the older fields follow
 * the BookManager ones (the layout core, the book item, the idea manager, the open position).
 */
public abstract class AbsBook extends BookManager
{
	protected LayoutCore mCore;
	protected BookItem mBookItem;
	protected BookProperty mProperty;
	protected ArrayList<ChapterItem> mChapters;
	protected WeakReference<IdeaManager> mIdeaManager;
	protected String mOpenPosition;

	protected AbsBook(String fileName)
	{
		super(fileName);
		mBookItem = bookItem;
	}

	@Override
	public void setLayoutCore(LayoutCore core)
	{
		super.setLayoutCore(core);
		mCore = core;
	}

	@Override
	public void setIdeaManager(WeakReference<IdeaManager> ideaManager)
	{
		super.setIdeaManager(ideaManager);
		mIdeaManager = ideaManager;
	}

	/** Whether the book is laid out vertically, by its own direction or by the read config. */
	protected boolean isFinalVerticalLayout()
	{
		return isVerticalLayout();
	}

	/** Puts the stored highlights of the book into the layout core. */
	protected void initHighlightTable()
	{
		reloadSyncData();
	}

	/* ---------------- the calls under their older names ---------------- */

	public abstract IHttpStream getMediaStream();

	public abstract int getPictureCreaterType();

	public abstract void save(Object obj, float readPercent, float readTime);

	public abstract Positon getPosition(String str);

	public abstract boolean canGoto();

	public abstract boolean canScroll();

	public abstract boolean canAddBookMark();

	public abstract boolean canShowTips();

	public abstract boolean canBookRecomend();

	public abstract boolean canTextToSpeach();

	public abstract boolean canFanjianConversion();

	public abstract boolean openPosition();

	public abstract String getCharset();

	public abstract String setCharset(String str);

	public abstract void save(float readPercent, float readPosition);

	public abstract boolean isZYEpub();

	public abstract boolean bookMarkIsExsit(String description, float readPercent, float readPosition);

	public abstract boolean delBookMark(BookMark mark);

	public abstract boolean delBookMarks(ArrayList<BookMark> marks);

	public abstract ArrayList<ChapterItem> getChapterList(boolean reloadCache);

	public abstract ArrayList<BookMark> getBookMarkList();

	public abstract ArrayList<BookHighLight> getBookHighLight();

	public abstract void clearBookHighlight();

	public abstract void deleteBookHighlight(NoteBean item);

	public abstract void deleteBookHighlightOverlap();

	public abstract long createBookHighlightAnnotate(NoteBean item);

	public abstract long createBookHighlightLine(NoteBean item, int notesType);

	public abstract long createBookHighlight(String remark, int color, int type_txtIdea);

	public abstract void editBookHighlightRemark(NoteBean item, String remark);

	public abstract void editBookHighlightColor(BookHighLight h, int colorSrc);

	public abstract void editBookHighlightColor(BookHighLight h, int colorSrc, int notesType);

	public abstract ArrayList<NoteBean> getLocalIdeas();

	/* ---------------- BookManager's calls ---------------- */

	@Override
	public boolean openBook()
	{
		prepareOpen();
		mOpenPosition = openOffset;
		return openPosition();
	}

	@Override
	public void saveReadPosition(float w, float h)
	{
		save(w, h);
	}

	@Override
	public boolean isBookMarked(String summary, float w, float h)
	{
		return bookMarkIsExsit(summary, w, h);
	}

	@Override
	public boolean deleteBookMark2(BookMark bookMark)
	{
		return delBookMark(bookMark);
	}

	@Override
	public boolean deleteBookMarks2(ArrayList<BookMark> bookMarks)
	{
		return delBookMarks(bookMarks);
	}

	@Override
	public ArrayList<ChapterItem> getCatalog(boolean fromCache)
	{
		return getChapterList(fromCache);
	}

	@Override
	public ArrayList<BookMark> getBookMarks()
	{
		return getBookMarkList();
	}

	@Override
	public ArrayList<BookHighLight> getHighLights()
	{
		return getBookHighLight();
	}

	@Override
	public void clearHighlights()
	{
		clearBookHighlight();
	}

	@Override
	public void deleteNote(NoteBean noteBean)
	{
		deleteBookHighlight(noteBean);
	}

	@Override
	public void deleteOverlapHighlights()
	{
		deleteBookHighlightOverlap();
	}

	@Override
	public long addNote(NoteBean noteBean)
	{
		return createBookHighlightAnnotate(noteBean);
	}

	@Override
	public long addNoteWithType(NoteBean noteBean, int noteType)
	{
		return createBookHighlightLine(noteBean, noteType);
	}

	@Override
	public long addHighlight(String remark, int color, int type)
	{
		return createBookHighlight(remark, color, type);
	}

	@Override
	public void editNoteRemark(NoteBean noteBean, String remark)
	{
		editBookHighlightRemark(noteBean, remark);
	}

	@Override
	public void setHighlightColor(BookHighLight bookHighLight, int color)
	{
		editBookHighlightColor(bookHighLight, color);
	}

	@Override
	public void setHighlightColorAndType(BookHighLight bookHighLight, int color, int notesType)
	{
		editBookHighlightColor(bookHighLight, color, notesType);
	}

	@Override
	public int getCatalogCount()
	{
		return getChapterCount();
	}

	@Override
	public boolean canTextToSpeech()
	{
		return canTextToSpeach();
	}

	@Override
	public boolean canConvertTraditional()
	{
		return canFanjianConversion();
	}

	@Override
	public ArrayList<NoteBean> getAllNotes()
	{
		return getLocalIdeas();
	}

	@Override
	public String getChapterPath(String url)
	{
		return setCharset(url);
	}

	@Override
	public Positon getPositionByKey(String url)
	{
		return getPosition(url);
	}

	@Override
	public void onPageTouch(Object obj, float w, float h)
	{
		save(obj, w, h);
	}

	@Override
	public boolean hasExtra()
	{
		return isZYEpub();
	}

	@Override
	public int getDefaultMode()
	{
		return getPictureCreaterType();
	}

	@Override
	public String getExtraInfo()
	{
		return getCharset();
	}

	@Override
	public IHttpStream getStreamHandler()
	{
		return getMediaStream();
	}

	@Override
	public boolean isSupportedFeature()
	{
		return canGoto();
	}

	@Override
	public boolean isSupportedAction()
	{
		return canScroll();
	}

	@Override
	public boolean isAutoPaging()
	{
		return canAddBookMark();
	}

	@Override
	public boolean isLocked()
	{
		return canShowTips();
	}

	@Override
	public boolean isEnabled()
	{
		return canBookRecomend();
	}
}
