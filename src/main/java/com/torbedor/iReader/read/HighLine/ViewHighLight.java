/*
 * Overlays the reading page while text is being selected and turns finger gestures into calls on
 * the native `core` selection API. It draws the highlight picture, the selection handles, a lens
 * and the page-turn zones. On touch down `handContains` decides whether a handle was grabbed and
 * stores the result in `mMoveMode`. Each move extends the selection through `highlightRect` and
 * checks whether the finger rests in a page-turn zone, and touch up posts result messages to the
 * owner's `Handler`. Handles can only be grabbed after `setPoints` has supplied their endpoints;
 * until then every touch down yields `MoveMode.out`.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/** 高亮DIV */
public class ViewHighLight extends View {
    /**
     * Dwell time in a turn zone before the page turns; it is also the divisor that turns elapsed
     * time into the width of the progress bar in the lens.
     */
    private final int KEEP_MILLISECOND_TURNPAGE = 1500;// 保持1500毫秒

    private Handler mHandler;
    private core mCore;
    /**
     * Bit 1 makes the top handle grabbable and bit 2 the bottom one. The value 3 makes
     * `highlightRect` pass both corners, while 1 or 2 pass only the moving end. `init` sets it to
     * 3, and `setPoints` and `highlightNextPage` overwrite it.
     */
    private int mShowFlag;
    private Bitmap mMagnifier;
    private Bitmap mLeftBitmap, mRightBitmap;
    private Rect mHandRect;
    private RectF mHandRectTop, mHandRectBom;
    private HighLighter mHighLighter;
    private PointF mStartPoint;
    private boolean mNeedHandTouchEvent, mCanDrawHand, mCanDrawLine, mSupportDict,
            mCanDrawTurnPageArea;
    /**
     * Finger position that drives the lens; a zero in either coordinate hides it, which is how
     * touch up removes it.
     */
    private Point mMagniPoint;
    /**
     * `mLimitTop` and `mLimitBottom` bound the band in which the lens y follows the finger.
     * `mFixSystemBarH` is added to the drag threshold when the system bar is shown.
     */
    private int mScreenWid, mPaintViewHei, mLimitDistance, mLimitBottom, mLimitTop, mMagniWidth,
            mMagniHeight, mFixSystemBarH;
    private MoveMode mMoveMode;
    private TwoPointF mHandTwoPointF;

    /**
     * Page-turn dwell state shared between `processKeepTurnPageArea`, the delayed runnable and
     * `drawMagnifier`.
     */
    private boolean mIsMultiPointer, mIsInTurnPageArea, mIsForbiddenTurn, mIsInTurnNextArea,
            mIsReloadTurnArea;
    private long mKeepTurnAreaStartTime;
    private RectF mNextTurnArea, mPrevTurnArea;
    private Paint mTurnPageAnimPaint;

    private VelocityTracker mVelocityTracker;
    private float mMaximumFlingVelocity, mMinimumFlingVelocity;

    /**
     * `out` means the touch down missed every handle, and `line` is the mode set by `init` for the
     * first drag from the long-press point. `hand_top` and `hand_bottom` mean a handle is being
     * dragged, with `mStartPoint` holding the fixed opposite end.
     */
    enum MoveMode {
        out, line, hand_top, hand_bottom
    }

    public ViewHighLight(Context context, Handler handler, HighLighter highLighter, core jni,
            boolean checkHighLight, int paintViewWidth, int paintViewHei) {
        super(context);

        mCore = jni;
        mHandler = handler;
        mHighLighter = highLighter;

        init(context);

        // These limits need `mHandRect`, so they can only be computed after `init`. With a 40 px
        // handle and an 800 px view, the lens y follows the finger only for 40 < y < 760.
        mScreenWid = paintViewWidth;
        mPaintViewHei = paintViewHei;
        mLimitBottom = mPaintViewHei - mHandRect.height();
        mLimitTop = mHandRect.height();
        mFixSystemBarH = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? IMenu.MENU_HEAD_HEI : 0;
    }

