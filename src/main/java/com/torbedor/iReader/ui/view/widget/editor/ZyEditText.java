/*
 * Rich text editing with limits and a protected prefix, driven by one TextWatcher installed in
 * init. beforeTextChanged notes the emots and cards that a deletion cuts only partly and whether
 * the change starts inside the prefix. onTextChanged records the changed range. afterTextChanged
 * then runs fixAfterChange with mInnerChange set, so its own edits skip the watcher, and it
 * reports the result. The style flags mStyleBold and mStyleRed are shared state: the toolbar
 * methods set them, cursor moves reread them from the text, and fixAfterChange applies them to
 * each new input. Cards sit on their own line as a block char under a ZyReplacementSpan, and
 * getTextFormated and getLengthFormated treat each emot or card as one unit.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEmotImgSpan;
import com.torbedor.iReader.ui.view.widget.editor.extItem.ZyBookSpan;
import com.torbedor.iReader.ui.view.widget.editor.extItem.ZyImgSpan;
import com.torbedor.iReader.ui.view.widget.editor.extItem.ZyReplacementSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich EditText of the editor: emots (their save format covered by a ZyEmotImgSpan), book and
 * image cards on lines of their own, bold and red text, and an optional fixed prefix that cannot
 * be edited. getTextFormated writes the content as the html that ZyEditorHelper.fromHtml reads.
 */
public class ZyEditText extends EditText {

    /**
     * Told when a long press is refused because the text holds cards.
     */
    public interface IZyOnLongClickListener {
        void checkCanSelect();
    }

    /**
     * Called once per change, after it has been fixed up. realLength is getLengthFormated at that
     * point, and start may have moved back to the start of a removed emot or card.
     */
    public interface IZyTextWatcher {
        void onTextChanged(CharSequence s, int start, int before, int count, int realLength);
    }

    /**
     * Receives the toolbar state from updateCursor after every change and cursor move.
     */
    public interface IZyUIUpdateListener {
        void updateInsertBook(boolean isFull);

        void updateInsertImg(boolean isFull);

        void updateStyleBold(boolean isBold);

        void updateStyleRed(boolean isSelected);
    }

    // 书籍、图片插入上限，与ZyEditorView的提示一致
    private static final int MAX_BOOK = 3;
    private static final int MAX_IMG = 9;
    /**
     * Red used for styled text. COLOR_RED_HTML is the same colour as written into the html, and
     * isRedAt matches this exact value only, so any other red is not treated as styled.
     */
    private static final int COLOR_RED = 0xFFE8554D;
    private static final String COLOR_RED_HTML = "#e8554d";
    /**
     * Drafts are stored per entrance under this prefix plus the entrance number, e.g. entrance 2
     * gives SP_KEY_ZYEDITOR_CACHE_2.
     */
    private static final String SP_KEY_CACHE = "SP_KEY_ZYEDITOR_CACHE_";
    /**
     * Object replacement character that holds a card's span. getTextFormated writes nothing for it
     * when no span starts there.
     */
    private static final char BLOCK_CHAR = '\uFFFC';

    private IZyOnLongClickListener mLongClickListener;
    private IZyTextWatcher mZyTextWatcher;
    private IZyUIUpdateListener mUIUpdateListener;

    /**
     * A value of 0 or below, as the initial -1, means no limit, because fixAfterChange checks it
     * only when positive.
     */
    private int mMaxLength = -1;
    /**
     * Toast shown when an input is dropped for the limit. Empty or null shows nothing.
     */
    private String mLimitTip;

    // 下次输入的样式
    private boolean mStyleBold;
    /**
     * Both flags are applied to each new input range in fixAfterChange and are reset from the text
     * before the cursor whenever the selection moves.
     */
    private boolean mStyleRed;

    /**
     * Never null after construction, since setFixPre turns null into an empty string. Every insert
     * position and length count starts after it.
     */
    private String mFixPre = "";
    /**
     * Marks where the prefix lies, and lets isRedAt and clearStyleColorRed tell the prefix apart
     * from red text.
     */
    private ForegroundColorSpan mFixPreSpan;
    /**
     * Set in beforeTextChanged when a change starts inside the prefix, so that fixAfterChange
     * restores it.
     */
    private boolean mFixPreBroken;

