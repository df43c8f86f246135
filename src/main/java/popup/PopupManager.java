/*
 * A process-wide register of open popup windows; dismissAll closes every one still showing and
 * empties the register.
 */
package popup;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 登记打开着的弹出窗，返回键等场合一起关闭
 */
public class PopupManager {
    private static final PopupManager sInstance = new PopupManager();

    private final List<WeakReference<PopupWindow>> mPopups = new ArrayList<WeakReference<PopupWindow>>();

    public static PopupManager getInstance() {
        return sInstance;
    }

    public synchronized void add(PopupWindow popup) {
        if (popup != null) {
            mPopups.add(new WeakReference<PopupWindow>(popup));
        }
    }

    public synchronized void remove(PopupWindow popup) {
        // Walks backward so removing an entry does not shift the ones not yet checked; cleared
        // references are pruned too.
        for (int i = mPopups.size() - 1; i >= 0; i--) {
            PopupWindow p = mPopups.get(i).get();
            if (p == null || p == popup) {
                mPopups.remove(i);
            }
        }
    }

    /**
     * @return 是否关闭了至少一个
     */
    public boolean dismissAll() {
        // Live windows are copied and the list cleared under the lock; dismiss then runs outside
        // it, so window callbacks don't run while the lock is held.
        List<PopupWindow> popups = new ArrayList<PopupWindow>();
        synchronized (this) {
            for (WeakReference<PopupWindow> ref : mPopups) {
                PopupWindow p = ref.get();
                if (p != null) {
                    popups.add(p);
                }
            }
            mPopups.clear();
        }
        boolean dismissed = false;
        for (PopupWindow p : popups) {
            if (p.isShowing()) {
                p.dismiss();
                dismissed = true;
            }
        }
        return dismissed;
    }
}
