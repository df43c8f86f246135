package com.torbedor.iReader.JNI.highlight;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Called by the engine while it draws a page, so that the reader can draw selections, highlights,
 * note marks and image effects around the text, and follow the selection handles.
 */
public interface ICoreDrawCallback {
    Picture getPicture();

    void setDrawVisibility(boolean visibility);

    void setPoints(PointF touchPoint, MarkLineInfo points, int showFlag);

    void setHighlightTurnPagePoints(float pointAX, float pointAY, float pointBX, float pointBY);

    void showHighLightView();

    void hideHighLightView();

    void requestRefreshView();

    void drawDecorationAfterDrawPage(Canvas canvas, int page);

    void correctMarkParargaphAttrBeforeDrawPage(int pageIndex, long noteId, int paraId, int paraOffSet, int realNoteCount);

    void drawBeforeRend(Canvas canvas, MarkRenderDrawParam markDrawParam);

    void drawAfterRend(Canvas canvas, MarkRenderDrawParam markDrawParam);

    RectF drawParagraphTrigger(Canvas canvas, MarkRenderDrawParam markRenderDrawParam);

    RectF drawActionTrigger(Canvas canvas, MarkRenderDrawParam markDrawParam);

    void drawActiveImageEffect(Canvas canvas, RectF rect);

    void drawGalleryImageEffect(Canvas canvas, RectF imgRectF, int imgIndex, int totalImg);

    void drawSelectRend(Canvas canvas, RectF rect, RectF lineRect, int type);

    void drawPageBegin();

    void drawPageEnd();
}