    // 一次文字变化中记录的信息
    private boolean mChanging;
    /**
     * True while the editor edits its own text. All three watcher callbacks then return at once,
     * so those edits are neither fixed again nor reported.
     */
    private boolean mInnerChange;
    /**
     * Emot and card spans that the pending deletion cuts only partly; fixAfterChange removes what
     * is left of them.
     */
    private List<Object> mBrokenSpans = new ArrayList<>();
    /**
     * Range of the last change as given to onTextChanged. fixAfterChange may lower the start when
     * it removes a broken span.
     */
    private int mChangeStart;
    private int mChangeBefore;
    private int mChangeCount;

    /**
     * Card that claimed the last ACTION_DOWN; it keeps the rest of that gesture until up or
     * cancel.
     */
    private ZyReplacementSpan mTouchSpan;

    /**
     * Cards ask for a redraw through this, and their close icon removes the card together with its
     * line break.
     */
    private final ZyReplacementSpan.Callback mSpanCallback = new ZyReplacementSpan.Callback() {
        @Override
        public void invalidate(ZyReplacementSpan span) {
            ZyEditText.this.invalidate();
        }

        @Override
        public void clickClose(ZyReplacementSpan span) {
            removeBlock(span);
        }
    };

    /**
     * Emot drawables that load or change redraw the whole view.
     */
    private final ZyEmotImgSpan.Callback mEmotCallback = new ZyEmotImgSpan.Callback() {
        @Override
        public void invalidateDrawable(@NonNull Drawable drawable) {
            ZyEditText.this.invalidate();
        }
    };

