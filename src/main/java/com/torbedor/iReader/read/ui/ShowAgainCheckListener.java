/*
 * Reports unshow when the checkbox is checked at click time; the listener never changes the box
 * itself.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import android.widget.CheckBox;

class ShowAgainCheckListener implements View.OnClickListener {
    final BookBrowserFragment fragment;
    final CheckBox checkBox;
    ShowAgainCheckListener(BookBrowserFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }
    @Override
    public void onClick(View view) {
        if (checkBox.isChecked()) {
            fragment.reportChapAdShow("unshow");
        }
    }
}
