/*
 * Fronts the reader's idea features for one book, holding a paragraph fetcher and a percent
 * fetcher, a local note group for each plus an old paragraph group, an uploader and a cacher.
 * Local edits go to the groups and to two delete sets that the fetchers share, so their server
 * lists hide notes removed here. Public notes with a non-empty remark also shift the fetchers'
 * counts through updateNum. exit caches counts, cancels pending requests and nulls every instance
 * field, so it must be the last call.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.AbsPoplistItem;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.OldParagraphGroup;
import com.torbedor.iReader.idea.bean.ParagraphGroup;
import com.torbedor.iReader.idea.bean.ParagraphHolder;
import com.torbedor.iReader.idea.bean.PercentGroup;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.TreeSet;

public class IdeaManager
{

    private static final String TAG = "IdeaManager";
    private PercentIdeaFetcher mPercentFetcher;
    private ParagraphIdeaFetcher mParagraphFetcher;
    private BookItem mBookItem;
    private IdeaUploader mUploader;

    private ParagraphGroup mParagraphGroup;
    private PercentGroup mPercentGroup;
    private OldParagraphGroup mOldParagraphGroup;

    private IdeaCacher mCacher;

    /**
     * The delete sets are field initializers, which run before this body, so the fetchers get the
     * live sets even though they are declared further down.
     */
    public IdeaManager(BookItem bookItem)
    {
        super();
        mBookItem = bookItem;
        mUploader = new IdeaUploader(bookItem);

        mParagraphGroup = new ParagraphGroup(bookItem);
        mPercentGroup = new PercentGroup(bookItem);
        mOldParagraphGroup = new OldParagraphGroup(bookItem);

        mPercentFetcher = new PercentIdeaFetcher(bookItem, mDeletePercentNoteSet);
        mPercentFetcher.setPercentGroup(mPercentGroup);
        mParagraphFetcher = new ParagraphIdeaFetcher(bookItem, mDeleteNoteSet);
        mParagraphFetcher.setParagraphGroup(mParagraphGroup);
        mCacher = new IdeaCacher(mBookItem);

    }

    /**
     * With isFromLoacl true the count is left alone. A BookHighLight is always added to the
     * paragraph group but only uploaded when it carries an idea with a non-zero chapter id; other
     * notes are uploaded directly.
     */
    public void uploadAdd(NoteBean local, boolean isFromLoacl, IdeaUploader.UploaderListener uploaderListener)
    {
        if (local == null)
            return;
        if (!isFromLoacl && !local.isPrivate() && !TextUtils.isEmpty(local.remark))
        {
            updateNum(local, true);
        }
        if (local instanceof BookHighLight)
        {
            addNote((BookHighLight) local);
            if (((BookHighLight) local).mIdea == null || ((BookHighLight) local).mIdea.chapterId == 0)
            {
                return;
            }
        }
        mUploader.upload(local, uploaderListener);
    }

    public void uploadDel(NoteBean local, boolean isFromLoacl, IdeaUploader.UploaderListener uploaderListener)
    {
        LOG.I(TAG, "uploadDel " + (local == null ? null : local.getRemark()));
        if (local == null)
            return;
        // As in uploadAdd, privacy is checked before decrementing.
        if (!isFromLoacl && !local.isPrivate() && !TextUtils.isEmpty(local.remark))
        {
            updateNum(local, false);
        }

        // Group and delete-set bookkeeping for the note is done separately through deleteNote.
        mUploader.delete(local, uploaderListener);
    }

    /**
     * Uniques of deleted paragraph and percent notes, shared with the matching fetcher's
     * filterDeleted; addNote takes a paragraph unique out again.
     */
    private TreeSet<String> mDeleteNoteSet = new TreeSet<String>();
    private TreeSet<String> mDeletePercentNoteSet = new TreeSet<String>();

    public void loadNumAndContent(int chapter,final OnIdeaNumLoadedListener listener)
    {
    }

    public void loadParagraphIdeaList(int chapterId, double doubleId, BookHighLight id, int listNum, int chapterSize, String ideaUuid, OnIdeaListLoadedListener listener)
    {
        mParagraphFetcher.loadList(chapterId, doubleId, id, listNum, chapterSize, ideaUuid, listener);
    }

    public void loadPercentIdeaList(int chapterId, double start, double end, int listNum, int chapterSize, String ideaUuid, OnIdeaListLoadedListener listener)
    {
        // end goes into the fetcher's doubleId slot and start into its id slot; getPercentIdeaNum
        // and getPercentIdeaList use the same order.
        mPercentFetcher.loadList(chapterId, end, start, listNum, chapterSize, ideaUuid, listener);
    }

    public int getParagraphIdeaNum(int chapterId, double doubleId, BookHighLight id)
    {

        // Returns 0 after exit, when the fetcher is null.
        return mParagraphFetcher == null ? 0 : mParagraphFetcher.getNum(chapterId, doubleId, id);
    }

    public int getPercentIdeaNum(int chapterId, double start, double end)
    {
        return mPercentFetcher == null ? 0 : mPercentFetcher.getNum(chapterId, end, start);
    }

    /**
     * 后台线程，不要在ui线程调用
     */
    public ArrayList<AbsPoplistItem> getParagraphIdeaList(int chapterId, double doubleId, BookHighLight id)
    {
        // Merges local and server ideas through IdeaFetcher.getList.
        return mParagraphFetcher.getList(chapterId, doubleId, id);
    }

    public ArrayList<AbsPoplistItem> getPercentIdeaList(int chapterId, double start, double end)
    {
        return mPercentFetcher.getList(chapterId, end, start);
    }

    public boolean isExistsParagraphIdea(int chapterId, int paraId)
    {
        // False after exit, or when the paragraph has no holder or an empty one.
        ParagraphHolder holder = mParagraphGroup == null ? null : mParagraphGroup.getHolder(chapterId, paraId);
        return holder != null && holder.getSize() > 0;
    }

    /**
     * Routes the change to the percent or the paragraph count bean; percent notes pass their group
     * id cast to int.
     */
    public void updateNum(NoteBean local, boolean isAdd)
    {
        if (local == null)
            return;
        boolean isPercent = local.isPercent();
        if (isPercent)
            mPercentFetcher.getNumBean().changeNumByLocal(local.getChapterId(), (int) local.getGroupId(), isAdd);
        else
            mParagraphFetcher.getNumBean().changeNumByLocal(local.getChapterId(), local.getGroupId(), isAdd);
    }

    public BookHighLight getOldNote(long bookHighlightID)
    {
        // Uses remove on the old group rather than a lookup; null after exit.
        return mOldParagraphGroup == null ? null : mOldParagraphGroup.remove(bookHighlightID);
    }

    public void addPercengNote(PercentIdeaBean idea)
    {
        mPercentGroup.add(idea);
    }

    public void deletePercengNote(PercentIdeaBean idea)
    {
        mPercentGroup.delete(idea);
    }

    public void updatePercnetNote(PercentIdeaBean idea, int flagType)
    {
        mPercentGroup.update(idea, flagType);
    }

    /**
     * A missing unique is generated first because the delete set is keyed by it; removing it from
     * the set lets the fetcher show the server copy again.
     */
    public void addNote(BookHighLight highLight)
    {
        if (highLight == null)
            return;
        if (TextUtils.isEmpty(highLight.unique))
        {
            highLight.unique = highLight.generateHighLightUniqueId();
        }
        mParagraphGroup.add(highLight);
        mDeleteNoteSet.remove(highLight.unique);
    }

    public void updateNote(BookHighLight highLight)
    {
        addNote(highLight);
    }

    public void onHighLightChanged(BookHighLight highLight)
    {
        updateNote(highLight);
    }

    public void deleteNote(BookHighLight highLight)
    {
        // Recording the unique makes filterDeleted drop the user's server copy of this note.
        mParagraphGroup.delete(highLight);
        mDeleteNoteSet.add(highLight.unique);
    }

    /**
     * Empties both groups, records each unique in the paragraph or percent delete set by the
     * note's type, and lowers the counts for each public note with a remark.
     */
    public void clearNote(ArrayList<NoteBean> list)
    {
        mParagraphGroup.clear();
        mPercentGroup.clear();
        for (int i = 0; i < list.size(); i++)
        {
            NoteBean localIdeaBean = list.get(i);
            if (localIdeaBean instanceof BookHighLight)
                mDeleteNoteSet.add(localIdeaBean.unique);
            else
                mDeletePercentNoteSet.add(localIdeaBean.unique);
            if (!localIdeaBean.isPrivate() && !TextUtils.isEmpty(localIdeaBean.remark))
                updateNum(localIdeaBean, false);
        }
    }

    public BookHighLight getNote(long id)
    {
        return (mParagraphGroup == null ? null : mParagraphGroup.get(id));
    }

    public BookHighLight getHighLight(long id)
    {
        return getNote(id);
    }

    public void cancelLoadList(boolean isPercent)
    {
        if (isPercent)
            mPercentFetcher.cancelLoadList();
        else
            mParagraphFetcher.cancelLoadList();
    }

    /**
     * Both count beans go to the cacher with the same listener; the boolean marks percent (true)
     * or paragraph (false).
     */
    public void cacheData(int curChapterId,OnIdeaNumLoadedListener listener)
    {
        mCacher.cache(mPercentFetcher.getNumBean(), curChapterId, true, listener);
        mCacher.cache(mParagraphFetcher.getNumBean(), curChapterId, false, listener);
    }

    public void release(int curChapterId)
    {
        exit(curChapterId);
    }

    /**
     * CACHE_ALL takes the place of a chapter id so everything is cached before teardown; after the
     * fields are nulled only the getters that test for null still return defaults.
     */
    public void exit(int curChapterId)
    {
        cacheData(IdeaCacher.CACHE_ALL,null);
        mCacher.exit(curChapterId);
        mPercentFetcher.exit();
        mParagraphFetcher.exit();
        mBookItem = null;
        mUploader = null;
        mPercentFetcher = null;
        mParagraphFetcher = null;
        mParagraphGroup = null;
        mOldParagraphGroup = null;
        mPercentGroup = null;
        mDeleteNoteSet = null;
        mDeletePercentNoteSet = null;
        mCacher = null;
    }

    /**
     * Re-initialises the three note groups; not for use after exit, when they are null.
     */
    public void refreshNote(){
        mParagraphGroup.init();
        mPercentGroup.init();
        mOldParagraphGroup.init();
    }

    /**
     * Null when there is no holder at this chapter and start position.
     */
    public String getParagraphMergeRemark(int mChapIndex, double mStart)
    {
        ParagraphHolder holder = mParagraphGroup.getHolder(mChapIndex, mStart);
        return holder == null ? null : holder.getMergerRemark();
    }

    /**
     * 0 when there is no holder at this chapter and start position.
     */
    public int getParagraphIdeaType(int mChapIndex, double mStart)
    {
        ParagraphHolder holder = mParagraphGroup.getHolder(mChapIndex, mStart);
        return holder == null ? 0 : holder.getIdeasType();
    }


    /**
     * IdeaFetcher calls this with isRemote true and the chapters just loaded, or null when the
     * response had no body.
     */
    public interface OnIdeaNumLoadedListener
    {
        void onNumLoaded(boolean isRemote, ArrayList<Integer> chapters);
    }

    /**
     * Lets one listener take count loads as list changes: onNumLoaded passes isRemote as hasIdea
     * and the chapters as range.
     */
    public interface OnIdeaChangedListener extends OnIdeaNumLoadedListener
    {
        void onIdeaListChanged(boolean hasIdea, ArrayList<Integer> range);

        default void onNumLoaded(boolean isRemote, ArrayList<Integer> chapters)
        {
            onIdeaListChanged(isRemote, chapters);
        }
    }

    public interface OnIdeaListLoadedListener
    {
        void onIdeasLoaded(boolean success, ArrayList<AbsPoplistItem> list, int listNum, int chapterSize,  boolean hasMore);
    }
}