    public ZyEditText(Context context) {
        super(context);
        init();
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only this watcher is added, so every change that is not flagged as inner goes through the
     * three steps below in order.
     */
    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mInnerChange) {
                    return;
                }
                // mChanging stops onSelectionChanged from resetting the style or moving the cursor
                // while the text is mid-change.
                mChanging = true;
                mBrokenSpans.clear();
                // Example: with a prefix of length 4, a change starting at 2 marks it broken,
                // while one starting at 4 does not.
                mFixPreBroken = mFixPre.length() > 0 && start < mFixPre.length();
                if (count > 0 && s instanceof Spanned) {
                    // The spans are read here, before the text goes, while their full range is
                    // still known.
                    collectDeletedSpans((Spanned) s, start, start + count);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mInnerChange) {
                    return;
                }
                mChangeStart = start;
                mChangeBefore = before;
                mChangeCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInnerChange) {
                    return;
                }
                // Set before fixAfterChange, whose deletes and inserts would otherwise come back
                // into this watcher.
                mInnerChange = true;
                try {
                    fixAfterChange(s);
                } finally {
                    mInnerChange = false;
                    mChanging = false;
                }
                // Passing true keeps the style just applied instead of reading it from the text
                // before the cursor.
                updateCursor(true);
                if (mZyTextWatcher != null) {
                    mZyTextWatcher.onTextChanged(s, mChangeStart, mChangeBefore, mChangeCount, getLengthFormated());
                }
            }
        });
    }

    /**
     * A deletion that cuts into an emot or a card takes the whole of it; cards that go are told
     * to stop their upload.
     */
    private void collectDeletedSpans(Spanned s, int start, int end) {
        for (Object span : s.getSpans(start, end, Object.class)) {
            if (!(span instanceof ZyEmotImgSpan) && !(span instanceof ZyReplacementSpan)) {
                continue;
            }
            int spanStart = s.getSpanStart(span);
            int spanEnd = s.getSpanEnd(span);
            // A span that only touches the range, e.g. one ending exactly at start, is not
            // affected.
            if (spanEnd <= start || spanStart >= end) {
                continue;
            }
            // Example: an emot at 4..10 and a deletion of 8..9 leave the emot at 4..9, and
            // fixAfterChange then deletes 4..9 as well.
            if (spanStart < start || spanEnd > end) {
                mBrokenSpans.add(span);
            } else if (span instanceof ZyImgSpan) {
                ((ZyImgSpan) span).delete();
            }
        }
    }

    /**
     * The order matters. Broken spans go first, then the prefix is restored, and last the new
     * range is checked against the limit and styled, all using the positions recorded for this
     * change.
     */
    private void fixAfterChange(Editable s) {
        // 删除被截断的表情或卡片的剩余部分
        for (Object span : mBrokenSpans) {
            // Positions are read again because the change has moved the span.
            int spanStart = s.getSpanStart(span);
            int spanEnd = s.getSpanEnd(span);
            s.removeSpan(span);
            if (span instanceof ZyImgSpan) {
                ((ZyImgSpan) span).delete();
            }
            // A span that the change already emptied has no length left, or a start of -1, and
            // only loses its span.
            if (spanStart >= 0 && spanEnd > spanStart) {
                s.delete(spanStart, spanEnd);
                // The reported start moves back to cover the removed rest, e.g. from 8 to 4.
                if (spanStart < mChangeStart) {
                    mChangeStart = spanStart;
                }
            }
        }
        mBrokenSpans.clear();

        // 固定前缀不可编辑
        if (mFixPreBroken) {
            mFixPreBroken = false;
            // If the prefix span is gone the prefix is inserted again at 0. Otherwise whatever
            // remains of it is overwritten with the full prefix.
            int preStart = mFixPreSpan == null ? -1 : s.getSpanStart(mFixPreSpan);
            int preEnd = mFixPreSpan == null ? -1 : s.getSpanEnd(mFixPreSpan);
            if (preStart >= 0) {
                s.replace(preStart, preEnd, mFixPre);
            } else {
                s.insert(0, mFixPre);
            }
            if (mFixPreSpan != null) {
                // The span is set again over exactly the prefix, since the replace may have shrunk
                // it or dropped it.
                s.setSpan(mFixPreSpan, 0, mFixPre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A cursor left inside the prefix is moved to its end, or to the text end if the text
            // is shorter.
            if (getSelectionStart() < mFixPre.length()) {
                setSelection(Math.min(mFixPre.length(), s.length()));
            }
        }

        int insertStart = mChangeStart;
        // Clamped because removing broken spans may have shortened the text below the recorded
        // end.
        int insertEnd = Math.min(mChangeStart + mChangeCount, s.length());
        // A pure deletion (count 0) needs no limit check and no styling.
        if (mChangeCount <= 0 || insertStart >= insertEnd) {
            return;
        }
        // 超出上限的输入不接受
        if (mMaxLength > 0 && getLengthFormated() > mMaxLength) {
            s.delete(insertStart, insertEnd);
            if (!StringUtil.isEmpty(mLimitTip)) {
                APP.showToast(mLimitTip);
            }
            return;
        }
        // New spans cover only the inserted range, so each input gets its own span instead of
        // extending a neighbour's.
        if (mStyleBold) {
            s.setSpan(new StyleSpan(Typeface.BOLD), insertStart, insertEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mStyleRed) {
            s.setSpan(new ForegroundColorSpan(COLOR_RED), insertStart, insertEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Keeps the cursor out of the prefix and refreshes the toolbar style from the text before the
     * cursor.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 构造过程中字段尚未初始化
        if (mFixPre == null || mChanging) {
            return;
        }
        int preLength = mFixPre.length();
        // Example: with a prefix of length 4, a tap at 2 becomes 4..4 and a selection of 1..7
        // becomes 4..7. The length check skips this while the text is shorter than the prefix.
        if (preLength > 0 && selStart < preLength && getText().length() >= preLength) {
            setSelection(preLength, Math.max(preLength, selEnd));
            return;
        }
        updateCursor(false);
    }

    /**
     * Tells the UI listener whether books and images are at their limit and the style of the
     * next input. When keepStyle is false the style follows the text before the cursor.
     */
    public void updateCursor(boolean keepStyle) {
        if (!keepStyle) {
            int pos = getSelectionStart();
            // Style comes from the character before the cursor, e.g. a cursor at 5 reads index 4.
            // At 0 both are off.
            mStyleBold = pos > 0 && isBoldAt(getText(), pos - 1);
            mStyleRed = pos > 0 && isRedAt(getText(), pos - 1);
        }
        if (mUIUpdateListener != null) {
            // Using >= reports full at exactly 3 books or 9 images, the same test that
            // inputBookItem and inputImg use to refuse more.
            mUIUpdateListener.updateInsertBook(getSpans(ZyBookSpan.class).length >= MAX_BOOK);
            mUIUpdateListener.updateInsertImg(getSpans(ZyImgSpan.class).length >= MAX_IMG);
            mUIUpdateListener.updateStyleBold(mStyleBold);
            mUIUpdateListener.updateStyleRed(mStyleRed);
        }
    }

    private <T> T[] getSpans(Class<T> type) {
        Editable text = getText();
        return text.getSpans(0, text.length(), type);
    }

    /**
     * Any StyleSpan whose style includes the bold bit counts, bold italic too.
     */
    private static boolean isBoldAt(Spanned text, int index) {
        for (StyleSpan span : text.getSpans(index, index + 1, StyleSpan.class)) {
            if ((span.getStyle() & Typeface.BOLD) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prefix span is skipped even when its colour equals this red, so the prefix never reads
     * as red text.
     */
    private boolean isRedAt(Spanned text, int index) {
        for (ForegroundColorSpan span : text.getSpans(index, index + 1, ForegroundColorSpan.class)) {
            if (span != mFixPreSpan && span.getForegroundColor() == COLOR_RED) {
                return true;
            }
        }
        return false;
    }

    //------------------------------- 样式 -------------------------------

    public boolean isCurCursorBold() {
        return mStyleBold;
    }

    public boolean isCurCursorRed() {
        return mStyleRed;
    }

    /**
     * Sets the style for the next input. When text is selected it also bolds the selection with
     * one new span.
     */
    public void setStyleBold() {
        mStyleBold = true;
        if (getSelectionEnd() > getSelectionStart()) {
            getText().setSpan(new StyleSpan(Typeface.BOLD), getSelectionStart(), getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Only spans whose style is exactly BOLD are split. With no selection only the flag changes,
     * since clearSpanInSelection then returns at once.
     */
    public void clearStyleBold() {
        mStyleBold = false;
        Editable text = getText();
        for (StyleSpan span : text.getSpans(getSelectionStart(), getSelectionEnd(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                clearSpanInSelection(text, span, new StyleSpan(Typeface.BOLD), new StyleSpan(Typeface.BOLD));
            }
        }
    }

    public void setStyleColorRed() {
        mStyleRed = true;
        if (getSelectionEnd() > getSelectionStart()) {
            getText().setSpan(new ForegroundColorSpan(COLOR_RED), getSelectionStart(), getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same as clearStyleBold for red; the prefix span is never touched.
     */
    public void clearStyleColorRed() {
        mStyleRed = false;
        Editable text = getText();
        for (ForegroundColorSpan span : text.getSpans(getSelectionStart(), getSelectionEnd(), ForegroundColorSpan.class)) {
            if (span != mFixPreSpan && span.getForegroundColor() == COLOR_RED) {
                clearSpanInSelection(text, span, new ForegroundColorSpan(COLOR_RED), new ForegroundColorSpan(COLOR_RED));
            }
        }
    }

    /**
     * Takes the span off the selected part only: what lies before and after the selection keeps
     * the style through the two new spans.
     */
    private void clearSpanInSelection(Editable text, Object span, Object before, Object after) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        if (selStart == selEnd) {
            return;
        }
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        text.removeSpan(span);
        // Example: bold over 2..10 with a selection of 4..7 leaves bold over 2..4 and 7..10.
        if (spanStart < selStart) {
            text.setSpan(before, spanStart, selStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > selEnd) {
            text.setSpan(after, selEnd, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    //------------------------------- 输入 -------------------------------

    public void setMaxLength(int maxLength, String limitTip) {
        mMaxLength = maxLength;
        mLimitTip = limitTip;
    }

    /**
     * Character emots go in as their text; image emots as their save format under an emot span.
     */
    public void inputEmot(ZyEditorHelper.EmotSaveFormat emot, boolean is1_25) {
        if (emot == null) {
            return;
        }
        // Character emots go in as plain text, with an empty string when strChar is null.
        if (emot.type == ZyEditorHelper.PACK_TYPE_CHAR) {
            replaceSelection(emot.strChar == null ? "" : emot.strChar);
            return;
        }
        // The span covers the whole save-format text, so deletion and length counting treat it as
        // one unit.
        SpannableString str = new SpannableString(ZyEditorHelper.getStrSaveFormat(emot, is1_25));
        str.setSpan(createEmotSpan(emot.emotId), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(str);
    }

    private ZyEmotImgSpan createEmotSpan(int emotId) {
        ZyEmotImgSpan span = new ZyEmotImgSpan(ZyEditorHelper.getEmotIconPath(emotId));
        prepareEmotSpan(span);
        return span;
    }

    private void prepareEmotSpan(ZyEmotImgSpan span) {
        span.setEmotImgSpanCallback(mEmotCallback);
        // Sized to one line height so that emots fit within a line of text.
        span.setMaxSize(getLineHeight());
    }

    /** 删除光标前的一个字符或表情，有选中时删除选中内容 */
    public void delEmot() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0) {
            return;
        }
        if (start == end) {
            // With the cursor at or before the prefix end nothing is deleted, so the prefix stays.
            if (start <= mFixPre.length()) {
                return;
            }
            // Only one char is deleted. If it is the last char of an emot, the watcher then
            // removes the rest of that emot.
            start--;
        }
        getText().delete(start, end);
    }

    public void inputBookItem(BookInsertInfo bookInsertInfo) {
        // At 3 books the call does nothing, with no message.
        if (bookInsertInfo == null || getSpans(ZyBookSpan.class).length >= MAX_BOOK) {
            return;
        }
        insertBlock(new ZyBookSpan(bookInsertInfo));
    }

    public void inputImg(String path, String circleId) {
        // At 9 images the call does nothing, with no message.
        if (getSpans(ZyImgSpan.class).length >= MAX_IMG) {
            return;
        }
        insertBlock(new ZyImgSpan(path, circleId));
    }

    /** A card takes a line of its own. */
    private void insertBlock(ZyReplacementSpan span) {
        // Example: with the cursor after "ab" the inserted text is a newline, the block char and a
        // newline, with the span on index 1. At a line start or right after the prefix the leading
        // newline is left out.
        span.setCallback(mSpanCallback);
        Editable text = getText();
        int start = Math.max(getSelectionStart(), mFixPre.length());
        // The check against the prefix length also keeps charAt from reading before index 0.
        boolean needBreak = start > mFixPre.length() && text.charAt(start - 1) != '\n';
        SpannableString str = new SpannableString((needBreak ? "\n" : "") + BLOCK_CHAR + "\n");
        int blockAt = needBreak ? 1 : 0;
        str.setSpan(span, blockAt, blockAt + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(str);
    }

    /**
     * The newline that insertBlock put after the card goes with it when present.
     */
    private void removeBlock(ZyReplacementSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        if (start < 0) {
            return;
        }
        if (end < text.length() && text.charAt(end) == '\n') {
            end++;
        }
        // The deletion takes the whole span, so the watcher cancels an image's upload.
        text.delete(start, end);
    }

    /**
     * The insert never lands inside the prefix. The cursor ends after the inserted text: replacing
     * 3..5 with 4 chars grows the text by 2, so the cursor goes to 7.
     */
    private void replaceSelection(CharSequence str) {
        int start = Math.max(getSelectionStart(), mFixPre.length());
        int end = Math.max(getSelectionEnd(), start);
        int oldLength = getText().length();
        getText().replace(start, end, str);
        setSelection(Math.min(end + getText().length() - oldLength, getText().length()));
    }

    /**
     * A fixed prefix in the given colour, kept at the start and left out of the formatted text.
     * An empty prefix removes the old one.
     */
    public void setFixPre(String fixPre, int color) {
        // Runs with mInnerChange set, so the prefix edits skip the watcher and are not
        // length-checked, styled or reported.
        Editable text = getText();
        mInnerChange = true;
        try {
            // The old prefix text is deleted only if its span is still in the text.
            if (mFixPreSpan != null && text.getSpanStart(mFixPreSpan) >= 0) {
                int start = text.getSpanStart(mFixPreSpan);
                int end = text.getSpanEnd(mFixPreSpan);
                text.removeSpan(mFixPreSpan);
                text.delete(start, end);
            }
            mFixPre = fixPre == null ? "" : fixPre;
            mFixPreSpan = null;
            if (mFixPre.length() > 0) {
                mFixPreSpan = new ForegroundColorSpan(color);
                text.insert(0, mFixPre);
                text.setSpan(mFixPreSpan, 0, mFixPre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } finally {
            mInnerChange = false;
        }
        setSelection(text.length());
    }

    //------------------------------- 格式化内容 -------------------------------

    /**
     * Shows the html written by getTextFormated after the fixed prefix.
     */
    public void setTextFormated(String html) {
        // The replace goes through the watcher like typed input, so content longer than the length
        // limit is dropped whole.
        Spanned content = ZyEditorHelper.fromHtml(html);
        // Emot spans made by fromHtml get the same callback and line-height size as typed emots.
        for (ZyEmotImgSpan span : content.getSpans(0, content.length(), ZyEmotImgSpan.class)) {
            prepareEmotSpan(span);
        }
        // the content brings its own styles
        mStyleBold = false;
        mStyleRed = false;
        Editable text = getText();
        // Everything after the prefix is replaced, and the prefix and its span stay.
        text.replace(mFixPre.length(), text.length(), content);
        setSelection(text.length());
    }

    /**
     * The content after the fixed prefix as html: text escaped, line breaks as br, bold as b, red
     * as font, an emot as an img whose src is its save format, a finished image as an img of its
     * saved address, a book as a book element.
     */
    public String getTextFormated() {
        Editable text = getText();
        StringBuilder out = new StringBuilder();
        boolean bold = false;
        boolean red = false;
        int i = mFixPre.length();
        while (i < text.length()) {
            boolean curBold = isBoldAt(text, i);
            boolean curRed = isRedAt(text, i);
            // Tags change only where the style changes. Both open tags are closed and reopened, so
            // b always wraps font and tags nest. Bold "ab" followed by bold red "c" gives
            // <b>ab</b><b><font color="#e8554d">c</font></b>.
            if (curBold != bold || curRed != red) {
                if (red) {
                    out.append("</font>");
                }
                if (bold) {
                    out.append("</b>");
                }
                if (curBold) {
                    out.append("<b>");
                }
                if (curRed) {
                    out.append("<font color=\"").append(COLOR_RED_HTML).append("\">");
                }
                bold = curBold;
                red = curRed;
            }
            // An emot or card is written whole and its characters skipped, so its style is read
            // only at its first character.
            int end = appendSpanAt(out, text, i);
            if (end > i) {
                i = end;
                continue;
            }
            char c = text.charAt(i);
            if (c == '\n') {
                out.append("<br>");
            } else if (c != BLOCK_CHAR) {
                out.append(TextUtils.htmlEncode(String.valueOf(c)));
            }
            i++;
        }
        if (red) {
            out.append("</font>");
        }
        if (bold) {
            out.append("</b>");
        }
        return out.toString();
    }

    /** Writes the emot or card starting at index; returns its end, or index when there is none. */
    private int appendSpanAt(StringBuilder out, Spanned text, int index) {
        // Only a span starting exactly at index counts, so a span is never written twice.
        for (Object span : text.getSpans(index, index + 1, Object.class)) {
            if (text.getSpanStart(span) != index) {
                continue;
            }
            int end = text.getSpanEnd(span);
            if (span instanceof ZyEmotImgSpan) {
                out.append("<img src=\"").append(TextUtils.htmlEncode(text.subSequence(index, end).toString())).append("\">");
                return end;
            } else if (span instanceof ZyImgSpan) {
                ImgInsertInfo info = ((ZyImgSpan) span).getSource();
                // An image that is still loading or has failed writes nothing, but its characters
                // are still skipped.
                if (info != null && info.isValid()) {
                    out.append("<img src=\"").append(TextUtils.htmlEncode(info.saveImgurl))
                            .append("\" width=\"").append(info.width).append("\" height=\"").append(info.height).append("\">");
                }
                return end;
            } else if (span instanceof ZyBookSpan) {
                BookInsertInfo info = ((ZyBookSpan) span).getSource();
                if (info != null) {
                    out.append("<book bookid=\"").append(info.bookId).append("\" bookname=\"")
                            .append(TextUtils.htmlEncode(String.valueOf(info.bookName))).append("\" author=\"")
                            .append(TextUtils.htmlEncode(String.valueOf(info.author))).append("\" pic=\"")
                            .append(TextUtils.htmlEncode(String.valueOf(info.pic))).append("\"></book>");
                }
                return end;
            }
        }
        return index;
    }

    /** Length after the fixed prefix, an emot or a card counting as one character. */
    public int getLengthFormated() {
        Editable text = getText();
        int length = text.length() - mFixPre.length();
        for (ZyEmotImgSpan span : getSpans(ZyEmotImgSpan.class)) {
            length -= text.getSpanEnd(span) - text.getSpanStart(span) - 1;
        }
        for (ZyReplacementSpan span : getSpans(ZyReplacementSpan.class)) {
            length -= text.getSpanEnd(span) - text.getSpanStart(span) - 1;
        }
        return Math.max(length, 0);
    }

    /** Ids of the inserted books in text order, comma separated. */
    public String getBookIds() {
        final Editable text = getText();
        ZyBookSpan[] spans = getSpans(ZyBookSpan.class);
        StringBuilder ids = new StringBuilder();
        int last = -1;
        // getSpans does not promise text order
        for (int n = 0; n < spans.length; n++) {
            ZyBookSpan next = null;
            for (ZyBookSpan span : spans) {
                int start = text.getSpanStart(span);
                if (start > last && (next == null || start < text.getSpanStart(next))) {
                    next = span;
                }
            }
            if (next == null) {
                break;
            }
            last = text.getSpanStart(next);
            if (ids.length() > 0) {
                ids.append(",");
            }
            // A card without a source still adds an empty entry, e.g. "12,,7".
            ids.append(next.getSource() == null ? "" : String.valueOf(next.getSource().bookId));
        }
        return ids.toString();
    }

    /** Every image card has finished its upload or download. */
    public boolean checkImgSpanValid() {
        // Returns true when there are no images.
        for (ZyImgSpan span : getSpans(ZyImgSpan.class)) {
            if (span.getSource() == null || !span.getSource().isValid()) {
                return false;
            }
        }
        return true;
    }

    //------------------------------- 草稿 -------------------------------

    public void saveCache(int entrance) {
        // The draft is stored as the formatted html, without the prefix.
        SPHelperTemp.getInstance().setString(SP_KEY_CACHE + entrance, getTextFormated());
    }

    public void deleteCache(int entrance) {
        SPHelperTemp.getInstance().removeKey(SP_KEY_CACHE + entrance);
    }

    //------------------------------- 监听与触摸 -------------------------------

    public void setZyOnLongClickListener(IZyOnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setZyTextWatcher(IZyTextWatcher watcher) {
        mZyTextWatcher = watcher;
    }

    public void setZyUIUpdateListener(IZyUIUpdateListener listener) {
        mUIUpdateListener = listener;
    }

    /**
     * Text with cards cannot be selected: the long press is refused and the listener told.
     */
    @Override
    public boolean performLongClick() {
        if (getSpans(ZyReplacementSpan.class).length > 0) {
            if (mLongClickListener != null) {
                mLongClickListener.checkCanSelect();
            }
            return true;
        }
        return super.performLongClick();
    }

    /**
     * Touches on a card's close icon or reload area go to the card instead of moving the cursor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point is moved into the text's own coordinates by removing the padding and
        // adding the scroll.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchSpan = null;
                for (ZyReplacementSpan span : getSpans(ZyReplacementSpan.class)) {
                    // The first card that claims the down takes the whole gesture, and the cursor
                    // does not move.
                    if (span.interceptTouchEvent(x, y)) {
                        mTouchSpan = span;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchSpan != null) {
                    mTouchSpan.handleTouchEvent(x, y);
                    mTouchSpan = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchSpan = null;
                break;
            default:
                // Moves within a claimed gesture are swallowed.
                if (mTouchSpan != null) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
