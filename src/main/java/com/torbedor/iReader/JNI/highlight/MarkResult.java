package com.torbedor.iReader.JNI.highlight;

/**
 * Filled by the engine's createHighlight: whether the new highlight merged with existing ones,
 * the ids of those it swallowed, the merged start and end positions and the paragraph mark it
 * lies on (type -1 when none).
 */
public class MarkResult {
    private boolean mMerged;
    private long[] mDelItems;
    private String mMarkPosS;
    private String mMarkPosE;
    private int mParagraphMarkType = -1;
    private long mParagraphMarkID;

    public boolean isMerged() {
        return mMerged;
    }

    public long[] getDelItems() {
        return mDelItems;
    }

    public String getMarkPosS() {
        return mMarkPosS;
    }

    public String getMarkPosE() {
        return mMarkPosE;
    }

    public int getParagraphMarkType() {
        return mParagraphMarkType;
    }

    public long getParagraphMarkID() {
        return mParagraphMarkID;
    }

    public void set(boolean merged, long[] delItems, String markPosS, String markPosE) {
        mMerged = merged;
        mDelItems = delItems;
        mMarkPosS = markPosS;
        mMarkPosE = markPosE;
    }
}
