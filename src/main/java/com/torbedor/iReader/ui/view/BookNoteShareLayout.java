/*
 * Builds the picture used to share a book note: a scroll view filled from an inflated layout with
 * nickname, date, chapter, note text, an optional quotation and an author-and-title line. The
 * constructors run initViews, which sets the background, inflates the layout, caches its text
 * views and gives the quotation view a gradient, so bindNoteData can fill them later from a
 * NoteBean.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.StretchTextView;
import com.torbedor.read.iReader.plugin.R;

/**
 * view布局，用来绘制 书籍笔记分享图片；昵称/时间/章节/笔记/作者书名
 */

public class BookNoteShareLayout extends ScrollView {

    private TextView                nicknameView;
    private TextView                timeView;
    private TextView                chapterView;
    private TextView                contentView;
    private StretchTextView         quotationView;
    private TextView                authorView;

    public BookNoteShareLayout(Context context) {
        this(context, null);
    }

    public BookNoteShareLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_share_bg));
        LayoutInflater.from(context).inflate(R.layout.share_layout_annotate, this);
        nicknameView = (TextView) findViewById(R.id.nickname_tv);
        timeView = (TextView) findViewById(R.id.time_tv);
        chapterView = (TextView) findViewById(R.id.chaptername_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        quotationView = (StretchTextView) findViewById(R.id.quotation_tv);
        quotationView.setNeedDrawArrow(false);
        authorView = (TextView) findViewById(R.id.author_tv);
        // The same grey at alpha 0x00, 0x99 and 0xFF, placed at positions 0, 0.6 and 1, so the
        // quotation's gradient runs from see-through to the solid share background grey.
        int[] colors = new int[]{0x00F6F6F6, 0x99F6F6F6, 0xFFF6F6F6};
        float[] posArr = new float[]{0.0f, 0.6f, 1.0f};
        quotationView.setGradientColorPostionArr(colors, posArr);
    }

    public void bindNoteData(String rule, String bookName, NoteBean data) {
        // A null note leaves every view as inflated.
        if (data != null) {
            // Logged-in users see their nickname; everyone else sees the name PluginRely gives for
            // the logged-out state.
            if (PluginRely.isLoginSuccess()) {
                nicknameView.setText(PluginRely.getNickName());
            } else {
                nicknameView.setText(PluginRely.getUnloginFlowerName());
            }
            // The date comes from DATE's fixed time stamp, not from the note, and is shown as
            // year, month and day with Chinese unit characters.
            String timeStr = Util.getTimeFormatStr(DATE.getFixedTimeStamp(), "yyyy年MM月dd日");
            timeView.setText(timeStr);
            chapterView.setText(data.chapterName);
            // Type 2 shows the remark as the main text and the summary as a quotation capped at
            // six lines; any other type shows the summary as the main text and hides the
            // quotation.
            if (data.notesType == 2) {
                contentView.setText(data.remark);
                if (quotationView != null) {
                    quotationView.setMaxLines(6);
                    quotationView.setText(data.summary);
                }
                quotationView.setVisibility(VISIBLE);
            } else {
                contentView.setText(data.summary);
                quotationView.setVisibility(GONE);
            }
            //含有书名号
            String author = rule + "《" + bookName + "》";
            authorView.setText(author);
        }
    }
}
