/*
 * Builds three chapters of book 7 and walks a DownloadDataManager through select-all, buying,
 * enqueueing and clearing a task, checking the selected and to-buy counts and the overall checked
 * state after each step.
 */
package com.torbedor.iReader.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.batch.model.DownloadDataManager;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DownloadDataManagerTest {

    /**
     * All chapters belong to book 7, so that the DownloadTask and the clear call for book 7,
     * chapter 2 match them.
     */
    private static ChapterBean chapter(int id, int checkStatus, boolean asset) {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = 7;
        bean.mChapterId = id;
        bean.mCheckStatus = checkStatus;
        bean.mIsAsset = asset;
        return bean;
    }

    @Test
    public void selectAllSkipsQueuedChaptersAndCountsWhatMustBeBought() {
        List<ChapterBean> list = new ArrayList<>();
        list.add(chapter(1, 0, true));
        list.add(chapter(2, 0, false));
        list.add(chapter(3, 2, false));
        DownloadDataManager<ChapterBean> manager = new DownloadDataManager<>(list);
        assertArrayEquals(new int[]{0, 0}, manager.getHotFixSelectCount());

        manager.checkAll(DownloadDataManager.STATUS_ALL, true);
        // Chapter 3 keeps checkStatus 2 and is not selected, so chapters 1 and 2 are counted; of
        // these only chapter 2 is not an asset, which gives {2, 1}.
        assertArrayEquals(new int[]{2, 1}, manager.getHotFixSelectCount());
        assertEquals(2, list.get(2).mCheckStatus);
        assertEquals(DownloadDataManager.CHECKED_ALL, manager.getCheckedStatus(DownloadDataManager.STATUS_ALL));

        // Buying chapter 2 leaves nothing to buy; enqueueing it makes it unselectable.
        manager.updateAsset(Collections.singletonList(2));
        assertEquals(0, manager.getNeedBuyCount());
        manager.updateSelectionStatus(Collections.singletonList(new DownloadTask(7, "b", 2, "c", 26)), true);
        // With chapter 2 queued, only chapter 1 counts as selected, and nothing is left to buy.
        assertArrayEquals(new int[]{1, 0}, manager.getHotFixSelectCount());

        // Clearing the task makes it selectable again, unchecked.
        manager.updateSelectionStatus(7, 2);
        assertEquals(0, list.get(1).mCheckStatus);
        // Chapter 1 is still checked while chapter 2 is now unchecked, so the whole list is only
        // partly checked.
        assertEquals(DownloadDataManager.CHECKED_PART, manager.getCheckedStatus(DownloadDataManager.STATUS_ALL));
    }
}
