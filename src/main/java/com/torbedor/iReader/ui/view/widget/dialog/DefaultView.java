/*
 * Builds the default dialog body: a vertical LinearLayout with 20 dp side padding and 10 dp above
 * and below, holding one full-width 15 sp text view with 1.2 line spacing. Rich text wins over the
 * plain message when it is not empty and gets LinkMovementMethod, so its clickable spans respond
 * to taps.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;

/**
 * 对话框默认正文：一段文字，有富文本时用富文本（可点击）
 */
public class DefaultView {

    public static ViewGroup getDefaultContent(String message, CharSequence spanned) {
        // Prefers the current activity and falls back to the application instance when none is
        // recorded.
        Context context = APP.getCurrActivity() != null ? APP.getCurrActivity() : IreaderApplication.getInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setLineSpacing(0, 1.2f);
        if (!TextUtils.isEmpty(spanned)) {
            textView.setText(spanned);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(message);
        }
        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
