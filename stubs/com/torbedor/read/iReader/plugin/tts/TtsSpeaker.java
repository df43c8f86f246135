/*
 * Stand-in for the read-aloud plugin plugin_tts (outside code, downloaded by the app): its main
 * class, which the app loads from the installed plugin (read/Tts/TtsController). It makes no
 * sound: it "speaks" the text it is handed a sentence at a time, each character taking 150 less
 * the speed (1-100) milliseconds, and reports what it reads through IPlatform.sendMessage as the
 * reader listens for it: ITts.MSG_RANGE for each sentence ("start,end" in the text), ITts.MSG_DONE
 * once the text is read through.
 */
package com.torbedor.read.iReader.plugin.tts;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.Tts.ITts;

public class TtsSpeaker implements ITts {

    private static final String SENTENCE_ENDS = "。！？；!?;\n";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IPlatform mPlatform;
    private String mText = "";
    private int mStart;
    private int mEnd;
    private int mSpeed = 50;
    private boolean mSpeaking;
    private boolean mPaused;

    private final Runnable mSentenceRead = new Runnable() {
        @Override
        public void run() {
            mStart = mEnd;
            sayNext();
        }
    };

    @Override
    public void init(IPlatform platform) {
        mPlatform = platform;
    }

    @Override
    public void speak(String text) {
        stop();
        mText = text == null ? "" : text;
        mStart = 0;
        mSpeaking = true;
        sayNext();
    }

    /** Says the sentence from mStart on, or tells that the text is read through. */
    private void sayNext() {
        while (mStart < mText.length() && Character.isWhitespace(mText.charAt(mStart))) {
            mStart++;
        }
        if (mStart >= mText.length()) {
            mSpeaking = false;
            mPlatform.sendMessage(MSG_DONE, null);
            return;
        }
        mEnd = mStart;
        while (mEnd < mText.length() && SENTENCE_ENDS.indexOf(mText.charAt(mEnd)) < 0) {
            mEnd++;
        }
        mEnd = Math.min(mEnd + 1, mText.length());
        mPlatform.sendMessage(MSG_RANGE, mStart + "," + mEnd);
        mHandler.postDelayed(mSentenceRead, (long) (mEnd - mStart) * (150 - mSpeed));
    }

    @Override
    public void pause() {
        if (mSpeaking && !mPaused) {
            mPaused = true;
            mHandler.removeCallbacks(mSentenceRead);
        }
    }

    @Override
    public void resume() {
        if (mSpeaking && mPaused) {
            mPaused = false;
            sayNext();
        }
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mSentenceRead);
        mSpeaking = false;
        mPaused = false;
        mText = "";
    }

    @Override
    public void setSpeed(int speed) {
        mSpeed = Math.max(1, Math.min(100, speed));
    }
}
