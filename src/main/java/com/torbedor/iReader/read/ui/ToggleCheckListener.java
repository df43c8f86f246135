/*
 * Flips the checkbox on each click and reports unshow only when the click checks it, because the
 * state is read before it is flipped.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import android.widget.CheckBox;

class ToggleCheckListener implements View.OnClickListener {
    final BookBrowserFragment fragment;
    final CheckBox checkBox;
    ToggleCheckListener(BookBrowserFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }
    @Override
    public void onClick(View view) {
        if (!checkBox.isChecked()) {
            fragment.reportChapAdShow("unshow");
        }
        checkBox.setChecked(!checkBox.isChecked());
    }
}
