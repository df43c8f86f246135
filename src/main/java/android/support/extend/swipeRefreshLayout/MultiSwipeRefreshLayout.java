/*
 * Pull-to-refresh container that decides whether the refresh gesture may start by checking a list
 * of registered child views, not a single target. Children are registered by id or by reference.
 * Each time the parent asks, canChildScrollUp walks that list and checks each child with
 * canViewScrollUp. Nested scroll distances from scrolling children are halved before they reach
 * the parent class, so the pull follows half of the finger's travel.
 */
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;

import java.util.ArrayList;
import java.util.List;

public class MultiSwipeRefreshLayout extends ZYSwipeRefreshLayout {

    private List<View> mSwipeableChildren = new ArrayList<>();

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Converts a start of -50dp and an end of 20dp to pixels for the current screen density
        // before handing them to the parent class.
        setProgressViewOffset(false, -Util.dipToPixel(getContext(), 50), Util.dipToPixel(getContext(), 20));
    }

    @Override
    public void onNestedScroll(final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
                               final int dyUnconsumed) {
        // The arithmetic shift halves each vertical amount, rounding toward negative infinity: 7
        // becomes 3 and -7 becomes -4. Horizontal amounts pass through unchanged.
        super.onNestedScroll(target, dxConsumed, dyConsumed >> 1, dxUnconsumed, dyUnconsumed >> 1);
    }

    public void setSwipeableChildren(int... id) {
        assert id != null;

        // Each id is looked up now, so this must run after the children exist. An id with no match
        // adds null, which canChildScrollUp skips. Repeated ids are not filtered, as they are in
        // the View overload.
        for (int i = 0; i < id.length; i++) {
            mSwipeableChildren.add(findViewById(id[i]));
        }
    }

    public void setSwipeableChildren(View view) {
        if (view != null && !mSwipeableChildren.contains(view))
            mSwipeableChildren.add(view);
    }

    @Override
    public boolean canChildScrollUp() {
        // Returns false as soon as one shown child is at its top. An empty list yields true, and
        // so does a list where every entry is null or not shown.
        if (mSwipeableChildren != null && mSwipeableChildren.size() > 0) {
            // Any visible child that is already at its top allows the refresh gesture
            for (View v : mSwipeableChildren) {
                if (v != null && v.isShown() && !canViewScrollUp(v)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private static boolean canViewScrollUp(View view) {

        boolean scroll = true;

        // Views implementing ILibraryTabLinkageItem answer for themselves and bypass the platform
        // checks below.
        if (view instanceof ILibraryTabLinkageItem) {
            scroll = ((ILibraryTabLinkageItem) view).canScrollUp();
            return scroll;
        }

        if (android.os.Build.VERSION.SDK_INT >= 14) {
            // A negative direction asks whether the view can scroll toward its top.
            return ViewCompat.canScrollVertically(view, -1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // On older platforms a list can scroll up if its first visible item is past
                // position zero or its first child sits above the top padding. A list with no
                // children reports false.
                scroll = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                scroll = view.getScrollY() > 0;
            }
        }

        return scroll;
    }
}
