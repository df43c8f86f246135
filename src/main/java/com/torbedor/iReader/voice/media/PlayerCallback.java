/*
 * Receives the media player's events and fans them out to the controller's VoicePlayListener list,
 * keeping the current chapter's position, duration and percent up to date. Completion decides what
 * plays next: play type 1 calls switchPlayType(1, false) and reports the chapter's pre-audio
 * share; type 0 starts the chapter returned by getChapterById or finishes; any other type finishes
 * playback. Most handlers dereference currentChapter, so one must be set before the media player
 * emits events.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.Iterator;

import trace.TraceLog;

class PlayerCallback implements PlayerCallbackInterface {
    final VoicePlayController controller;

    PlayerCallback(VoicePlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onBufferingProgress(int percentage) {
        // The percentage is stored on the chapter before notifying, so listeners that read the
        // chapter see the new value.
        this.controller.currentChapter.mBufferingProgress = percentage;
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            ((VoicePlayListener) it.next()).onBufferingProgressChanged(this.controller.currentChapter,
                    percentage);
        }
    }

    @Override
    public void onStateChanged(int playState) {
        this.controller.notifyStateChange(playState);
    }

    @Override
    public void onCompletion() {
        Iterator it;
        VoicePlayListener listener;
        // Decided before any listener runs. It is true only if the user did not stop playback, a
        // chapter exists and the position has reached the duration: with duration 300, a position
        // of 300 or more leaves a gap below 1.
        boolean changeChapter = !this.controller.userStopped && this.controller.currentChapter != null && this.controller.currentChapter.mDuration - this.controller.currentChapter.mPosition < 1;
        it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            listener = (VoicePlayListener) it.next();
            listener.onCompletion(this.controller.currentChapter);
        }
        // State 0 is broadcast after every listener has seen the completion, whatever the play
        // type.
        onStateChanged(0);
        if (this.controller.mediaPlayer.getPlayType() == 1) {
            this.controller.switchPlayType(1, false);
            if (this.controller.currentChapter != null) {
                // Percent is the pre-audio duration over the chapter duration. For example, 60 of
                // 600 gives 0.1, which is reported with action 8 and passed on as 10 percent, 60
                // and 600.
                this.controller.currentChapter.percent =
                        this.controller.currentChapter.preAudioDuration * 1.0F / this.controller.currentChapter.mDuration;
                this.controller.reportProgress(this.controller.currentChapter, this.controller.currentChapter.percent, 8);
                onPositionChanged((int) (this.controller.currentChapter.percent * 100.0F),
                        this.controller.currentChapter.preAudioDuration, this.controller.currentChapter.mDuration);
                this.controller.notifyChapterEnd(this.controller.currentChapter.mBookId, this.controller.currentChapter.mChapterId);
            }
        } else if (this.controller.mediaPlayer.getPlayType() == 0) {
            // When this chapter exists and changeChapter holds, it is started and its progress
            // file is written.
            ChapterBean nextChapter = this.controller.getChapterById(this.controller.currentChapter.mChapterId);
            if (nextChapter == null || !changeChapter) {
                // If no chapter is returned but the list is not empty, reaching the list's last
                // entry switches to play type 3 when that entry's isEnd is 1, otherwise to type 2.
                // Playback finishes either way.
                if (!(nextChapter != null || this.controller.chapterList == null || this.controller.chapterList.isEmpty())) {
                    ChapterBean currentChapter = this.controller.chapterList.get(this.controller.chapterList.size() - 1);
                    if (!(currentChapter == null || currentChapter.mChapterId != this.controller.currentChapter.mChapterId)) {
                        if (currentChapter.isEnd == 1) {
                            this.controller.switchPlayType(3, true);
                        } else {
                            this.controller.switchPlayType(2, true);
                        }
                    }
                }
                this.controller.finishPlayback();
            } else {
                this.controller.startChapter(nextChapter.mBookId, nextChapter.mChapterId, nextChapter.mType);
                ReadProgressManager.saveBookProgress(nextChapter);
            }
        } else {
            this.controller.finishPlayback();
        }
    }

    @Override
    public void onError(Exception e) {
        this.controller.notifyError(this.controller.currentChapter.mBookId, this.controller.currentChapter.mChapterId, e);
    }

    @Override
    public void onPrepared(int dur) {
        TraceLog.log("onParepared");
        // Type 0 takes the prepared duration from the player; type 1 reports the chapter's stored
        // duration instead and leaves the chapter unchanged.
        if (this.controller.mediaPlayer.getPlayType() == 0) {
            this.controller.currentChapter.mDuration = dur;
        } else if (this.controller.mediaPlayer.getPlayType() == 1) {
            dur = this.controller.currentChapter.mDuration;
        }
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            VoicePlayListener voicePlayListener = (VoicePlayListener) it.next();
            voicePlayListener.onMediaParepared(this.controller.currentChapter, dur);
        }
    }

    @Override
    public void onPositionChanged(int percentage, int progress, int duration) {
        // In play type 1, the player's own percent and duration are replaced with values based on
        // the chapter duration: progress 45 of a 900 chapter gives 5.
        if (this.controller.mediaPlayer.getPlayType() == 1 && this.controller.currentChapter != null && this.controller.currentChapter.mDuration != 0) {
            percentage = (progress * 100) / this.controller.currentChapter.mDuration;
            duration = this.controller.currentChapter.mDuration;
        }
        // The chapter's position, duration and percent are overwritten before listeners are told.
        this.controller.currentChapter.mPosition = progress;
        this.controller.currentChapter.mDuration = duration;
        this.controller.currentChapter.percent =
                this.controller.currentChapter.mPosition * 1.0F / this.controller.currentChapter.mDuration;
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            VoicePlayListener voicePlayListener = (VoicePlayListener) it.next();
            voicePlayListener.onPlayPositionChanged(this.controller.currentChapter, percentage);
        }
    }
}
