package com.torbedor.iReader.voice.fee;

import java.util.ArrayList;

/**
 * Result of an audio book purchase: what was asked for and, when bought, where to fetch it.
 */
public class FeeResponse {
    public int mType;
    public int mBookId;
    public ArrayList<Integer> mChapterIds;
    public String mKey;
    public String mDownloadUrl;
    public String mToken;
    public String mTokenType;
    public int mQuality;
    public Exception mError;
}
