package com.torbedor.iReader.ui.window;

import android.content.Context;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookNoteView;
import com.torbedor.iReader.ui.view.LineNoteMenuLayout;

import java.util.ArrayList;

import app.reader.list.DualItemCallback;

/**
 * 阅读页的划线与笔记列表窗口 (窗口 id 900000008)。sHighLightId 为打开时要定位的划线, -1 为无。
 */
public class WindowLineNote extends AbsWindow {

    public static final int WINDOW_ID = 900000008;

    /** 打开时要滚动到并选中的划线 id; 列表定位后复位为 -1 */
    public static long sHighLightId = -1;

    /** 列表中删除一条划线或笔记 */
    public interface OnClickListenerNote {
        void onClickDeleterNote(NoteBean bean, boolean isNote);
    }

    private core mCore;
    private BookManager mBook;
    private RenderConfig mRenderConfig;
    private int mParentWidth;
    private int mParentHeight;
    private IdeaManager mIdeaManager;
    private BaseFragment mFragment;
    private DualItemCallback mItemClick;
    private LineNoteMenuLayout mNoteLayout;

    public WindowLineNote(Context context, core layoutCore, BookManager book, RenderConfig renderConfig,
                          int parentWidth, int parentHeight) {
        super(context);
        mCore = layoutCore;
        mBook = book;
        mRenderConfig = renderConfig;
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
    }

    public void setIdeaManager(IdeaManager ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void setListenerItemClick(DualItemCallback listener) {
        mItemClick = listener;
    }

    /** 读出本书的划线与笔记, 填好列表后显示窗口 */
    public void tryLoad(IWindowControl control) {
        ArrayList<NoteBean> notes = mBook == null ? null : mBook.getAllNotes();
        mNoteLayout = new BookNoteView(mContext, mBook, mRenderConfig);
        mNoteLayout.setNoteCallback(mIdeaManager);
        mNoteLayout.setFragment(mFragment);
        mNoteLayout.setListener(mItemClick);
        mNoteLayout.setWindowControl(control);
        mNoteLayout.setNotes(notes);
        int count = NoteBean.getItemCount(notes);
        mNoteLayout.onNoteCountChanged(count);
        mNoteLayout.hideExportButton(count, null);
        control.show(WINDOW_ID, this);
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        if (mNoteLayout == null) {
            return;
        }
        // The list takes the lower two thirds of the reading view when its size is known.
        addButtom(mNoteLayout);
        if (mParentHeight > 0) {
            mNoteLayout.getLayoutParams().height = mParentHeight * 2 / 3;
        }
    }

    /** 在编辑页改好笔记后回到列表 */
    public void updateNoteFinish(String id, String content) {
        if (mNoteLayout != null) {
            mNoteLayout.updateNoteText(id, content);
        }
    }
}
