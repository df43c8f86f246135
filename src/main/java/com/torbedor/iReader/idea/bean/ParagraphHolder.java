package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

import java.util.ArrayList;

/**
 * The local highlights with ideas anchored at one paragraph of a chapter.
 */
public class ParagraphHolder {
    private ArrayList<BookHighLight> mList = new ArrayList<>();

    public void add(BookHighLight highLight) {
        remove(highLight.id);
        mList.add(highLight);
    }

    public BookHighLight remove(long id) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).id == id) {
                return mList.remove(i);
            }
        }
        return null;
    }

    public BookHighLight get(long id) {
        for (BookHighLight highLight : mList) {
            if (highLight.id == id) {
                return highLight;
            }
        }
        return null;
    }

    /** A copy of the highlights of the paragraph. */
    public ArrayList<BookHighLight> getList() {
        return new ArrayList<>(mList);
    }

    public int getSize() {
        return mList.size();
    }

    /** The remarks of the paragraph joined by line breaks, or null when none has one. */
    public String getMergerRemark() {
        StringBuilder sb = new StringBuilder();
        for (BookHighLight highLight : mList) {
            if (TextUtils.isEmpty(highLight.remark)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(highLight.remark);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** The notes type of the newest idea of the paragraph, 0 when empty. */
    public int getIdeasType() {
        BookHighLight last = null;
        for (BookHighLight highLight : mList) {
            if (last == null || highLight.getIdeaTime() >= last.getIdeaTime()) {
                last = highLight;
            }
        }
        return last == null ? 0 : last.notesType;
    }
}
