/*
 * Observer for the pack download started by ChapterDirectoryView. When the task reports it was not
 * accepted, it hides the progress dialog and shows the pack_accept_fail toast; accepted results
 * cause no action.
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

class PackResultHandler implements TaskObserver {
    final ChapterDirectoryView owner;

    PackResultHandler(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void update(TaskObservable task, boolean accepted, Object msg) {
        if(!accepted) {
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
