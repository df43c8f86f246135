/*
 * Turns vertical drags on the reading page into two pull actions. onDrag receives per-move finger
 * deltas, moves the page container and a hint layout, and switches label text, arrow rotation and
 * bookmark icons as thresholds are crossed. On release, a container pulled up past
 * RELEASE_THRESHOLD_DP finishes the activity. Otherwise the views slide back to zero, and an end
 * listener posts tasks on the activity handler that redraw the page, add or remove the current
 * page's bookmark after a downward pull, and hide the hint views. The highlighter's
 * bookmark-animating flag is raised on the first downward move and cleared when the pull ends.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.animation.AnimationHelper;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ReadSettings;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ReadCloseAnimView;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;

import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;

@TargetApi(14)
public class BookMarkPullHelper {
    /**
     * These are computed once, during class initialization, from the application context, so APP
     * must already hold that context when this class is first used. They are compared directly
     * with view translations and touch positions.
     */
    public static final float RELEASE_THRESHOLD_DP = Util.dipToPixel3(APP.getAppContext(), 60.0f);
    public static final float BACK_THRESHOLD_DP = Util.dipToPixel3(APP.getAppContext(), 36.0f);
    /**
     * Also serves as a gate on where the drag began: onDrag ignores any call whose downY is below
     * this value.
     */
    public static final int   BOOKMARK_THRESHOLD_DP = Util.dipToPixel(APP.getAppContext(), 30);

    /**
     * Duration of every return slide started by onRelease and resetPull.
     */
    public static final int ANIM_DURATION_MS = 150;

    // 返回动画进度对应的位移区间：从 BACK_THRESHOLD_DP 到 RELEASE_THRESHOLD_DP
    public static final float BACK_RANGE = RELEASE_THRESHOLD_DP - BACK_THRESHOLD_DP;

    /**
     * Package-private so the posted tasks can reach them through their listener's owner reference.
     */
    BookManager book;
    core core;
    HighLighter highLighter;

    /**
     * Supplies mHandler for every posted task. If it is null or finishing, each entry method
     * returns at once, which also covers the view fields that initViews then leaves unset.
     */
    Activity_BookBrowser_TXT activity;
    BookBrowserFragment fragment;
    /**
     * The page view whose translationY is the pull state: positive after a downward pull, negative
     * after an upward one, zero at rest.
     */
    private ViewGroup container;

    private TextView bookMarkText;
    private View bookMarkLayout;
    private View bookMarkArrow;
    private ImageView bookMarkIcon1;
    /**
     * Package-private because the hide tasks set these views invisible once the page has been
     * redrawn.
     */
    ImageView bookMarkIcon2;
    View sloganText;
    View slogan;

    private TextView  backText;
    private View      backLayout;
    private ReadCloseAnimView backAnimView;
    /**
     * Both rotations fill after, so the arrow stays turned by 180 degrees until the opposite
     * rotation runs.
     */
    private Animation arrowRotateDown;
    private Animation arrowRotateUp;

    public BookMarkPullHelper(Activity_BookBrowser_TXT activity, ViewGroup container, HighLighter highLighter, core core, BookManager book){
        this.activity = activity;
        this.container = container;
        this.highLighter = highLighter;
        this.core = core;
        this.book = book;

        initViews();
    }

    /**
     * Looks up every hint view in the activity layout. onDrag and onRelease rely on these fields,
     * which are set whenever the activity check in those methods passes.
     */
    private void initViews(){
        if (activity == null || activity.isFinishing()) {
            return;
        }

        bookMarkArrow = activity.findViewById(R.id.read_mark_arrow);
        bookMarkLayout = activity.findViewById(R.id.read_mark_ll);
        bookMarkIcon1 = (ImageView) activity.findViewById(R.id.read_mark1);
        bookMarkIcon2 = (ImageView) activity.findViewById(R.id.read_mark2);
        sloganText = activity.findViewById(R.id.book_read_slogan_text);
        slogan = activity.findViewById(R.id.book_read_slogan);
        bookMarkText = (TextView) activity.findViewById(R.id.read_mark_text);
        backLayout = activity.findViewById(R.id.read_back_bookshelf_ll);
        backText = (TextView) activity.findViewById(R.id.read_back_bookshelf_text);
        backAnimView = (ReadCloseAnimView) activity.findViewById(R.id.read_back_anim_view);

        // The pivot is given as a fixed offset into the arrow view, so the arrow turns about that
        // point rather than about its top-left corner.
        arrowRotateDown = new RotateAnimation(0, 180, Util.dipToPixel(activity, 3.75f), Util.dipToPixel(activity, 5.25f));
        arrowRotateUp = new RotateAnimation(180, 0, Util.dipToPixel(activity, 3.75f), Util.dipToPixel(activity, 5.25f));

        arrowRotateDown.setDuration(200);
        arrowRotateDown.setFillAfter(true);

        arrowRotateUp.setDuration(200);
        arrowRotateUp.setFillAfter(true);

        bookMarkIcon1.setImageResource(R.drawable.bookmark1);
        // The cast requires the icon's parent to be a LinearLayout. The extra left margin is
        // applied only when ReadSettings.offsetMarkIcon is set.
        if (ReadSettings.offsetMarkIcon) {
            ((LinearLayout.LayoutParams) bookMarkIcon1.getLayoutParams()).leftMargin = Util.dipToPixel2(5);
        }
    }

    /**
     * Applies one move event. offsetY is added, scaled down, to the container's stored
     * translation, and the hint views then react to the translation after the move.
     */
    public void onDrag(int orignY, int offsetY, float downY) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (downY < BOOKMARK_THRESHOLD_DP) {
            return;
        }

        int translationY = (int) container.getTranslationY();
        // Past the bookmark threshold, or beyond the release distance upward, the page follows at
        // a quarter of the finger's movement, otherwise at half. Integer division drops
        // remainders, so an offsetY of 7 moves 1 or 3. The result may be negative, so an upward
        // drag moves the page above its rest position.
        if (translationY > BOOKMARK_THRESHOLD_DP || translationY < -RELEASE_THRESHOLD_DP){
            container.setTranslationY(translationY+offsetY/4);
        }else {
            container.setTranslationY(translationY+offsetY/2);
        }

        // Read back after setting, because the branches below depend on the stored value.
        translationY = (int) container.getTranslationY();
        boolean hasBookMark = highLighter.currPageIsHasBookMark();

        // The flag makes this block run once per pull. The first move that leaves a positive
        // translation raises the flag, shows or hides the existing-mark icon, and redraws the
        // page. Later moves skip the block until onRelease, resetPull or ToggleBookMarkTask clears
        // the flag.
        if (translationY > 0){
            if (highLighter != null && !highLighter.getBookMarkAniming()) {
                highLighter.setBookMarkAniming(true);
                if (hasBookMark) {
                    showBookMarkIcon();
                }else {
                    bookMarkIcon2.setVisibility(View.INVISIBLE);
                }
                core.onRefreshPage(false);
            }
        }

        // The label text doubles as state: each branch acts only when the text differs from its
        // target, so the arrow animation starts once per threshold crossing rather than on every
        // move. Past the threshold, the layout is pinned at BOOKMARK_THRESHOLD_DP instead of
        // following the finger.
        if (translationY > BOOKMARK_THRESHOLD_DP) {
            if (!hasBookMark && !APP.getString(R.string.book_release_add_bookmark).equals(bookMarkText.getText().toString())) {
                bookMarkText.setText(APP.getString(R.string.book_release_add_bookmark));
                bookMarkArrow.startAnimation(arrowRotateDown);
                bookMarkLayout.setTranslationY(BOOKMARK_THRESHOLD_DP);

                showBookMarkIcon();
                bookMarkIcon1.setVisibility(View.INVISIBLE);
            }

            if (hasBookMark && !APP.getString(R.string.book_release_remove_bookmark).equals(bookMarkText.getText().toString())) {
                bookMarkText.setText(APP.getString(R.string.book_release_remove_bookmark));
                bookMarkArrow.startAnimation(arrowRotateDown);
                bookMarkLayout.setTranslationY(BOOKMARK_THRESHOLD_DP);

                bookMarkIcon1.setVisibility(View.VISIBLE);
                bookMarkIcon2.setVisibility(View.INVISIBLE);
            }
        } else if (translationY > 0 && translationY <= BOOKMARK_THRESHOLD_DP) {
            if (!hasBookMark && !APP.getString(R.string.book_pull_down_add_bookmark).equals(bookMarkText.getText().toString())) {
                bookMarkText.setText(APP.getString(R.string.book_pull_down_add_bookmark));
                bookMarkArrow.startAnimation(arrowRotateUp);

                bookMarkIcon2.setVisibility(View.INVISIBLE);
                bookMarkIcon1.setVisibility(View.VISIBLE);

                sloganText.setVisibility(View.VISIBLE);
                slogan.setVisibility(View.VISIBLE);
            }

            if (hasBookMark && !APP.getString(R.string.book_pull_down_remove_bookmark).equals(bookMarkText.getText().toString())) {
                bookMarkText.setText(APP.getString(R.string.book_pull_down_remove_bookmark));
                bookMarkArrow.startAnimation(arrowRotateUp);

                bookMarkIcon1.setVisibility(View.INVISIBLE);
                showBookMarkIcon();

                sloganText.setVisibility(View.VISIBLE);
                slogan.setVisibility(View.VISIBLE);
            }

            int bookMarkTransY = (int) bookMarkLayout.getTranslationY();
            bookMarkLayout.setTranslationY(bookMarkTransY + offsetY/2);
        }

        // Past the release distance, the back animation shows its full rate and the layout is
        // pinned at -RELEASE_THRESHOLD_DP; releasing here closes the reader.
        if (translationY < -RELEASE_THRESHOLD_DP) {
            if (!APP.getString(R.string.book_release_back).equals(backText.getText().toString())) {
                backText.setText(APP.getString(R.string.book_release_back));
                backAnimView.setRate(1);
                backLayout.setTranslationY(-RELEASE_THRESHOLD_DP);
            }
        } else if (translationY < 0 && translationY >= -RELEASE_THRESHOLD_DP) {
            if (!APP.getString(R.string.book_pull_up_back).equals(backText.getText().toString())) {
                backText.setText(APP.getString(R.string.book_pull_up_back));
            }

            // The rate comes from the back layout's offset before this move. It stays 0 until the
            // offset passes BACK_THRESHOLD_DP, then rises linearly to 1 at RELEASE_THRESHOLD_DP.
            // With thresholds of 36 and 60 pixels, an offset of -48 gives (48 - 36) / 24 = 0.5.
            float backTransY = backLayout.getTranslationY();
            if (Math.abs(backTransY) > BACK_THRESHOLD_DP) {
                backAnimView.setRate((Math.abs(backTransY) - BACK_THRESHOLD_DP) / BACK_RANGE);
            } else {
                backAnimView.setRate(0);
            }

            backLayout.setTranslationY(backTransY + offsetY/2);
        }
    }

    /**
     * Ends a drag according to the container offset. Far enough upward, it posts CloseReaderTask
     * without sliding anything back. A shorter upward pull clears the animating flag and slides
     * the container and back layout to zero. Zero or any downward offset slides the container and
     * bookmark layout back, and hands the pre-animation offset to BookMarkAnimEndListener, because
     * the toggle must judge the release distance and not the zero the slide ends at. An offset of
     * 0 therefore only redraws.
     */
    public void onRelease(int date) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        float transY = container.getTranslationY();
        if (transY < -RELEASE_THRESHOLD_DP) {
            activity.mHandler.post(new CloseReaderTask(this));
        } else if (transY < 0) {
            if (highLighter.getBookMarkAniming()) {
                highLighter.setBookMarkAniming(false);
            }
            AnimationHelper.translateViewY(container, transY, 0, ANIM_DURATION_MS, false, null);
            AnimationHelper.translateViewY(backLayout, backLayout.getTranslationY(), 0, ANIM_DURATION_MS, false,
                                new BackAnimEndListener(this));
        } else {
            AnimationHelper.translateViewY(container, transY, 0, ANIM_DURATION_MS, false, null);
            AnimationHelper.translateViewY(bookMarkLayout, bookMarkLayout.getTranslationY(), 0, ANIM_DURATION_MS, false,
                                new BookMarkAnimEndListener(this, transY));
        }
    }

    /**
     * Cancels an upward pull without closing the reader. Only a negative offset is animated back,
     * and its end listener redraws and hides the bookmark icon; downward pulls are left in place.
     */
    public void resetPull() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        float transY = container.getTranslationY();
        if (transY < 0) {
            if (highLighter.getBookMarkAniming()) {
                highLighter.setBookMarkAniming(false);
            }
            AnimationHelper.translateViewY(container, transY, 0, ANIM_DURATION_MS, false, null);
            AnimationHelper.translateViewY(backLayout, backLayout.getTranslationY(), 0, ANIM_DURATION_MS, false,
                    new ResetAnimEndListener(this));
        }
    }

    /**
     * Builds one key per deleted bookmark from the book's key and the mark's position, then
     * reports them all in a single call whose first argument is 1. A null list reports an empty
     * key list; an empty book key reports nothing.
     */
    void syncBookMarks(ArrayList<BookMark> bookMarks){
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 上报被删除书签的 key
        String bookIdeaKey = BookIdeaKeys.bookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookIdeaKey)) {
            return;
        }

        ArrayList<String> keys = new ArrayList<String>();
        int size = (bookMarks == null) ? 0 : bookMarks.size();
        for (int i = 0; i < size; i++) {
            String key = BookIdeaKeys.markKey(bookIdeaKey, bookMarks.get(i).mPositon);
            keys.add(key);
        }
        BookMarkSyncManager.getInstance().report(1, bookIdeaKey, keys);
    }

    /**
     * The drawable is chosen on each call, so a night-mode switch between pulls shows the matching
     * icon.
     */
    private void showBookMarkIcon(){
        bookMarkIcon2.setVisibility(View.VISIBLE);
        bookMarkIcon2.setImageResource(ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ? R.drawable.bookmark2_night : R.drawable.bookmark2);
    }

    /**
     * Optional: ToggleBookMarkTask logs an extra fragment event through it and skips that event
     * when it is null.
     */
    public void setFragment(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

}