    public ViewHighLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewHighLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean needHandlerTouchEvent() {
        return this.mNeedHandTouchEvent;
    }

    /**
     * Loads the handle and lens bitmaps and seeds the lens at the highlighter's touch point, so
     * the lens can appear before any move. It also caches the turn zones and the fling limits.
     */
    private void init(Context context) {

        mMoveMode = MoveMode.line;

        mMagniPoint = new Point();
        mStartPoint = new PointF();
        mMagnifier = VolleyLoader.getInstance().get(getContext(), R.drawable.magnifier_plus);

        mLeftBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.copy_icon_up);
        mRightBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.copy_icon_down);

        mHandRect = new Rect(0, 0, mLeftBitmap.getWidth(), mLeftBitmap.getHeight());
        mHandRectTop = new RectF();
        mHandRectBom = new RectF();

        mMagniWidth = Util.dipToPixel(context, 120);
        mLimitDistance = Util.dipToPixel(context, 10);
        // The lens is 1.5 times the bitmap height: for a 40 px bitmap, 80 − 20 = 60.
        mMagniHeight = (mMagnifier.getHeight() << 1) - (mMagnifier.getHeight() >> 1);

        mNeedHandTouchEvent = true;

        mMagniPoint.x = (int) mHighLighter.getTouchPointF().x;
        mMagniPoint.y = (int) mHighLighter.getTouchPointF().y;
        mNextTurnArea = mHighLighter.getTurnPageAreaNext();
        mPrevTurnArea = mHighLighter.getTurnPageAreaPrev();
        this.mShowFlag = 3;

        LOG.E("LOG", "AreaNext:" + mNextTurnArea + ",AreaPrev:" + mPrevTurnArea);
        Util.closeHardwareAccelerated(this);

        mTurnPageAnimPaint = new Paint();
        // Translucent colour of the dwell progress bar drawn inside the lens.
        mTurnPageAnimPaint.setColor(0x2200FF00);// 翻页进度的半透明显示效果

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        mSupportDict = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int pointerCount = event.getPointerCount();
        final int index = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mHandler.sendEmptyMessage(2003);

                // The mode is fixed for the whole gesture; later moves reuse it.
                mMoveMode = handContains(x, y);

                break;
            case MotionEvent.ACTION_MOVE:

                mMagniPoint.x = x;
                // Keeps the lens half a handle height away from the finger. With a 40 px handle
                // and y = 500, it sits at 520 for `hand_top` and at 480 otherwise. Outside the
                // band the last y is kept.
                if (y < mLimitBottom && y > mLimitTop) {
                    mMagniPoint.y = (MoveMode.hand_top == mMoveMode) ? (y + (mHandRect.bottom >> 1))
                            : (y - (mHandRect.bottom >> 1));
                }

                onTouchEventMove(x, y, this.mMoveMode);

                invalidate();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LOG.E("LOG", "ACTION_UP:" + index);
                mMagniPoint.x = 0;
                mMagniPoint.y = 0;

                // Cleared after the first up and never set again here; reported by
                // `needHandlerTouchEvent`.
                mNeedHandTouchEvent = false;

                onTouchEventUp();

                invalidate();

                if (pointerCount <= 1) {
                    mIsMultiPointer = false;
                    LOG.E("LOG", "not multiPointer");
                }

                // Turn zones are shown only while dragging. Clearing `mIsInTurnPageArea` also
                // stops any pending dwell runnable from rescheduling.
                mCanDrawTurnPageArea = false;
                mIsInTurnPageArea = false;

                // The tracker is recycled at gesture end; the next event obtains a new one.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                break;
        }

        super.onTouchEvent(event);
        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * In `line` mode the selection runs from the long-press point to the finger. In handle modes
     * it runs from the fixed opposite end. `byVernier` is true only in rect select mode. Every
     * move then rechecks the turn zones.
     */
    private void onTouchEventMove(int x, int y, MoveMode moveMode) {
        TwoPointF twoPointF = new TwoPointF();
        HighLighter.SelectMode selectMode = mHighLighter.getSelectMode();
        switch (moveMode) {
            case line:
                twoPointF.mPoint1 = mHighLighter.getTouchPointF();
                twoPointF.mPoint2 = new PointF(x, y);
                // While `mSupportDict` is true, small moves do nothing until the distance passes
                // the threshold; `mCanDrawLine` then latches and later moves take the else branch.
                // With a 10 dp threshold of 30 px and no system bar, a 25 px move is ignored and a
                // 35 px move starts highlighting.
                if (!mCanDrawLine && twoPointF.getDistance() > mLimitDistance + mFixSystemBarH) {
                    mCanDrawLine = true;
                    mCanDrawTurnPageArea = true;
                    highlightRect(twoPointF, false);
                } else if (!mSupportDict || (mSupportDict && mCanDrawLine)) {
                    mCanDrawTurnPageArea = true;
                    highlightRect(twoPointF, false);
                }

                break;
            case hand_top:
                mCanDrawTurnPageArea = true;
                twoPointF.mPoint1 = mStartPoint;
                twoPointF.mPoint2 = new PointF(x, y);
                highlightRect(twoPointF, selectMode == HighLighter.SelectMode.rect);
                break;
            case hand_bottom:
                mCanDrawTurnPageArea = true;
                twoPointF.mPoint1 = mStartPoint;
                twoPointF.mPoint2 = new PointF(x, y);
                highlightRect(twoPointF, selectMode == HighLighter.SelectMode.rect);
                break;
        }
        processKeepTurnPageArea(x, y);
    }

    /**
     * Branch order matters. A touch down that missed the handles reports mode out via message
     * 2001. In line mode with no drag past the threshold, the tap point is highlighted, the mode
     * switches to rect and the handles are shown. Rect mode sends the window and shows the
     * handles. A finished line drag without handles reports via 2001. A line drag made after the
     * handles are already shown sends nothing.
     */
    private void onTouchEventUp() {

        if (mHighLighter == null) {
            return;
        }
        HighLighter.SelectMode selectMode = mHighLighter.getSelectMode();
        if (mMoveMode == MoveMode.out) {
            Message message = mHandler.obtainMessage();
            message.what = 2001;
            message.arg1 = selectMode.ordinal();
            mHandler.sendMessage(message);
        } else if (!mCanDrawLine && selectMode == HighLighter.SelectMode.line) {
            PointF pointF = mHighLighter.getTouchPointF();
            mHighLighter.setSelectMode(HighLighter.SelectMode.rect);
            highlightUp(pointF.x, pointF.y);
            sendWindow();
            mCanDrawHand = true;
        } else if (selectMode == HighLighter.SelectMode.rect) {
            sendWindow();
            BEvent.event("ps_adjust_line");
            mCanDrawHand = true;
        } else if (selectMode == HighLighter.SelectMode.line && !mCanDrawHand) {
            BEvent.event("ps_slide");
            Message message = mHandler.obtainMessage();
            message.what = 2001;
            message.arg1 = selectMode.ordinal();
            mHandler.sendMessage(message);
        }
        mIsInTurnPageArea = false;
        // Clearing both flags ends the dwell loop and lets the next gesture start a fresh timer.
        mIsReloadTurnArea = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        HighLighter.SelectMode selectMode = mHighLighter.getSelectMode();
        super.onDraw(canvas);
        switch (selectMode) {
            case line:
                drawPicture(canvas);
                drawHand(canvas);
                drawMagnifier(canvas);
                drawTurnPageArea(canvas);
                break;
            case rect:
                drawPicture(canvas);
                drawHand(canvas);
                drawMagnifier(canvas);
                drawTurnPageArea(canvas);
                break;
        }
    }

    private void drawPicture(Canvas canvas) {
        mHighLighter.drawPicture(canvas);
    }

    private void drawHand(Canvas canvas) {
        if (!mCanDrawHand) {
            return;
        }
        mHighLighter.drawHand(canvas);
    }

    /**
     * The lens shows an unscaled copy of the page beside the finger. It normally sits two lens
     * heights above the finger. With a lens height of 60, a handle of 40 and y = 500, the clip is
     * 380..440 and the offset is −100, so page rows 480..540 appear. Near the top (y = 100, top =
     * −20) it flips below the finger: clip 140..200, offset +60, showing rows 80..140.
     */
    private void drawMagnifier(Canvas canvas) {

        if (mMagniPoint.x == 0 || mMagniPoint.y == 0) {
            return;
        }
        if (mMoveMode == MoveMode.out) {
            return;
        }
        int top = mMagniPoint.y - (mMagniHeight << 1);
        int left = mMagniPoint.x - (mMagniWidth >> 1);
        int heightOffset = -(mMagniHeight + mHandRect.bottom);

        if (top < 0) {
            top = mMagniPoint.y + mHandRect.bottom;
            heightOffset = +mMagniHeight;
        }

        // Clamps the lens horizontally inside the view width.
        if (left < 0) {
            left = 0;
        } else if ((left + mMagniWidth) > mScreenWid) {
            left = mScreenWid - mMagniWidth;
        }

        canvas.save();
        Rect clip = new Rect(left, top, left + mMagniWidth, top + mMagniHeight);
        canvas.clipRect(clip);
        canvas.translate(0, heightOffset);
        drawFrontPageToCanvas(canvas);
        canvas.restore();

        canvas.save();

        int x = mMagniPoint.x - (mMagniWidth >> 1);
        if (x + mMagniWidth > mScreenWid) {
            x = mScreenWid - mMagniWidth;
        } else if (x < 0) {
            x = 0;
        }
        canvas.translate(x, top);
        Rect rectdst = new Rect(0, 0, mMagniWidth, mMagniHeight);

        // The frame is stretched as a nine-patch to the lens size at the same clamped x.
        NinePatch ninePatch = new NinePatch(mMagnifier, mMagnifier.getNinePatchChunk(), null);
        ninePatch.draw(canvas, rectdst);

        if (!mIsForbiddenTurn) {
            if (mIsInTurnPageArea) {
                // Bar width tracks dwell progress: 750 ms of 1500 gives half the width, and it is
                // capped at full width.
                float percent = ((float) (System.currentTimeMillis() - mKeepTurnAreaStartTime))
                        / KEEP_MILLISECOND_TURNPAGE;
                percent = (percent > 1.0f) ? 1.0f : percent;
                RectF rectTurnAnim = new RectF(0, 0, mMagniWidth * percent, mMagniHeight);
                canvas.drawRoundRect(rectTurnAnim, 3, 3, mTurnPageAnimPaint);
            }
        }

        canvas.restore();
    }

    /**
     * Visible only while a drag is in progress.
     */
    private void drawTurnPageArea(Canvas canvas) {
        if (!mCanDrawTurnPageArea) {
            return;
        }
        mHighLighter.drawTurnPageArea(canvas);
    }

    /**
     * Stores the handle endpoints that `handContains` hit-tests and that `sendWindow` sends, and
     * sets which handles are active.
     */
    public void setPoints(TwoPointF twoPoint, int showFlag) {
        mHandTwoPointF = new TwoPointF();
        PointF sPoint = twoPoint.mPoint1, ePoint = twoPoint.mPoint2;
        mHandTwoPointF.mPoint1 = sPoint;
        mHandTwoPointF.mPoint2 = ePoint;
        mShowFlag = showFlag;
        LOG.E("LOG", "showFlag:" + showFlag);
        invalidate();
    }

    /**
     * Repaints the background, text and highlight layers, so the lens shows the same content as
     * the page.
     */
    private void drawFrontPageToCanvas(Canvas canvas) {
        Bitmap bgBitmap = mCore.getBgBitmap();
        Bitmap ftBitmap = mCore.getFontBitmap();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            canvas.drawBitmap(bgBitmap, 0, 0, null);
        }

        if (ftBitmap != null && !ftBitmap.isRecycled()) {
            canvas.drawBitmap(ftBitmap, 0, 0, null);
        }
        mHighLighter.getPicture().draw(canvas);

    }

    /**
     * Each hit box is twice the handle bitmap in width and height, centred on its endpoint. When
     * both boxes match, the nearer endpoint wins; equal distances pick `hand_top`. `mStartPoint`
     * is always set to the other endpoint, which stays fixed during the drag.
     */
    private MoveMode handContains(int x, int y) {

        if (mHandTwoPointF == null) {
            return MoveMode.out;
        }
        mHandRectTop.left = mHandTwoPointF.mPoint1.x - mHandRect.right;
        mHandRectTop.right = mHandTwoPointF.mPoint1.x + mHandRect.right;
        mHandRectTop.top = mHandTwoPointF.mPoint1.y - mHandRect.bottom;
        mHandRectTop.bottom = mHandTwoPointF.mPoint1.y + mHandRect.bottom;

        mHandRectBom.left = mHandTwoPointF.mPoint2.x - mHandRect.right;
        mHandRectBom.right = mHandTwoPointF.mPoint2.x + mHandRect.right;
        mHandRectBom.top = mHandTwoPointF.mPoint2.y - mHandRect.bottom;
        mHandRectBom.bottom = mHandTwoPointF.mPoint2.y + mHandRect.bottom;

        boolean topHandScope = mHandRectTop.contains(x, y) && (mShowFlag & 1) == 1;
        boolean bottomHandScope = mHandRectBom.contains(x, y) && (mShowFlag & 2) == 2;

        if (topHandScope && bottomHandScope) {
            float r1 = TwoPointF.getDistanceOf(x, y, mHandTwoPointF.mPoint1.x, mHandTwoPointF.mPoint1.y);
            float r2 = TwoPointF.getDistanceOf(x, y, mHandTwoPointF.mPoint2.x, mHandTwoPointF.mPoint2.y);
            if (r1 > r2) {
                mStartPoint.set(mHandTwoPointF.mPoint1.x, mHandTwoPointF.mPoint1.y);
                return MoveMode.hand_bottom;
            } else {
                mStartPoint.set(mHandTwoPointF.mPoint2.x, mHandTwoPointF.mPoint2.y);
                return MoveMode.hand_top;
            }
        } else if (topHandScope && !bottomHandScope) {
            mStartPoint.set(mHandTwoPointF.mPoint2.x, mHandTwoPointF.mPoint2.y);
            return MoveMode.hand_top;
        } else if (!topHandScope && bottomHandScope) {
            mStartPoint.set(mHandTwoPointF.mPoint1.x, mHandTwoPointF.mPoint1.y);
            return MoveMode.hand_bottom;
        }

        return MoveMode.out;
    }

    /**
     * With `mSupportDict` true a single point is selected, otherwise a section.
     */
    private void highlightUp(float x, float y) {
        if (!mSupportDict) {
            highlightSect(x, y);
        } else {
            highlightPoint(x, y);
        }
    }

    /**
     * Values of `mShowFlag` other than 1, 2 or 3 leave the selection unchanged and return false.
     */
    private boolean highlightRect(TwoPointF twoPointF, boolean byVernier) {
        clearHighlightMessage();
        if (mShowFlag == 1 || mShowFlag == 2) {
            return mCore.highlightTo(twoPointF.mPoint2.x, twoPointF.mPoint2.y, byVernier);
        } else if (mShowFlag == 3) {
            return mCore.highlightRect(twoPointF.mPoint1.x, twoPointF.mPoint1.y,
                    twoPointF.mPoint2.x, twoPointF.mPoint2.y, byVernier);
        }
        return false;
    }

    private boolean highlightSect(float x, float y) {
        clearHighlightMessage();
        return mCore.highlightSect(x, y);
    }

    private boolean highlightPoint(float x, float y) {
        clearHighlightMessage();
        return mCore.highlightPoint(x, y);
    }

    /**
     * A turn happens only if the chapter has a page in that direction and the selection is not
     * already extending that way (flag 2 forward, 1 back). It then sets the flag, turns the page
     * in the core and extends the highlight to the finger. For example, with flag 3 and a next
     * page present, it returns true and sets flag 2. A second forward dwell then finds flag 2,
     * shows a toast and returns false. True is returned even if the core's page turn reports
     * failure.
     */
    private boolean highlightNextPage(boolean forward, float x, float y) {
        clearHighlightMessage();
        HighLighter.SelectMode selectMode = mHighLighter.getSelectMode();
        boolean isLastPageThisChap;
        boolean isContinue;
        if (forward) {
            isLastPageThisChap = !mCore.hasNextPageThisChap();
            isContinue = mShowFlag == 2;
            if (!isLastPageThisChap && !isContinue) {
                mShowFlag = 2;// 向下翻
                if (mCore.onHighlightNextPage()) {
                    mCore.highlightTo(x, y, selectMode == HighLighter.SelectMode.rect);
                }
            }
        } else {
            isLastPageThisChap = !mCore.hasPrevPageThisChap();
            isContinue = mShowFlag == 1;
            if (!isLastPageThisChap && !isContinue) {
                mShowFlag = 1;// 向上翻
                if (mCore.onHighlightPrevPage()) {
                    mCore.highlightTo(x, y, selectMode == HighLighter.SelectMode.rect);
                }
            }
        }
        if (!isLastPageThisChap && !isContinue) {
            return true;
        }
        APP.showToast("选择内容达到限制");

        return false;
    }

    /**
     * The previous-page zone is tested first, so it wins where the zones overlap. The timer and
     * the animation loop start only on entry into a zone. Leaving both zones clears the dwell
     * flags, including the reload stop.
     */
    private void processKeepTurnPageArea(float x, float y) {
        if (mPrevTurnArea != null && mPrevTurnArea.contains(x, y) && !mIsForbiddenTurn) {
            if (!mIsInTurnPageArea) {
                mKeepTurnAreaStartTime = System.currentTimeMillis();
                onKeepTurnPageAreaAnim(x, y);
            }
            mIsInTurnPageArea = true;
            mIsInTurnNextArea = false;
        } else if (mNextTurnArea != null && mNextTurnArea.contains(x, y) && !mIsForbiddenTurn) {
            if (!mIsInTurnPageArea) {
                mKeepTurnAreaStartTime = System.currentTimeMillis();
                onKeepTurnPageAreaAnim(x, y);
            }
            mIsInTurnPageArea = true;
            mIsInTurnNextArea = true;
        } else {
            mIsInTurnPageArea = false;
            mIsReloadTurnArea = false;
        }
    }

    /**
     * Re-posts itself every 10 ms, repainting so the progress bar grows. After 1500 ms of dwell it
     * tries a page turn. On success it clears `mIsInTurnPageArea`, so the loop ends and the next
     * move inside the zone restarts the timer. On failure it sets `mIsReloadTurnArea`, which halts
     * the loop until the finger leaves the zone. The x and y used are those captured on entry.
     */
    private void onKeepTurnPageAreaAnim(final float x, final float y) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                invalidate();

                if (mIsInTurnPageArea) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - mKeepTurnAreaStartTime) > KEEP_MILLISECOND_TURNPAGE) {
                        boolean status = highlightNextPage(mIsInTurnNextArea, x, y);
                        if (status) {
                            mIsInTurnPageArea = false;
                            mKeepTurnAreaStartTime = System.currentTimeMillis();
                        } else {
                            mIsReloadTurnArea = true;
                        }
                    }
                }

                if (mIsInTurnPageArea && !mIsReloadTurnArea) {
                    onKeepTurnPageAreaAnim(x, y);
                }
            }
        }, 10);
    }

    /**
     * Sends message 2000 carrying the handle points set by `setPoints`, or the highlighter's
     * points if none were set.
     */
    private void sendWindow() {
        Message message = mHandler.obtainMessage();
        message.what = 2000;

        if (mHandTwoPointF != null) {
            message.obj = mHandTwoPointF;
        } else if (mHighLighter != null) {
            message.obj = mHighLighter.getTwoPointF();
        }

        mHandler.sendMessage(message);
    }

    /**
     * Every highlight call runs this first, so any queued 7007 message is removed before the
     * selection changes. It does nothing when there is no handler.
     */
    private void clearHighlightMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(7007);
        }
    }
}
