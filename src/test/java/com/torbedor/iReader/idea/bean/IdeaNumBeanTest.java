/*
 * Checks how a server reply for a chapter replaces the idea counts changed locally for it.
 */
package com.torbedor.iReader.idea.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdeaNumBeanTest {
    @Test
    public void serverCountsReplaceLocalChangesOfLoadedChapters() {
        IdeaNumBean bean = new IdeaNumBean();
        // Two adds and one remove on chapter 3, paragraph 12 leave a local count of 1. It is kept
        // in the dynamic map under the key 12.0.
        bean.changeNumByLocal(3, 12, true);
        bean.changeNumByLocal(3, 12, true);
        bean.changeNumByLocal(3, 12, false);
        assertEquals(1, (int) bean.getDynamicNumMap().get(3).get(12d));
        assertFalse(bean.isLoadedNumFromServer(3));

        IdeaNumBean reply = new IdeaNumBean();
        reply.addLoadedChapter(3);
        reply.putNum(3, 12, 5);
        // Merging a reply that marks chapter 3 as loaded sets its server count to 5 and drops that
        // chapter's local changes.
        bean.addAll(reply);
        assertTrue(bean.isLoadedNumFromServer(3));
        assertEquals(5, (int) bean.getNumMap().get(3).get(12d));
        assertNull(bean.getDynamicNumMap().get(3));
    }
}
