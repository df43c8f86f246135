package com.torbedor.iReader.JNI.highlight;

import android.graphics.RectF;

/**
 * One mark the engine asks the reader to draw: its type (-2 is a search hit), id and rectangle,
 * and for a paragraph mark the rectangles, ids and line states of the notes on it.
 */
public class MarkRenderDrawParam {
    public int markType;
    public long markId;
    public RectF markRect;
    public RectF[] markRects;
    public long[] markIDs;
    public int[] lineStates;
    public int lineMarkCount;
}
