/*
 * Handles the choice dialog for a given chapter and saved position. Modes other than 11 replay
 * that chapter; mode 11 stores the reminder setting and applies the captured percent and action
 * through the controller.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ChoiceDialogHelper;
import com.torbedor.iReader.voice.entity.ChapterBean;

class PositionChoiceListener implements ChoiceDialogHelper.ChoiceChangeListener {
    final VoicePlayController controller;
    final float percent;
    final int action;
    final ChapterBean chapter;

    PositionChoiceListener(VoicePlayController controller, ChapterBean chapter, float percent, int action) {
        this.controller = controller;
        this.chapter = chapter;
        this.percent = percent;
        this.action = action;
    }

    @Override
    public void ChangeData(boolean checked, int mode, Object data) {
        if (mode == 1) {
            this.controller.playChapter(this.chapter.mBookId, this.chapter.mChapterId);
            return;
        }
        if (mode == 11) {
            // Unlike ChapterChoiceListener, this works on the chapter passed in rather than the
            // controller's current chapter, and it leaves choiceShowing untouched. A ticked box
            // sets reminderEnabled to false.
            this.controller.reminderEnabled = !checked;
            this.controller.applyProgress(this.chapter, this.percent, this.action);
            return;
        }
        this.controller.playChapter(this.chapter.mBookId, this.chapter.mChapterId);
    }
}
