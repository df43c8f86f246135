/*
 * Abstract panel that lists a book's highlights and notes in a RecyclerView and handles per-item
 * actions. setNotes sorts the input, passes it through NoteBean.addTitle, appends it to the
 * backing list given to the adapter, and scrolls to the note in WindowLineNote.sHighLightId. Item
 * clicks go to a NoteAdapterListener built with this layout; dispatchFirstAction, showSiteMenu,
 * confirmDelete and startEditNote are the package-level entry points. Deleting runs confirmDelete,
 * whose dialog holds a NoteDeleteConfirm, then deleteNoteConfirmed. That call syncs the removal,
 * removes the highlight from the book, updates the list and count, and notifies the note listener.
 * Subclasses supply the popup menu items and react to count changes.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.EventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.iReader.ui.window.WindowListSite;
import com.torbedor.read.iReader.plugin.R;

import app.reader.list.DualItemCallback;
import app.reader.listener.RangeItemClickListener;
import app.reader.notes.BookNoteHolder;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class LineNoteMenuLayout extends RelativeLayout {

    /**
     * Created during field initialisation, so it already exists when initViews, called from the
     * constructor, registers it with the adapter.
     */
    private RangeItemClickListener<NoteBean> adapterListener = new NoteAdapterListener(this);

    public BookManager                       bookRead;
    public RenderConfig renderConfig;

    public View            contentView;
    public TextView        titleView;
    public TextView        rightTitleView;
    public EmptyViewGroup  emptyView;
    public RecyclerView    recyclerView;
    public NoteListAdapter<NoteBean> adapter;
    /** 阅读字体色与背景色 **/
    public int             fontColor;
    public int             bgColor;
    public DualItemCallback                listener;
    public IWindowControl windowControl;
    /**
     * Backing list passed to the adapter; setNotes appends to it, so repeated calls accumulate
     * rows.
     */
    private List<NoteBean> notes;
    private BaseFragment fragment;
    private IdeaManager noteCallback;
    /**
     * Set by editNote; updateNoteText applies the edited remark to it and does nothing while it is
     * null.
     */
    private NoteBean selectedNote;
    private WindowLineNote.OnClickListenerNote noteClickListener;
    private ArrayList<NoteBean> notesList;

    /**
     * Static route into the private editNote for other classes in this package.
     */
    static void startEditNote(LineNoteMenuLayout layout, Object obj) {
        layout.editNote(obj);
    }

    /**
     * renderConfig may be null; it is assigned before initViews, which then falls back to 0 for
     * both colours.
     */
    public LineNoteMenuLayout(Context context, BookManager bookRead, RenderConfig config) {
        super(context);
        this.bookRead = bookRead;
        this.renderConfig = config;
        initViews(context);
    }

    /**
     * 初始化
     */
    private void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this panel as root attaches the layout to it and returns the panel
        // itself.
        contentView = mInflater.inflate(R.layout.layout_read_line_note, this);


        fontColor = (renderConfig == null) ? 0 : renderConfig.getFontColor();
        bgColor = (renderConfig == null) ? 0 : renderConfig.getBgColor();

        titleView = (TextView) findViewById(R.id.menu_title_tv);
        rightTitleView = (TextView) findViewById(R.id.menu_right_tv);
        emptyView = (EmptyViewGroup) contentView.findViewById(R.id.empty_and_loading_view);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.content_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter starts with no data; setNotes supplies it.
        adapter = new NoteListAdapter<>(getContext(), null);
        adapter.setItemClickListener(adapterListener);
        recyclerView.setAdapter(adapter);
        notes = new LinkedList<>();
    }

    /**
     * 重写
     */
    public abstract ArrayList<MenuItem> createMenuItems();

    /**
     * 显示笔记
     *
     * @param list
     */
    public void setNotes(final List<NoteBean> list) {
        // Sorts the caller's list in place by NoteBean's natural order; null or empty input skips
        // the sort.
        int size = (list != null ? list.size() : 0);
        if (size > 0) {
            Collections.sort(list);

        }
        List<NoteBean> notes = NoteBean.addTitle(list);
        this.notes.addAll(notes);
        // The empty check uses the accumulated list, so an empty call after a filled one still
        // shows the earlier rows.
        if (this.notes.isEmpty()) {
            onEmpty();
        } else {
            emptyView.setState(0, "");
            adapter.setData(this.notes);
            adapter.notifyDataSetChanged();
        }
        // With a pending highlight id, scrollToPositionWithOffset with offset 0 puts that note's
        // row at the top edge.
        if (WindowLineNote.sHighLightId != -1) {
            int index = indexOfNote(WindowLineNote.sHighLightId, notes);
            if (index != -1) {
                recyclerView.scrollToPosition(index);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            }
        }
        // The reported count comes from NoteBean.getItemCount over the adapter data, not from the
        // adapter's row count.
        int count = NoteBean.getItemCount(adapter.getData());
        onNoteCountChanged(count);
    }

    /**
     * 隐藏导出按钮
     *
     * @param count
     * @param listener
     */
    public void hideExportButton(int count, WindowLineNote.OnClickListenerNote listener) {
        // Hides the export label and stores the listener that deleteNoteConfirmed notifies after
        // each deletion.
        rightTitleView.setVisibility(View.GONE);
        noteClickListener = listener;
    }

    /**
     * Called from setNotes and deleteNoteConfirmed with the NoteBean.getItemCount result.
     */
    abstract public void onNoteCountChanged(int count);

    /**
     * 列表为空时调用
     */
    public void onEmpty() {

    }

    /**
     * 点击第一个事件
     */
    final void dispatchFirstAction(NoteBean bean, int pos) {
        // Hands the note, the adapter and the position to the DualItemCallback; ignored while no
        // callback is set.
        if (listener != null) {
            listener.onFirstAction(bean, adapter, pos);
        }
    }

    /**
     * 从列表中移除条目
     */
    public void deleteNote(NoteBean bean, int pos) {
        // Removes the entry by position through NoteBean.remove and does not notify the adapter;
        // deleteNoteConfirmed calls notifyDataSetChanged right after.
        NoteBean.remove(adapter.getData(), pos);
        if (adapter.getItemCount() <= 0) {
            onEmpty();
        }
    }

    /**
     * 请求更新
     */
    public void refreshList() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setWindowControl(IWindowControl windowControl) {
        this.windowControl = windowControl;
    }


    /**
     * 对外暴露的点击切换效果的接口
     *
     * @param listener
     */
    public void setListener(DualItemCallback listener) {
        this.listener = listener;
    }

    /**
     * 展示出item会功能的popmenu
     *
     * @param bean
     * @param pos
     */
    final void showSiteMenu(NoteBean bean, int pos, int rightDistance, int position) {
        // Builds a fresh popup on each call, with items from createMenuItems.
        WindowListSite windowListSite = new WindowListSite(APP.getAppContext());
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
        // The incoming y is reduced by the menu header height before it is used as the top margin;
        // 500 with a 48 px header gives 452.
        position = position - headerHeight;
        windowListSite.setWidth(-2);
        windowListSite.setTopMargin(position);
        windowListSite.setRightMargin(rightDistance);
        windowListSite.setItems(createMenuItems());
        windowListSite.setItemHeight(Util.dipToPixel(36));
        windowListSite.setTextSize(12);
        windowListSite.setNightBgColor(ContextCompat.getColor(getContext(), R.color.nightPopBg));
        windowListSite.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        windowListSite.setBackgroundBody(R.drawable.shape_dark_round_bg);
        // The listener gets the popup, the note and its position, so a chosen item acts on that
        // note.
        windowListSite.setListenerSite(new NoteSiteListener(this, windowListSite, bean, pos));
        // Without a window control the popup is built but never shown; the highlight is still
        // cleared below.
        if (windowControl != null) {
            windowControl.show(900000001, windowListSite);
        }
        // 取消高亮条目
        if (WindowLineNote.sHighLightId != -1) {
            int index = indexOfNote(WindowLineNote.sHighLightId, adapter.getData());
            if (index != -1) {
                // findViewHolderForAdapterPosition gives null for rows not currently laid out,
                // hence the null check.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                if (holder != null && holder instanceof BookNoteHolder) {
                    BookNoteHolder item = (BookNoteHolder) holder;
                    item.hideHighlight();
                }
            }
            // Resetting the id stops later setNotes calls from scrolling to that note again.
            WindowLineNote.sHighLightId = -1;
        }
    }

    /**
     * 确认删除
     *
     * @param bean
     * @param pos
     */
    final void confirmDelete(final NoteBean bean, final int pos) {
        // Reported before the dialog, so it records requests, not confirmed deletions; with no
        // fragment an empty page url is used.
        EventReporter.report(fragment == null ? "" : fragment.getEventPageUrl(), getBookId(),
                "a_del", "删除");
        // Nothing is deleted here: the NoteDeleteConfirm gets the note and position, and the
        // second handler is null.
        APP.showDialog(APP.getString(R.string.tips_confirm_delete_note), R.array.alert_btn_delete,
                new NoteDeleteConfirm(this, bean, pos),
                null);
    }

    /**
     * 删除划线
     */
    final void deleteNoteConfirmed(final NoteBean bean, int pos) {
        final String msgTips;
        // Order: sync the deletion, remove the highlight from the book, drop the row and refresh,
        // then update the count, notify the listener and show the toast.
        syncDeletion(bean);
        // 删除
        bookRead.removeHighlight(bean);

        // 更新列表
        deleteNote(bean, pos);
        adapter.notifyDataSetChanged();

        APP.sendEmptyMessage(300);
        // The toast text depends on isNote: the annotation message for notes, the underline
        // message otherwise.
        msgTips = bean.isNote() ? getResources().getString(R.string.tips_delete_annotate_done) : getResources().getString(R.string.tips_delete_line_done);

        // 个数刷新
        int count = NoteBean.getItemCount(adapter.getData());
        onNoteCountChanged(count);
        if (noteClickListener != null) {
            noteClickListener.onClickDeleterNote(bean, bean.isNote());
        }
        APP.showToast(msgTips);
    }

    /**
     * 更新划线个数
     *
     * @param count
     */
    public void updateExportCount(int count) {
        // Zero or less hides the label; otherwise it shows tips_export_note with the count.
        if (count > 0) {
            rightTitleView.setVisibility(View.VISIBLE);
            rightTitleView.setText(getResources().getString(R.string.tips_export_note, count));
        } else {
            rightTitleView.setVisibility(View.GONE);
        }
    }

    private void syncDeletion(final NoteBean bean) {
        String bid = BookIdeaKeys.getBookKey(bookRead.getBookItem());
        // Without a book key there is nothing to sync, so no request is made.
        if (StringUtil.isEmpty(bid)) {
            return;
        }
        final String unique = bean.unique;

        ArrayList<String> ids = new ArrayList<>();
        ids.add(unique);
        // The request carries a one-element list holding the note's unique key.
        BookMarkSyncManager.getInstance().sync(2, bid, ids);
    }

    /**
     * 跳转到书摘编辑
     */
    private void editNote(Object obj) {
        // obj must be a NoteBean or null. Null clears selectedNote and returns before any jump or
        // report.
        selectedNote = (NoteBean) obj;
        if (selectedNote == null) {
            return;
        }
        String content = selectedNote.summary;
        // With the language flag set, a non-empty summary goes through core.convertStrFanJian
        // before being passed on.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(content)) {//如果是繁体
            content = core.convertStrFanJian(content, 1);
        }
        // Sends the note id as a string, its current remark and the summary, converted if the flag
        // was set.
        PluginRely.jumpPublisherAnnotation(String.valueOf(selectedNote.id), selectedNote.getRemark()
                , content, 8465, true);
        EventReporter.report(fragment == null ? "" : fragment.getEventPageUrl(), getBookId(),
                "a_edit", "编辑");

    }

    /**
     * 修改书签后更新相应数据
     *
     * @param note
     * @param content
     */
    public void updateNoteText(String note, String content) {
        if (this.selectedNote == null) {
            return;
        }
        // The new remark is the content argument, written through bookRead.updateRemark.
        bookRead.updateRemark(selectedNote, content);
        adapter.notifyDataSetChanged();
        // Without a callback the list is refreshed, but no highlight change or message is sent.
        if (noteCallback == null) {
            return;
        }
        // Only BookHighLight notes are reported to the callback; the message goes out for any note
        // once a callback is set.
        if (selectedNote instanceof BookHighLight) {
            noteCallback.onHighLightChanged((BookHighLight) selectedNote);
        }
        APP.sendEmptyMessage(300);
    }

    public void setNoteCallback(IdeaManager noteCallback) {
        this.noteCallback = noteCallback;
    }

    /**
     * 查找划线在listnote中的index
     *
     * @param noteId
     * @return
     */
    public int indexOfNote(long noteId,
                           List<NoteBean> notes) {
        // -1 means no highlight, so it never matches.
        if (noteId == -1) {
            return -1;
        }
        // A null list counts as empty and null entries are skipped. The first match wins: id 7 in
        // notes with ids 3, 5, 7 gives 2.
        int size = (notes != null ? notes.size() : 0);
        for (int i = 0; i < size; i++) {
            NoteBean bean = notes.get(i);
            if (bean != null && bean.id == noteId) {
                return i;
            }
        }
        return -1;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public String getBookId(){
        // Falls back to "0" without a book or book item, so reports always get an id string.
        if (bookRead == null || bookRead.getBookItem() == null) {
            return "0";
        }
        return String.valueOf(bookRead.getBookItem().mBookID);
    }
}
