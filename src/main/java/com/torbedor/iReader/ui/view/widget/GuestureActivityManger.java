/*
 * Tracks resumed activities in a static list of weak references, oldest first, so a swipe-back
 * gesture can find the activity just beneath the current one. onResume moves an activity to the
 * end of the list, and onStop drops it only when it is finishing. getPreActivity walks the list
 * from the oldest entry. All three public methods synchronize on the class, and cleared references
 * are pruned whenever remove runs.
 */
package com.torbedor.iReader.ui.view.widget;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录前台的Activity栈，手势返回时据此找到下面一层的Activity
 */
public class GuestureActivityManger {

    /**
     * Ordered by most recent resume, newest last; an entry's referent may already have been
     * collected.
     */
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<WeakReference<Activity>>();

    public static synchronized void onResume(Activity activity) {
        // Removing the activity first keeps it in the list at most once, so a re-resumed activity
        // moves to the top.
        remove(activity);
        sActivities.add(new WeakReference<Activity>(activity));
    }

    public static synchronized void onStop(Activity activity) {
        if (activity.isFinishing()) {
            remove(activity);
        }
    }

    /**
     * 当前Activity下面的一层，没有时为null
     */
    public static synchronized Activity getPreActivity(Activity activity) {
        // Returns the last live, non-finishing entry seen before the given activity, or null when
        // that activity is first or absent; for the list [A, B finishing, C], getPreActivity(C)
        // returns A.
        Activity pre = null;
        for (WeakReference<Activity> ref : sActivities) {
            Activity a = ref.get();
            if (a == activity) {
                return pre;
            }
            if (a != null && !a.isFinishing()) {
                pre = a;
            }
        }
        return null;
    }

    private static void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = sActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Cleared references are removed here too, so collected activities do not pile up.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
