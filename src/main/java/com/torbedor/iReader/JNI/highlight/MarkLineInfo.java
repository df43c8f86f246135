package com.torbedor.iReader.JNI.highlight;

import android.graphics.RectF;

/**
 * Where the engine placed the two ends of a selection: the rectangles of its first and last
 * characters and of their lines.
 */
public class MarkLineInfo {
    public RectF topMarkRect = new RectF();
    public RectF bottomMarkRect = new RectF();
    public RectF topLineRect = new RectF();
    public RectF bottomLineRect = new RectF();
    public boolean isVerticalLayout;
}
