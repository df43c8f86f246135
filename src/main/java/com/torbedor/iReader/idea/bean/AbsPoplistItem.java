package com.torbedor.iReader.idea.bean;

import android.text.Spanned;

/**
 * An entry of the idea pop list: one of the reader's own ideas (NoteBean) or another reader's idea
 * from the server (ServerIdeaBean). The list sorts by getIdeaTime(), newest first, and merges the
 * two kinds by getUnique(); the social fields come from the server.
 */
public abstract class AbsPoplistItem {
    /** The remark or content as shown, formatted from its html. */
    public Spanned remarkFormat;
    public String topic_id;
    public String circle_id;
    public int likeNum;
    public boolean isAuthor;
    public boolean liked;
    public boolean is_vip;
    public int level;

    /** The time of the idea, in milliseconds. */
    public abstract long getIdeaTime();

    /** The key that ties a local idea to its server copy. */
    public abstract String getUnique();

    public abstract String getUserId();

    public abstract String getCycleId();
}
