/*
 * Stand-in for the note editor page (PublisherFragment) of the bookstore plugin
 * pluginweb_pub_bookstore (outside code, downloaded by the app), which PluginRely.jumpPublisherAnnotation
 * opens. A plain page: the passage the note is on (summary), the note's text to edit
 * (publisherContent) and a button that hands it back to the page that asked for it, under its
 * request code: publisherId, publisherContent and publisherNoChange (the text is as it came).
 * Back leaves without a result.
 */
package com.torbedor.read.iReader.plugin.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

public class PublisherFragment extends BaseFragment {

    private EditText mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout page = PageColumn.create(inflater.getContext());

        TextView summary = new TextView(inflater.getContext());
        summary.setText(args.getString("summary"));
        summary.setTextColor(Color.GRAY);
        page.addView(summary);

        mContent = new EditText(inflater.getContext());
        mContent.setText(args.getString("publisherContent"));
        mContent.setTextColor(Color.BLACK);
        page.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button submit = new Button(inflater.getContext());
        submit.setText(R.string.editor_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        page.addView(submit);
        return page;
    }

    private void submit() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String content = mContent.getText().toString();
        Intent result = new Intent();
        result.putExtra("publisherId", args.getString("publisherId"));
        result.putExtra("publisherContent", content);
        result.putExtra("publisherNoChange", content.equals(String.valueOf(args.getString("publisherContent", ""))));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
