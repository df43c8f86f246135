/*
 * Caches other readers' ideas in server_idea. values and toBean map a ServerIdeaBean to a row and
 * back. The list queries pick either a chapter's percent ideas within a group-id range or one
 * paragraph's ideas by exact group id. The deletes clear the same kinds of slices, and lists come
 * newest first.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.idea.bean.ServerIdeaBean;

import java.util.ArrayList;

/**
 * Other readers' ideas (ServerIdeaBean) as last fetched from the idea server, kept in the idea
 * database by book, kind (percent or paragraph), chapter and group id.
 */
public class ServerIdeaDAO extends IdeaDAO<ServerIdeaBean> {
    private static final ServerIdeaDAO sInstance = new ServerIdeaDAO();

    private ServerIdeaDAO() {
        // Sorting by ctime desc puts the newest idea first in every list and makes an inherited
        // queryOne pick the newest match.
        super(IdeaDBAdapter.TABLE_SERVER_IDEA, "ctime desc");
    }

    public static ServerIdeaDAO getInstance() {
        return sInstance;
    }

    private static ContentValues values(ServerIdeaBean bean) {
        ContentValues v = new ContentValues();
        // The server's id goes into ideaid. The table's own id column is an autoincrement row id
        // that toBean never reads.
        v.put("ideaid", bean.id);
        v.put("bookid", bean.bookId);
        // isPercent is stored as 1 or 0, the same literals that the queries and deletes match
        // against.
        v.put("isPercent", bean.isPercent ? 1 : 0);
        v.put("chapterId", bean.chapterId);
        v.put("groupId", bean.groupId);
        v.put("content", bean.content);
        v.put("user_id", bean.user_id);
        v.put("nick_name", bean.nick_name);
        v.put("avatar", bean.avatar);
        v.put("uniquecheck", bean.uniqueCheck);
        v.put("ctime", bean.ctime);
        v.put("topic_id", bean.topic_id);
        v.put("circle_id", bean.circle_id);
        v.put("likeNum", bean.likeNum);
        v.put("isAuthor", bean.isAuthor ? 1 : 0);
        v.put("liked", bean.liked ? 1 : 0);
        v.put("is_vip", bean.is_vip ? 1 : 0);
        v.put("level", bean.level);
        return v;
    }

    @Override
    ServerIdeaBean toBean(Cursor c) {
        ServerIdeaBean bean = new ServerIdeaBean();
        bean.id = IdeaDBAdapter.getString(c, "ideaid");
        bean.bookId = IdeaDBAdapter.getInt(c, "bookid");
        bean.isPercent = IdeaDBAdapter.getInt(c, "isPercent") != 0;
        bean.chapterId = IdeaDBAdapter.getInt(c, "chapterId");
        bean.groupId = IdeaDBAdapter.getDouble(c, "groupId");
        bean.content = IdeaDBAdapter.getString(c, "content");
        bean.user_id = IdeaDBAdapter.getString(c, "user_id");
        bean.nick_name = IdeaDBAdapter.getString(c, "nick_name");
        bean.avatar = IdeaDBAdapter.getString(c, "avatar");
        bean.uniqueCheck = IdeaDBAdapter.getString(c, "uniquecheck");
        bean.ctime = IdeaDBAdapter.getLong(c, "ctime");
        bean.topic_id = IdeaDBAdapter.getString(c, "topic_id");
        bean.circle_id = IdeaDBAdapter.getString(c, "circle_id");
        bean.likeNum = IdeaDBAdapter.getInt(c, "likeNum");
        bean.isAuthor = IdeaDBAdapter.getInt(c, "isAuthor") != 0;
        bean.liked = IdeaDBAdapter.getInt(c, "liked") != 0;
        bean.is_vip = IdeaDBAdapter.getInt(c, "is_vip") != 0;
        bean.level = IdeaDBAdapter.getInt(c, "level");
        return bean;
    }

    public void insert(ArrayList<ServerIdeaBean> list) {
        // Each bean becomes a new row. The table has no unique column besides its row id, and
        // nothing here checks whether an idea is already stored.
        if (list == null)
            return;
        for (ServerIdeaBean bean : list) {
            db().insert(mTable, null, values(bean));
        }
    }

    /** Drops the stored ideas of the given chapters of a book. */
    public void delete(int bookId, boolean isPercent, ArrayList<Integer> chapters) {
        if (chapters == null)
            return;
        // Runs one delete per chapter id. A null list does nothing, and an empty list deletes
        // nothing.
        for (Integer chapterId : chapters) {
            db().delete(mTable, "bookid=? and isPercent=? and chapterId=?",
                    new String[]{String.valueOf(bookId), isPercent ? "1" : "0", String.valueOf(chapterId)});
        }
    }

    /** Drops the stored ideas of a chapter whose group id is in (start, end]. */
    public void delete(int bookId, boolean isPercent, int chapterId, double start, double end) {
        // The range is open at start and closed at end, as in queryPercentList. The same start and
        // end therefore clear exactly the rows that query returns.
        db().delete(mTable, "bookid=? and isPercent=? and chapterId=? and groupId>? and groupId<=?",
                new String[]{String.valueOf(bookId), isPercent ? "1" : "0", String.valueOf(chapterId), String.valueOf(start), String.valueOf(end)});
    }

    /** Percent ideas of a chapter whose key is in (start, end]. */
    public ArrayList<ServerIdeaBean> queryPercentList(int bookId, int chapterId, double start, double end) {
        // Bounds go in through String.valueOf, so start 0.25 and end 0.5 become "0.25" and "0.5".
        // The real column makes SQLite compare them as numbers, so an idea at 0.25 is left out and
        // one at 0.5 is kept.
        return queryWhere("bookid=? and isPercent=1 and chapterId=? and groupId>? and groupId<=?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId), String.valueOf(start), String.valueOf(end)});
    }

    /** Paragraph ideas of one paragraph of a chapter. */
    public ArrayList<ServerIdeaBean> queryParagraphList(int bookId, int chapterId, double paragraphId) {
        // Ideas are matched by equality on groupId. For example, paragraph 3 is passed as "3.0"
        // and matches a row stored with groupId 3.
        return queryWhere("bookid=? and isPercent=0 and chapterId=? and groupId=?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterId), String.valueOf(paragraphId)});
    }
}
