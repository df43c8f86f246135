/*
 * Converts saved editor HTML into a Spanned in two passes. First, Html.fromHtml runs with an image
 * getter that returns the same placeholder drawable for every img. Then each resulting ImageSpan
 * whose source parses as the emot save format is replaced according to the mode. Images whose
 * source does not parse keep that placeholder span.
 */
package com.torbedor.iReader.ui.view.widget.editor.parser;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEmotImgSpan;

/**
 * 编辑器html解析：表情以 img 标签保存，src 为 ZyEditorHelper.getStrSaveFormat 的格式
 * （name_packId_emotId_width_height）。
 * MODE_FULL 时表情文本保留保存格式并盖上表情图片span；
 * MODE_EMOT_CHAR / MODE_ONLY_EMOT_CHAR 时表情换成 "[name]" 文本。
 * 不是表情格式的图片保持 Html.fromHtml 的结果不变。
 */
public class ZyEditorParser
{

    public static Spanned fromHtml(ParserResultInfo info, int mode, int defKeyBoardHeight)
    {
        // A null info is treated like empty html.
        return fromHtml(info == null ? null : info.html, mode, defKeyBoardHeight);
    }

    /**
     * defKeyBoardHeight is accepted for the callers' signature; the parse does not depend on it.
     */
    public static Spanned fromHtml(String html, int mode, int defKeyBoardHeight)
    {
        // Null or empty html returns an empty builder without calling Html.fromHtml.
        if (html == null || html.length() == 0)
        {
            return new SpannableStringBuilder("");
        }

        Html.ImageGetter imageGetter = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                // The source is not looked at here; real emot spans are set in the loop below.
                return ZyEditorHelper.getEmotColorDrawable();
            }
        };
        SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(html, imageGetter, null));

        ImageSpan[] arr = sb.getSpans(0, sb.length(), ImageSpan.class);
        // 倒序置换，前面span的位置不受后面替换影响
        for (int i = arr.length - 1; i >= 0; --i)
        {
            String source = arr[i].getSource();
            // Null means the source is not an emot save string, so that span is left untouched.
            ZyEditorHelper.EmotSaveFormat fmt = ZyEditorHelper.getEmotSaveFormat(source);
            if (fmt == null)
            {
                continue;
            }
            int start = sb.getSpanStart(arr[i]);
            int end = sb.getSpanEnd(arr[i]);
            // Removed before replacing, so the old span does not end up covering the new text.
            sb.removeSpan(arr[i]);
            if (mode == ZyEditorHelper.MODE_FULL)
            {
                // The one-character object placeholder that Html.fromHtml inserts for an img is
                // replaced by the full save string. For example, a 20-character source makes the
                // span below cover 20 characters.
                sb.replace(start, end, source);
                ZyEmotImgSpan span = new ZyEmotImgSpan(ZyEditorHelper.getEmotIconPath(fmt.emotId));
                // Exclusive at both ends, so text typed next to the emot does not join its span.
                sb.setSpan(span, start, start + source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                // Other modes insert the "[name]" text only, with no image span.
                sb.replace(start, end, ZyEditorHelper.getEmotSimpleFormat(source));
            }
        }
        return sb;
    }
}
