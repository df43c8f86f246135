/*
 * Builds a cover frame that holds a vertical LinearLayout, with an optional toolbar as its first
 * child and a divider line drawn just below that toolbar. Toolbar actions come from one of two
 * sources. setItemTitles takes a SparseArray and only toggles the built-in rule menu item.
 * setActionItems turns a list of JS action states into image or text views inside a container
 * added to the toolbar, and records each generated id's source in itemTitles. Both paths first
 * clear the earlier actions and then re-place the trends view at the right edge. Every toolbar
 * method returns early when the view was built without a toolbar.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineCoverView extends FrameLayout {

    public static final int TYPE_NORMAL      = 1;
    public static final int TYPE_TRANSPARENT = 2;
    public static final int TYPE_DARK        = 3;
    private ZYToolbar toolbar;
    private PlayTrendsView trendsView;
    private LinearLayout actionContainer;
    private LinearLayout container;
    /**
     * Works together with dividerDrawable. The divider is drawn only when this is true and the
     * toolbar is visible.
     */
    private boolean dividerEnabled = true;
    private Drawable dividerDrawable;
    private int dividerHeight;
    OnCoverEventListener listener;
    private boolean hasToolbar;
    public static final int FIRST_ITEM_ID = 1000;       // 自定义action item的第一个itemId
    MenuItem shareItem;
    MenuItem ruleItem;
    /**
     * Maps item ids to strings. It is filled either by setItemTitles or by setActionItems, and the
     * second stores action sources under ids from FIRST_ITEM_ID upward.
     */
    private SparseArray<String> itemTitles;
    private Context context;

    public OnlineCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Layouts inflated from XML always get a toolbar and a front cover.
        init(true, true);
    }

    public OnlineCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(true, true);
    }

    public OnlineCoverView(Context context, boolean hasToolbar) {
        super(context);
        this.context = context;
        init(hasToolbar, true);
    }

    public OnlineCoverView(Context context, boolean hasToolbar, boolean frontCover) {
        super(context);
        this.context = context;
        init(hasToolbar, frontCover);
    }

    /**
     * Needs container to exist already, because the toolbar is added to it. init therefore creates
     * container before calling this.
     */
    private void setupToolbar(boolean hasToolbar) {
        this.hasToolbar = hasToolbar;
        if (!hasToolbar) return;
        toolbar = new ZYToolbar(getContext());
        toolbar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        toolbar.setBackgroundColor(getResources().getColor(R.color.common_bg));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.general_titlebar_height));
        toolbar.setLayoutParams(layoutParams);
        toolbar.inflateMenu(R.menu.menu_online);
        shareItem = toolbar.getMenu().findItem(R.id.menu_online_share_id);
        ruleItem = toolbar.getMenu().findItem(R.id.menu_online_rule_id);
        // Both built-in items start hidden and are shown again only by setItemTitles.
        shareItem.setVisible(false);
        ruleItem.setVisible(false);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener(this));
        // Index 0 keeps the toolbar above any content added to container later.
        container.addView(toolbar, 0);
        dividerDrawable = new ColorDrawable(getResources().getColor(R.color.common_divider));
        dividerHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.common_divider_height);
    }

    public void init(boolean hasToolbar, boolean frontCover) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setupToolbar(hasToolbar);
        addView(container);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No divider is drawn without a toolbar or while the toolbar is hidden.
        if (toolbar == null || toolbar.getVisibility() != View.VISIBLE) return;
        if (dividerEnabled && dividerDrawable != null) {
            dividerDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (toolbar != null && dividerDrawable != null) {
            // The divider spans the full width, from the toolbar's bottom edge down by
            // dividerHeight. For example, a 48 px toolbar with a 1 px divider gives bounds from y
            // 48 to y 49.
            dividerDrawable.setBounds(0, toolbar.getMeasuredHeight(), getMeasuredWidth(), toolbar.getMeasuredHeight() + dividerHeight);
        }
    }

    public void setDisplayMode(int mode) {
    }

    public void setTitle(String title) {

    }

    public void setNavigationVisible(int visibility) {
        if (!hasToolbar) return;
        // Changes only the icon drawable's visibility flag, not the navigation button itself. Any
        // value other than VISIBLE hides it.
        if (toolbar.getNavigationIcon() != null) toolbar.getNavigationIcon().setVisible(visibility == VISIBLE, true);
    }

    public void setCoverVisible(boolean visible) {

    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    public PlayTrendsView getTrendsView() {
        return trendsView;
    }

    public void setDividerEnabled(boolean dividerEnabled) {
        this.dividerEnabled = dividerEnabled;
        // Redraws so that dispatchDraw picks up the new divider state.
        invalidate();
    }

    /**
     * @param backgroundColor Toolbar背景颜色
     * @param foregroundColor Toolbar前景颜色
     */
    @VersionCode(10300)
    public void setToolbarColors(@ColorInt int backgroundColor, @ColorInt int foregroundColor) {
        if (!hasToolbar) return;
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setColorFilter(foregroundColor);
    }

    @VersionCode(10300)
    public void setItemTitles(SparseArray<String> itemTitles) {
        if (!hasToolbar) return;
        // Removes earlier custom action views and hides both menu items before the new titles are
        // applied.
        clearActions();
        this.itemTitles = itemTitles;
        List<Integer> itemIds = new ArrayList();
        if (this.itemTitles != null && this.itemTitles.size() > 0) {
            for (int i = 0, size = this.itemTitles.size(); i < size; i++) {
                itemIds.add(this.itemTitles.keyAt(i));
            }
        }
        shareItem.setVisible(false);
        // Only key 3 shows the rule item, and the share item always stays hidden here. For
        // example, keys {1, 3} show the rule item, so the trends view is placed without a right
        // margin.
        ruleItem.setVisible(itemIds.contains(3));
        placeTrendsView(!shareItem.isVisible() && !ruleItem.isVisible());
    }

    /**
     * @return 当 actionItems 数据还未初始化完毕时会返回空字符串
     */
    @VersionCode(10300)
    public String getItemTitle(int itemId) {
        if (!hasToolbar) return "";
        // A key that is missing from a non-null itemTitles gives null from SparseArray.get, not an
        // empty string.
        return itemTitles != null ? itemTitles.get(itemId) : "";
    }

    @VersionCode(10600)
    public void setActionItems(List<JavascriptAction.JsActionState> actions) {
        if (!hasToolbar) return;
        clearActions();
        // Titles from an earlier setItemTitles call are dropped, because this method rebuilds the
        // map from the actions.
        itemTitles = null;
        // A null or empty list leaves no action views, and the trends view gets the aligned right
        // margin.
        if (actions == null || actions.size() < 1) {
            placeTrendsView(true);
            return;
        }
        // The container is created once and reused. clearActions has already emptied it.
        if (actionContainer == null) {
            actionContainer = new LinearLayout(context);
        }
        final int PADDING = Util.dipToPixel(8);
        int IMAGE_SIZE = Util.dipToPixel(40);
        // Ids are used up only by actions that produce a view. For example, with three actions
        // where the second has an empty url or title, the views get ids 1000 and 1001.
        int id = FIRST_ITEM_ID;
        for (JavascriptAction.JsActionState action : actions) {
            View child;
            LinearLayout.LayoutParams layoutParams;
            // Code 0 means an image loaded from url. Any other code means a 14 sp text label whose
            // color comes from count.
            if (action.code == 0) { // 为图标的item
                if (StringUtil.isEmpty(action.url)) continue;
                child = new ImageView(context);
                ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                PluginRely.loadImage((ImageView) child, action.url, 0, 0, Bitmap.Config.RGB_565);
                layoutParams = new LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE);
            } else {
                if (StringUtil.isEmpty(action.title)) continue;
                child = new TextView(context);
                ((TextView) child).setText(action.title);
                ((TextView) child).setGravity(Gravity.CENTER);
                ((TextView) child).setTextColor(action.count);
                ((TextView) child).setTextSize(14);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            child.setLayoutParams(layoutParams);
            child.setPadding(PADDING, PADDING, PADDING, PADDING);
            child.setTag(id);
            // Post-increment gives the listener the current id, so id - 1 below refers to this
            // same child.
            child.setOnClickListener(new OnlineCoverClickListener(this, id++));
            actionContainer.addView(child);
            if (itemTitles == null) {
                itemTitles = new SparseArray<>();
            }
            itemTitles.put(id - 1, action.source);
        }
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = PADDING;
        params.gravity = Gravity.RIGHT;
        // The container is added to the toolbar only on the first call. Later calls find it
        // already parented and refill it in place.
        if (actionContainer != null && actionContainer.getParent() == null) {
            toolbar.addCustomView(actionContainer, params);
        }
        placeTrendsView(false);
    }

    @VersionCode(10600)
    private void clearActions() {
        if (actionContainer != null) {
            actionContainer.removeAllViews();
        }
        shareItem.setVisible(false);
        ruleItem.setVisible(false);
    }

    @VersionCode(10600)
    private void placeTrendsView(boolean isAlign) {
        if (trendsView == null) return;
        // The view is detached from its current parent first, because adding a view that still has
        // a parent fails.
        if (trendsView.getParent() != null) {
            ((ViewGroup) trendsView.getParent()).removeView(trendsView);
        }
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        if (isAlign) {
            // A right margin of CONSTANT.DP_8 is used only when no action or menu item sits beside
            // the trends view.
            params.rightMargin = CONSTANT.DP_8;
        }
        toolbar.addCustomView(trendsView, params);
    }

    @VersionCode(10700)
    public void setTitleAndSubTitle(String title, String subtitle) {
        if (!hasToolbar) return;
        if (toolbar == null || !hasToolbar) return;
        toolbar.setTitleAndSubTitle(title, subtitle);
    }

    /**
     * Callback type for the package-level listener field, which receives this view, an event code
     * and optional data.
     */
    public interface OnCoverEventListener {

        void onCoverEvent(OnlineCoverView view, int what, Object data);
    }
}
