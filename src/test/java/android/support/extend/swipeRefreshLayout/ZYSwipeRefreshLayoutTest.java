/*
 * Checks with Robolectric that ZYSwipeRefreshLayout refreshes only on a pull past the refresh
 * view's total drag distance. Each pull is driven through the nested scroll calls a child would
 * make, then the main looper is idled so posted work and animations finish before the state is
 * read.
 */
package android.support.extend.swipeRefreshLayout;

import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pulling past the header's trigger distance refreshes once; a shorter pull springs back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ZYSwipeRefreshLayoutTest {

    /**
     * Counts refresh listener calls; JUnit makes a new test object per test, so it starts at 0.
     */
    private int refreshes;

    private ZYSwipeRefreshLayout newLayout() {
        ZYSwipeRefreshLayout layout = new ZYSwipeRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new FrameLayout(RuntimeEnvironment.getApplication()));
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        // Measured and laid out at 1080 by 1920 so the layout has sizes before any pull.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        return layout;
    }

    private void pull(ZYSwipeRefreshLayout layout, View target, int distance) {
        assertTrue(layout.onStartNestedScroll(target, target, View.SCROLL_AXIS_VERTICAL));
        layout.onNestedScrollAccepted(target, target, View.SCROLL_AXIS_VERTICAL);
        // A negative unconsumed dy is a pull down past the top, the distance the layout may act
        // on.
        layout.onNestedScroll(target, 0, 0, 0, -distance);
        layout.onStopNestedScroll(target);
        // Lets a second of main-looper time pass so the release animation and any refresh callback
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void longPullRefreshesShortPullDoesNot() {
        ZYSwipeRefreshLayout layout = newLayout();
        View target = layout.getChildAt(1);
        int trigger = layout.getRefreshView().getTotalDragDistance();

        // Half the trigger distance must spring back without a refresh.
        pull(layout, target, trigger / 2);
        assertFalse(layout.isRefreshing());
        assertEquals(0, refreshes);

        pull(layout, target, trigger * 2);
        assertTrue(layout.isRefreshing());
        assertEquals(1, refreshes);

        // Ending the refresh and idling again must leave the layout not refreshing.
        layout.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(layout.isRefreshing());
    }
}
