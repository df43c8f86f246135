/*
 * Adapts a native text-layout engine (mCore) to the reader's book interface and keeps its state in
 * step with the local database and the note/idea manager. openPosition must run first: it reads
 * the book property, applies layout config and opens the file, and most other methods do nothing
 * or return a default while mCore is null. Reading progress and bookmarks are taken from the
 * engine's current position and stored through DBAdapter. Highlights are written to the database
 * first, so their row id can be handed to the engine; when the engine merges overlaps, the
 * swallowed rows are removed locally and from the cloud.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cloud3.CloudManager;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.httpserver.IHttpStream;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Book_TEXT extends AbsBook
{
	protected Book_TEXT(String fileName)
	{
		super(fileName);
	}
	

	/**
	 * Runs from openPosition before the book is opened, so the engine lays out the first page with
	 * these settings.
	 */
	protected void applyLayoutConfig()
	{
		Config_Read cfg = ConfigMgr.getInstance().getReadConfig();
		// Writes back into the shared read config, so the language option stays off for books
		// whose property forbids simplified/traditional conversion, even when the user turned it
		// on.
		cfg.mLanguage = canFanjianConversion() && cfg.mLanguage;
		mCore.setConfigLanguage(cfg.mLanguage ? 1 : 0);
		// The engine is only told about orientation, and its turn effect reloaded, when the final
		// layout for this book differs from the global setting.
		if (isFinalVerticalLayout() != ConfigMgr.getInstance().getReadConfig().mIsVLayout)
		{
			mCore.setConfigIsVerticalLayout(isFinalVerticalLayout());
			mCore.reloadTurnEffect();
		}
		mCore.applyConfigChange();
	}

	protected ArrayList<String> getBookFeatures()
	{
		return null;
	}

	// 获取mediastream
	@Override
	public IHttpStream getMediaStream()
	{
		return null;
	}

	@Override
	public int getChapterCount()
	{
		return mCore == null ? 0 : mCore.getCatalogCount();
	}

	@Override
	public int getPictureCreaterType()
	{
		return 0;
	}

	@Override
	public void save(Object obj, float readPercent, float readTime)
	{
	}

	@Override
	public Positon getPosition(String str)
	{
		return null;
	}

	@Override
	public boolean canGoto()
	{
		return false;
	}

	@Override
	public boolean canScroll()
	{
		return false;
	}

	@Override
	public boolean canAddBookMark()
	{
		return true;
	}

	@Override
	public boolean canShowTips()
	{
		return false;
	}

	@Override
	public boolean canBookRecomend()
	{
		return true;
	}

	@Override
	public boolean canTextToSpeach()
	{
		// Before openPosition has loaded mProperty, both this and canFanjianConversion report
		// true.
		return mProperty == null ? true : mProperty.canTextToSpeach();
	}

	@Override
	public boolean canFanjianConversion()
	{
		return mProperty == null ? true : mProperty.canFanjianConversion();
	}

	@Override
	public boolean openPosition()
	{
		// Without an engine nothing is opened, and mProperty stays null.
		if (mCore == null)
		{
			return false;
		}

		mProperty = mCore.getBookProperty();
		// Metadata from the file overwrites the shelf record's author, name, id and type, and is
		// saved at once.
		if (mProperty != null)
		{
			mBookItem.mAuthor = mProperty.getBookAuthor();
			mBookItem.mName = mProperty.getBookName();
			mBookItem.mBookID = mProperty.getBookId();
			mBookItem.mType = mProperty.getBookType();
			DBAdapter.getInstance().updateBook(mBookItem);
		}

		applyLayoutConfig();
		mCore.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
		mCore.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
		initHighlightTable();
		// Opens at mOpenPosition, the position saved earlier in mBookItem.mReadPosition by save().
		return mCore.openPosition(filePath, mOpenPosition);
	}

	@Override
	public String getCharset()
	{
		return null;
	}

	@Override
	public String setCharset(String str)
	{
		return null;
	}

	@Override
	public void save(float readPercent, float readPosition)
	{
		if (mCore != null && mCore.isBookOpened())
		{
			String pos = mCore.getPosition();
			// An open book without a readable position returns here without touching the database,
			// so even the read time is not updated.
			if (pos == null)
				return;

			mBookItem.mReadPosition = pos;
			mBookItem.mReadPercent = mCore.getPositionPercent();
		}

		// When the engine is missing or not open, only the timestamp changes and the last saved
		// position is kept.
		mBookItem.mReadTime = System.currentTimeMillis();
		// An mID of -1 marks a record not yet in the database; otherwise the row is updated and,
		// when the shelf sorts by time, moved to the front.
		if (mBookItem.mID == -1)
		{
			DBAdapter.getInstance().insertBook(mBookItem);
		}
		else
		{
			DBAdapter.getInstance().updateBook(mBookItem);
			if (BookSHUtil.isTimeSort())
				DBAdapter.getInstance().pushBookToFirstOrder(mBookItem.mID);
		}
	}

	@Override
	public boolean isZYEpub()
	{
		return false;
	}

	@Override
	public boolean addBookMark(String description, float readPercent, float readPosition)
	{
		boolean ret = false;
		if (mCore != null)
		{
			String pos = mCore.getPosition();
			if (pos != null)
			{
				BookMark bookMark = new BookMark();
				bookMark.mPositon = pos;
				bookMark.mChapterId = mCore.getChapIndexCur();
				bookMark.mPercent = mCore.getPositionPercent();
				bookMark.mBookID = mBookItem.mBookID;
				// The summary is the text at the current position, shortened by Util.getMaxLenStr
				// with a limit of 150.
				bookMark.mSummary = Util.getMaxLenStr(mCore.getPositionContent(), 150);
				bookMark.mDate = System.currentTimeMillis();
				bookMark.mChapterId = mCore.getChapIndexCur();
				// With no chapter title, the name is built from the 0-based chapter index plus
				// one, so index 0 is shown as chapter 1.
				bookMark.mChapterName = TextUtils.isEmpty(mCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), (mCore.getChapIndexCur() + 1)) : mCore.getChapterNameCur();
				// insertBookMark returns -1 on failure, which maps to false here.
				ret = DBAdapter.getInstance().insertBookMark(bookMark) != -1;
			}
		}
		return ret;
	}

	@Override
	public boolean bookMarkIsExsit(String description, float readPercent, float readPosition)
	{
		boolean ret = false;
		if (mCore == null)
			return ret;

		String pos = mCore.getPosition();
		// When the engine cannot give a position, true is reported, so the mark is treated as
		// already present.
		if (pos == null)
			return true;

		BookMark bookMark = new BookMark();
		bookMark.mPositon = pos;
		bookMark.mBookID = mBookItem.mBookID;
		// Existence is decided by book id and position string only; the description, percent and
		// position arguments are not used.
		ret = DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookMark.mBookID, bookMark.mPositon);
		return ret;
	}

	@Override
	public boolean delBookMark(BookMark mark)
	{
		return DBAdapter.getInstance().deleteBookMark(mark.mID);
	}

	@Override
	public boolean delBookMarks(ArrayList<BookMark> marks)
	{
		return DBAdapter.getInstance().deleteBookMarks(marks);
	}

	@Override
	public ArrayList<ChapterItem> getChapterList(boolean reloadCache)
	{
		// The list is built once from the engine catalog and cached in mChapters; if mCore was
		// null on the first call, an empty list stays cached.
		if (mChapters == null)
		{
			mChapters = new ArrayList<ChapterItem>();
			if (mCore != null)
			{
				int count = mCore.getCatalogCount();
				for (int i = 0; i < count; i++)
				{
					mChapters.add((ChapterItem) mCore.getCatalogItemByPositon(i));
				}
			}
		}
		return mChapters;
	}

	@Override
	public ArrayList<BookMark> getBookMarkList()
	{
		return DBAdapter.getInstance().queryBookMarksA(mBookItem.mBookID);
	}

	@Override
	public ArrayList<BookHighLight> getBookHighLight()
	{
		return DBAdapter.getInstance().queryHighLightsList(mBookItem.mBookID);
	}

	@Override
	public void clearBookHighlight()
	{
		if (mCore != null)
		{
			mCore.clearHighlightItems();
		}
	}

	@Override
	public void deleteBookHighlight(NoteBean item)
	{
		if (item == null || mCore == null)
			return;
		
		// Paragraph highlights live in the highlight table and in the engine; every other note is
		// cast to PercentIdeaBean, so items must be one of these two types.
		if (item instanceof BookHighLight)
		{
			DBAdapter.getInstance().deleteHighLight(item.id);
			mCore.deleteHighlightItem(item.id, ((BookHighLight) item).getType());
		}
		else
		{
			PercentIdeaDAO.getInstance().delete((PercentIdeaBean) item);
		}

		// Without a live idea manager, only the local delete above happens: no note-list update,
		// upload or infobar refresh.
		if (mIdeaManager == null || mIdeaManager.get() == null)
			return;

		if (item instanceof BookHighLight)
			mIdeaManager.get().deleteNote((BookHighLight) item);
		else if (item instanceof PercentIdeaBean)
			mIdeaManager.get().deletePercengNote((PercentIdeaBean) item);

		if (! item.isPrivate())
			mIdeaManager.get().uploadDel(item, false, null);
		
		// Percent ideas are shown in the info bar, so it is redrawn after one is removed.
		if (item instanceof PercentIdeaBean)
			mCore.onRefreshInfobar();
	}

	@Override
	public void deleteBookHighlightOverlap()
	{
		// The engine drops overlapping highlights itself and returns their ids, which are then
		// cleared from the database.
		long[] delIds = mCore.deleteHighlightOverlap(0);

		if (delIds != null && delIds.length > 0)
		{
			String usrId = CloudUtil.getFileUnique(getBookItem());
			// When the book has no cloud file id, nothing further is done, and the database rows
			// of the dropped highlights stay.
			if (!STR.isEmpty(usrId))
			{
				final ArrayList<String> uniqueCheckArray = new ArrayList<String>();
				// The uniquecheck keys are read before the rows are deleted, because the cloud
				// delete needs them and they are gone afterwards.
				Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(delIds);
				while (cursor.moveToNext())
				{
					String uniqueCheck = cursor.getString(cursor.getColumnIndex("uniquecheck"));
					uniqueCheckArray.add(uniqueCheck);
				}
				for (int i = 0; i < delIds.length; i++)
				{
					DBAdapter.getInstance().deleteHighLight(delIds[i]);
				}
				CloudManager.getInstance().tryDeleteCloud(2, usrId, uniqueCheckArray);
			}
		}
	}

	@Override
	public long createBookHighlightAnnotate(NoteBean item)
	{
		// Type 2 is the annotation type; types 0 and 1 are line styles, checked by
		// createBookHighlightLine.
		return (createBookHighlightAnnotateLine(item, 2));
	}

	@Override
	public long createBookHighlightLine(NoteBean item, int notesType)
	{
		if (notesType != 0 && notesType != 1)
		{
			return -1;
		}
		return (createBookHighlightAnnotateLine(item, notesType));
	}

	/**
	 * Converts an existing note into a new highlight row of notesType and returns the new id, or
	 * -1 when mCore or item is null or the item already has that type.
	 */
	public long createBookHighlightAnnotateLine(NoteBean item, int notesType)
	{
		long ret = -1;
		if (mCore == null || item == null)
			return ret;

		if (item.notesType == notesType)
			return ret;

		BookHighLight h = new BookHighLight();
		h.bookId = item.bookId;
		h.positionS = item.positionS;
		h.positionE = item.positionE;
		h.notesType = notesType;
		h.summary = item.summary;
		h.chapterName = item.chapterName;
		h.remark = item.remark;
		h.startChapterIndex = item.startChapterIndex;
		h.endChapterIndex = item.endChapterIndex;
		h.startPercentInChapter = item.startPercentInChapter;
		h.endPercentInChapter = item.endPercentInChapter;
		// The database id is needed first, because the engine, the idea manager and the paragraph
		// idea all refer to the highlight by it.
		h.id = DBAdapter.getInstance().insertHighLight(h);

		h.mIdea = new ParagraphIdeaBean();
		// The paragraph anchor is copied from the source highlight; for a percent idea, or a
		// highlight with no idea, an empty ParagraphIdeaBean is kept.
		if (item instanceof BookHighLight && ((BookHighLight) item).mIdea != null)
		{
			h.mIdea.chapterId = ((BookHighLight) item).mIdea.chapterId;
			h.mIdea.paragraphId = ((BookHighLight) item).mIdea.paragraphId;
			h.mIdea.paragraphOffset = ((BookHighLight) item).mIdea.paragraphOffset;
			h.mIdea.notesId = ((BookHighLight) item).mIdea.notesId;
			h.mIdea.bookId = ((BookHighLight) item).mIdea.bookId;
		}

		if (mIdeaManager != null && mIdeaManager.get() != null && h.id != -1)
			mIdeaManager.get().addNote(h);

		if (h.id > 0)
		{
			MarkResult result = new MarkResult();
			boolean isRemark = false;
			// notesType 2 is added as a plain item and never merged
			if (notesType == 2)
			{
				mCore.addHighlightItem(h.id, h.getType(), h.positionS, h.positionE);
			}
			else
			{
				// Other types go through createHighlight, which may merge the new range with
				// overlapping highlights and reports this in result.
				mCore.createHighlight(h.id, h.getType(), 0, new int[] { 0 }, result);
			}

			if (notesType != 2 && result.isMerged())
			{
				// 处理重叠关系
				long[] delIds = result.getDelItems();
				final ArrayList<Long> del = new ArrayList<Long>();
				Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(delIds);
				while (cursor.moveToNext())
				{
					final long id = (long) cursor.getInt(cursor.getColumnIndex("id"));
					final int type = cursor.getInt(cursor.getColumnIndex("notesType"));
					// Overlapped annotations (type 2) are kept; only overlapped line highlights
					// are deleted. Example: new id 7 merges ids 3 (type 0) and 4 (type 2), so del
					// is [3] and row 4 stays.
					if (type == 2)
						continue;

					del.add(id);
				}

				if (result.getParagraphMarkType() != -1)
				{
					// If the merged range already carried a paragraph idea, that idea is used
					// again with the current chapter number instead of the new one.
					ParagraphIdeaBean pi = ParagraphIdeaDAO.getInstance().queryByNoteId(result.getParagraphMarkID());
					if (pi != null)
					{
						pi.chapterId = mCore.getHighlightParagraphChapterIndex() + 1;
						h.mIdea = pi;
					}
				}

				int len = del.size();
				for (int i = 0; i < len; i++)
				{
					DBAdapter.getInstance().deleteHighLight(del.get(i).longValue());
					if (mIdeaManager != null && mIdeaManager.get() != null)
					{
						BookHighLight tmpH = mIdeaManager.get().getNote(del.get(i).longValue());
						if (tmpH == null)
							continue;

						// Each swallowed note is removed from the cloud and from the idea
						// manager's list, looked up by its old id.
						mIdeaManager.get().uploadDel(tmpH, TextUtils.isEmpty(tmpH.remark), null);
						mIdeaManager.get().deleteNote(tmpH);
					}
				}

				// After a merge the highlight covers the merged span, so positions and summary are
				// read again from the engine and style is stamped with the current time.
				h.positionS = result.getMarkPosS();
				h.positionE = result.getMarkPosE();
				h.summary = mCore.getHighlightContent((int) h.id, isRemark ? 1 : 0);
				h.style = System.currentTimeMillis();

				// 更新自己
				DBAdapter.getInstance().updateHighLight(h);

				if (mIdeaManager != null && mIdeaManager.get() != null)
				{
					if (!h.isPrivate())
						mIdeaManager.get().uploadAdd(h, TextUtils.isEmpty(h.remark), null);
				}
			}
		}

		// The paragraph idea is inserted in every case, including when the highlight insert
		// returned -1.
		ParagraphIdeaDAO.getInstance().insert(h.mIdea);

		ret = h.id;

		return ret;
	}

	@Override
	public long createBookHighlight(String remark, int color, int type_txtIdea)
	{
		BookHighLight h = createBookHighlight(remark, color, false, type_txtIdea);
		// A null highlight, which happens only when mCore is null, is reported as -1.
		return h == null ? -1 : h.id;
	}

	public BookHighLight createBookHighlight(String remark, int color, boolean enablePoundMerge, int notesType)
	{
		if (mCore == null)
			return null;

		boolean isRemark = false;
		BookHighLight h = new BookHighLight();
		h.bookId = mBookItem.mBookID;
		// The range is the engine's current text selection: true gives its start and false its
		// end.
		h.positionS = mCore.getHighlightPosition(true);
		h.positionE = mCore.getHighlightPosition(false);
		h.notesType = notesType;
		// Annotations take their summary with mode 1 and other types with mode 0; after a merge,
		// mode 0 is used again, since isRemark is never set to true.
		if (notesType == 2)
			h.summary = mCore.getHighlightContent(-1, 1);
		else
			h.summary = mCore.getHighlightContent(-1, 0);

		h.chapterName = TextUtils.isEmpty(mCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), (mCore.getChapIndexCur() + 1)) : mCore.getChapterNameCur();
		h.remark = remark;
		h.color = color;
		// Chapter numbers are stored 1-based, and start and end are the same chapter and percent,
		// taken from the current reading position.
		h.startChapterIndex = mCore.getHighlightParagraphChapterIndex() + 1;
		h.endChapterIndex = h.startChapterIndex;
		h.startPercentInChapter = mCore.getPositionPercent();
		h.endPercentInChapter = h.startPercentInChapter;
		h.id = DBAdapter.getInstance().insertHighLight(h);

		h.mIdea = new ParagraphIdeaBean();
		h.mIdea.chapterId = mCore.getHighlightParagraphChapterIndex() + 1;
		h.mIdea.paragraphId = mCore.getHighlightParagraphID();
		h.mIdea.paragraphOffset = mCore.getHighlightParagraphSrcOff();
		h.mIdea.notesId = h.id;
		h.mIdea.bookId = h.bookId;

		// 添加笔记
		if (mIdeaManager != null && mIdeaManager.get() != null && h.id != -1)
			mIdeaManager.get().addNote(h);

		if (h.id > 0)
		{
			MarkResult result = new MarkResult();
			if (notesType == 2)
			{
				// Annotations are created with the engine's mode 1, and the merge handling below
				// only applies to the other types.
				mCore.createHighlight(h.id, h.getType(), 1, new int[] { 1 }, result);
			}
			else
			{
				mCore.createHighlight(h.id, h.getType(), 0, new int[] { 0 }, result);
			}

			if (notesType != 2 && result.isMerged())
			{
				// 处理重叠关系
				long[] delIds = result.getDelItems();

				final ArrayList<Long> del = new ArrayList<Long>();
				Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(delIds);
				while (cursor.moveToNext())
				{
					final long id = (long) cursor.getInt(cursor.getColumnIndex("id"));
					final int type = cursor.getInt(cursor.getColumnIndex("notesType"));
					if (type == 2)
						continue;

					del.add(id);
				}

				if (result.getParagraphMarkType() != -1)
				{
					ParagraphIdeaBean pi = ParagraphIdeaDAO.getInstance().queryByNoteId(result.getParagraphMarkID());
					if (pi != null)
					{
						pi.chapterId = mCore.getHighlightParagraphChapterIndex() + 1;
						h.mIdea = pi;
					}
				}

				int len = del.size();
				for (int i = 0; i < len; i++)
				{
					DBAdapter.getInstance().deleteHighLight(del.get(i).longValue());
					if (mIdeaManager != null && mIdeaManager.get() != null)
					{
						BookHighLight tmpH = mIdeaManager.get().getNote(del.get(i).longValue());
						if (tmpH == null)
							continue;

						// Private and shared notes are both sent to uploadDel here.
						if (tmpH.isPrivate())
						{
						}

						mIdeaManager.get().uploadDel(tmpH, TextUtils.isEmpty(tmpH.remark), null);
						mIdeaManager.get().deleteNote(tmpH);
					}
				}

				h.positionS = result.getMarkPosS();
				h.positionE = result.getMarkPosE();
				h.summary = mCore.getHighlightContent((int) h.id, isRemark ? 1 : 0);
				h.style = System.currentTimeMillis();

				// 更新自己
				DBAdapter.getInstance().updateHighLight(h);

				if (mIdeaManager != null && mIdeaManager.get() != null)
				{
					if (!h.isPrivate())
						mIdeaManager.get().uploadAdd(h, TextUtils.isEmpty(h.remark), null);
				}
			}
		}

		// Stores the paragraph anchor for the final id, either the new one or the idea reused from
		// a merged highlight.
		ParagraphIdeaDAO.getInstance().insert(h.mIdea);

		return h;
	}

	@Override
	public void editBookHighlightRemark(NoteBean item, String remark)
	{
		if (item != null)
		{
			if (item instanceof BookHighLight && mCore != null)
			{
				BookHighLight curH = (BookHighLight) item;
				// The type from before the edit is kept because changing the remark can change
				// getType, and the engine needs both to re-tag the item.
				int oldType = curH.getType();
				item.remark = remark;
				// remarkSimpleFormat caches an emoticon-only rendering of the HTML remark and is
				// an empty string when there is no remark.
				item.remarkSimpleFormat = STR.isEmptyNull(item.remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(item.remark);
				DBAdapter.getInstance().updateHighLight(curH);
				mCore.editHighlightItem(item.id, oldType, curH.getType());
			}
			else
			{
				// Percent ideas are stamped with the edit time and stored through their own table;
				// highlights keep their style value.
				item.style = System.currentTimeMillis();
				item.remark = remark;
				item.remarkSimpleFormat = STR.isEmptyNull(item.remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(item.remark);
				PercentIdeaDAO.getInstance().update((PercentIdeaBean) item);
			}
		}
	}

	@Override
	public void editBookHighlightColor(BookHighLight h, int colorSrc)
	{
		// Only the database row changes; the engine's highlight items are not updated here.
		h.color = colorSrc;
		DBAdapter.getInstance().updateHighLight(h);
	}

	@Override
	public void editBookHighlightColor(BookHighLight h, int colorSrc, int notesType)
	{
		h.color = colorSrc;
		h.notesType = notesType;
		DBAdapter.getInstance().updateHighLight(h);
	}

	@Override
	public ArrayList<NoteBean> getLocalIdeas()
	{
		ArrayList<NoteBean> list = new ArrayList<NoteBean>();
		// 分段笔记 按照时间排序
		ArrayList<BookHighLight> paragraphIdeaList = DBAdapter.getInstance().queryHighLightsList(mBookItem.mBookID);
		if (paragraphIdeaList != null)
			list.addAll(paragraphIdeaList);
		ArrayList<PercentIdeaBean> percentIdeaList = PercentIdeaDAO.getInstance().queryList(mBookItem.mBookID);
		if (percentIdeaList != null)
			list.addAll(percentIdeaList);

		// Paragraph highlights and percent ideas are merged into one list ordered by CloudUtil's
		// date comparator.
		Collections.sort(list, CloudUtil.getComparatorHighLightDate());

		if (list.size() > 0)
		{
			for (NoteBean bean : list)
			{
				// Every note gets its display form built from the stored remark before the list is
				// returned.
				bean.remarkSimpleFormat = ZyEditorHelper.fromHtmlOnlyHandleEmot(bean.remark);
			}
		}
		return list;
	}
}
