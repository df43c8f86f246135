package com.torbedor.iReader.idea.bean;

/**
 * Another reader's idea on a place of the book, as the idea server lists it: the author (user_id),
 * the html content, the key of the idea (uniqueCheck) and its time, in milliseconds.
 */
public class ServerIdeaBean extends AbsPoplistItem {
    public String id;
    public String content;
    public String user_id;
    public String nick_name;
    public String avatar;
    public String uniqueCheck;
    public long ctime;
    /** Where the idea sits, as the count and list replies give it (kept in the server idea table). */
    public int bookId;
    public boolean isPercent;
    public int chapterId;
    public double groupId;

    @Override
    public long getIdeaTime() {
        return ctime;
    }

    @Override
    public String getUnique() {
        return uniqueCheck;
    }

    @Override
    public String getUserId() {
        return user_id;
    }

    @Override
    public String getCycleId() {
        return circle_id;
    }
}
