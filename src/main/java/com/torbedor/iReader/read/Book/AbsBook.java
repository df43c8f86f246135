package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.parser.BookProperty;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The older book base that Book_TEXT extends: a BookManager whose older fields follow the
 * BookManager ones (the layout core, the book item, the idea manager), with the calls that
 * Book_TEXT implements under their older names. The books the reader opens are BookManager's
 * (BaseBook, EpubBook); Book_TEXT stays abstract as it was written.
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

	public abstract ArrayList<BookHighLight> getBookHighLight();

	public abstract void clearBookHighlight();

	public abstract void deleteBookHighlightOverlap();

	public abstract long createBookHighlightAnnotate(NoteBean item);

	public abstract long createBookHighlightLine(NoteBean item, int notesType);

	public abstract long createBookHighlight(String remark, int color, int type_txtIdea);

	public abstract void editBookHighlightRemark(NoteBean item, String remark);

	public abstract void editBookHighlightColor(BookHighLight h, int colorSrc);

	public abstract void editBookHighlightColor(BookHighLight h, int colorSrc, int notesType);

	public abstract ArrayList<NoteBean> getLocalIdeas();
}
