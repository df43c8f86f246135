/*
 * Data for one adjust button: either a literal text or a string resource id, a background
 * resource, and an id that identifies the button. The step value is not set by either constructor
 * and is assigned afterwards.
 */
package com.torbedor.iReader.View.box;

/**
 * 加减调整按钮：mAliquotValue为每次调整的步长
 */
public class Aliquot {
    public int mAliquotId;
    public int mAliquotValue;
    public int mBackgroundId;
    public String mText;
    public int mTextId;

    public Aliquot(String text, int backgroundId, int aliquotId) {
        mText = text;
        mBackgroundId = backgroundId;
        mAliquotId = aliquotId;
    }

    public Aliquot(int textId, int backgroundId, int aliquotId) {
        mTextId = textId;
        mBackgroundId = backgroundId;
        mAliquotId = aliquotId;
    }
}
