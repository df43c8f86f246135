/*
 * Reacts to the choice dialog for the controller's current chapter. It first marks the dialog as
 * no longer showing, then either restarts that chapter or, for mode 11, stores the reminder
 * setting and reports progress.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ChoiceDialogHelper;

class ChapterChoiceListener implements ChoiceDialogHelper.ChoiceChangeListener {
    final VoicePlayController controller;

    ChapterChoiceListener(VoicePlayController controller) {
        this.controller = controller;
    }

    @Override
    public void ChangeData(boolean checked, int mode, Object data) {
        this.controller.choiceShowing = false;
        if (mode == 1) {
            this.controller.playChapter(this.controller.currentChapter.mBookId, this.controller.currentChapter.mChapterId);
            return;
        }
        if (mode == 11) {
            // Mode 11 stores the inverse of the check box, so a ticked box turns the reminder off.
            // Progress is then reported with the chapter's own percent and action code 7.
            this.controller.reminderEnabled = !checked;
            this.controller.reportProgress(this.controller.currentChapter, this.controller.currentChapter.percent, 7);
        } else {
            this.controller.playChapter(this.controller.currentChapter.mBookId, this.controller.currentChapter.mChapterId);
        }
    }
}
