/*
 * Popup menu shown around a text selection in the reader, offering highlight or rubber, line and
 * rectangle styles, note, search, dictionary and copy. build inflates and wires the views, so it
 * must run before setParams or setDictText. setParams places the menu above, below or in the
 * middle of the selection, then waits one layout pass and posts LayoutUpdateTask to measure the
 * dictionary panel. Menu clicks pass a menu id and selection coordinates to the listener once,
 * then drop it. The search and dictionary buttons switch panels through one shared ValueAnimator,
 * while the static dictionary install status is set on construction and updated by download
 * callbacks that redraw the download row.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.EventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.DownloadTask;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.SnapshotCallback;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ReadSettings;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.read.iReader.plugin.R;

import util.RatioUtil;

/**
 * Most view fields and height fields are package-private because LayoutUpdateTask reads and writes
 * them.
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {

    private static final int LONG_DELAY_MS = 1000;

    /**
     * Values stored in mInstallDictStatus. UPDATE adds an extra row height in setParams and shows
     * the divider and update title in build. UNINSTALL shows the install title.
     */
    public static final int DICT_STATUS_UNINSTALL = 1;
    public static final int DICT_STATUS_UPDATE = 2;
    public static final int DICT_STATUS_INSTALLED = 3;

    /**
     * Static, so all instances share it. Each constructor resets it through initInstallStatus, and
     * refreshDownloadUi raises it to INSTALLED when a download reaches status 6.
     */
    public static int mInstallDictStatus;

    /**
     * Result of the placement in layoutPopup, kept in popupPosition. updatePositionGravity reads
     * it to choose the pop animation and the gravity of both panels.
     */
    public static final int SHOW_WINDOW_POS_TOP = 0;
    public static final int SHOW_WINDOW_POS_BOTTOM = 1;
    public static final int SHOW_WINDOW_POS_MIDDLE = 2;

    View menuView;
    private DictHighlightFrameLayout highlightLayout;
    TextView clearLineView;
    private LinearLayout styleLayout;
    private ImageView rectStyleIcon;
    private ImageView lineStyleIcon;
    private TextView noteView;
    private TextView searchView;
    private TextView dictView;
    private TextView copyView;
    private TextView dictTitleView;
    TextView dictSupportByView;
    private View searchDetailLayout;
    private View searchBookstoreItem;
    private View searchInnerItem;
    View dictDownloadLayout;
    private View dictDownloadDivider;
    private TextView dictDownloadTitleView;
    private TextView dictDownloadProgressView;
    private TextView dictDownloadStatusView;
    private View mainMenuLayout;
    private View iconScrollLayout;
    View dictRootLayout;
    ScrollView dictTranslateScroll;
    LinearLayout dictTranslateLayout;
    View dynamicDivider;

    private Animation popAnimation;
    OnHighlightClickListener clickListener;
    private TwoPointF selectionPoints;
    private SparseArray<String> statusLabels;
    private ValueAnimator slideAnimator;
    private static final int SHORT_ANIM_MS = 200;
    private static final int ANIM_DURATION_MS = 300;
    String dictWord;
    PluginRely.IDict dictPlugin;
    /**
     * Starts true only when the dictionary was uninstalled at construction, and showTranslateState
     * also sets it after a successful result. While true, showTranslateState does nothing, and
     * shouldShowDictSection may subtract dictHeightOffset.
     */
    boolean needDictDownload;
    private boolean hasPendingAnim;
    private boolean hasPendingLayout;
    boolean showRubber;
    /**
     * 0 selects the underline icon and 1 the rectangle icon in build. Clicks on those icons update
     * it.
     */
    private int notesType = 0;
    private int menuHeight = Util.dipToPixel(getContext(), 40);
    private int bottomMargin = Util.dipToPixel(getContext(), 32);
    /**
     * Twice 4 dp, the gap kept between the selection and the menu when layoutPopup tests whether
     * the panel fits above or below.
     */
    private int arrowOffset = Util.dipToPixel2(APP.getAppContext(), 4) * 2;
    private int sidePadding = Util.dipToPixel(getContext(), 16);
    /**
     * Upper bound for the translation scroll view height. LayoutUpdateTask applies it, and
     * setParams reserves it in the fit test.
     */
    int maxTranslateHeightValue = Util.dipToPixel(getContext(), 112);
    private int maxWidth;
    private int updateRowHeight = Util.dipToPixel(48);
    private int supportByHeight = APP.getResources().getDimensionPixelSize(R.dimen.highlight_supportby_height);
    int textPaddingTop = Util.dipToPixel(8);
    /** Set by the reader, whose highlight window is shown without a top padding; nothing here reads it yet. */
    public boolean noPaddingTop;
    /**
     * Menu row height plus its triangle, read from dimens in setParams. It is also the layout
     * height given to the menu.
     */
    int translateViewHeight;
    /**
     * Expanded height of the dictionary panel and the target when it opens. LayoutUpdateTask sets
     * it after layout, and setDictLoading sets it from current heights.
     */
    int translateHeight;
    private int searchHeight;
    private DictParaphrasisInfo dictInfo = null;
    /**
     * Subtracted from the dictionary animation target while shouldShowDictSection holds.
     * setDictLoading copies the current panel height into it, and onDictButtonClick resets it to 0
     * when needDictDownload is set.
     */
    int dictHeightOffset = 0;
    int popupPosition;
    int popupTop;
    /**
     * Set by each search button click and cleared when a panel closes. While true,
     * shouldShowDictSection is false.
     */
    boolean searchActive;
    boolean isChineseWord;
    /**
     * When true, LayoutUpdateTask opens the dictionary panel as soon as it has measured it.
     */
    boolean expandOnLayout;
    /**
     * True while the first-use guide is shown. Touch events are then taken by this window instead
     * of the menu buttons.
     */
    boolean interceptTouch;
    /**
     * Static record of tasks the user agreed to download on a network type other than 3, keyed by
     * task name. It is created lazily and kept for the life of the process.
     */
    static ArrayMap<String, Boolean> noWifiDownloadAllowed;

    /**
     * Each call passes a MENU_ID_ constant first, then the first selection point's x and y and the
     * second point's y, despite the parameter names.
     */
    public interface OnHighlightClickListener {
        int MENU_ID_COLOR_LINE = 1;
        int MENU_ID_RUBBER = 2;
        int MENU_ID_STYLE_RECT = 3;
        int MENU_ID_STYLE_LINE = 4;
        int MENU_ID_NOTE = 5;
        int MENU_ID_SEARCH = 6;
        int MENU_ID_DICT = 7;
        int MENU_ID_SHARE = 8;
        int MENU_ID_COPY = 9;
        int MENU_ID_SEARCH_BOOKSTORE = 10;
        int MENU_ID_SEARCH_INNER = 11;

        void onClick(int x, int y, int w, int h);
    }

    /**
     * Install status is computed here, before build, because build chooses the download row's
     * visibility and title from it.
     */
    public WindowReadHighlight(Context context, TwoPointF selPoints) {
        super(context);
        selectionPoints = selPoints;
        initInstallStatus();
    }

    @Override
    protected boolean contains(float x, float y) {
        // Hit-tests against the menu's current bounds in this window's coordinates. onTouchEvent
        // uses it while the guide is shown.
        return new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom()).contains((int) x, (int) y);
    }

    @Override
    public void build(int close) {
        super.build(close);

        // Default pop animation, which updatePositionGravity may replace once layoutPopup knows
        // where the menu goes.
        popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        popAnimation.setDuration(300);
        disableAnimation();

        menuView = inflate(getContext(), R.layout.read_highlight_menu, null);
        addRoot(menuView);
        // Stays invisible until layoutPopup gives it layout params, so it never appears at a
        // default position.
        menuView.setVisibility(View.INVISIBLE);

        highlightLayout = (DictHighlightFrameLayout) menuView.findViewById(R.id.layout_read_hight_mid);
        highlightLayout.setTwoPointF(selectionPoints);
        iconScrollLayout = menuView.findViewById(R.id.highlight_icon_scroll_layout);
        mainMenuLayout = menuView.findViewById(R.id.menu_main_layout);
        clearLineView = (TextView) menuView.findViewById(R.id.tex_read_highlight_line_clear);
        styleLayout = (LinearLayout) menuView.findViewById(R.id.style_layout);
        rectStyleIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_rect);
        lineStyleIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_line);
        noteView = (TextView) menuView.findViewById(R.id.tex_read_highlight_note);
        searchView = (TextView) menuView.findViewById(R.id.tex_read_highlight_search);
        dictView = (TextView) menuView.findViewById(R.id.tex_read_highlight_dict);
        copyView = (TextView) menuView.findViewById(R.id.tex_read_highlight_copy);
        dynamicDivider = menuView.findViewById(R.id.dynamic_divider);
        searchDetailLayout = menuView.findViewById(R.id.layout_highlight_search_detail);
        searchBookstoreItem = menuView.findViewById(R.id.search_bookstore_item);
        searchInnerItem = menuView.findViewById(R.id.search_inner_item);
        // 字典
        dictRootLayout = menuView.findViewById(R.id.dict_root_layout);
        dictTranslateScroll = (ScrollView) menuView.findViewById(R.id.dict_translate_scroll);
        dictTranslateLayout = (LinearLayout) menuView.findViewById(R.id.dict_translate_layout);
        dictTitleView = (TextView) menuView.findViewById(R.id.dict_translate_title_tv);
        dictSupportByView = (TextView) menuView.findViewById(R.id.dict_support_by_tv);
        dictDownloadLayout = menuView.findViewById(R.id.dict_download_layout);
        dictDownloadDivider = menuView.findViewById(R.id.dict_download_divider);
        dictDownloadTitleView = (TextView) menuView.findViewById(R.id.dict_download_title);
        dictDownloadProgressView = (TextView) menuView.findViewById(R.id.dict_download_progress);
        dictDownloadStatusView = (TextView) menuView.findViewById(R.id.dict_download_status);

        // With the rubber, the first button clears and the style row appears with the current
        // notesType selected. Without it, the button adds a line.
        if (showRubber) {
            clearLineView.setText(APP.getString(R.string.read_clear));
            styleLayout.setVisibility(View.VISIBLE);
            lineStyleIcon.setSelected(notesType == 0);
            rectStyleIcon.setSelected(notesType == 1);
        } else {
            clearLineView.setText(APP.getString(R.string.read_line));
        }

        // Every button shares one listener that switches on the view id.
        clearLineView.setOnClickListener(menuClickListener);
        rectStyleIcon.setOnClickListener(menuClickListener);
        lineStyleIcon.setOnClickListener(menuClickListener);
        noteView.setOnClickListener(menuClickListener);
        dictView.setOnClickListener(menuClickListener);
        searchView.setOnClickListener(menuClickListener);
        copyView.setOnClickListener(menuClickListener);
        searchBookstoreItem.setOnClickListener(menuClickListener);
        searchInnerItem.setOnClickListener(menuClickListener);
        dictDownloadStatusView.setOnClickListener(menuClickListener);

        // Both panels start closed. The selected state of these two buttons records which panel is
        // open.
        searchView.setSelected(false);
        dictView.setSelected(false);

        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            rectStyleIcon.setImageResource(R.drawable.selector_night_highlight_rect);
            lineStyleIcon.setImageResource(R.drawable.selector_night_highlight_line);
        }

        // The download row is hidden only when the dictionary is installed.
        if (DICT_STATUS_INSTALLED == mInstallDictStatus) {
            dictDownloadLayout.setVisibility(View.GONE);
        } else {
            dictDownloadLayout.setVisibility(View.VISIBLE);
            if (DICT_STATUS_UPDATE == mInstallDictStatus) {
                dictDownloadDivider.setVisibility(View.VISIBLE);
                dictDownloadTitleView.setText(APP.getString(R.string.dict_download_title_update));
            } else {
                dictDownloadDivider.setVisibility(View.GONE);
                dictDownloadTitleView.setText(APP.getString(R.string.dict_download_title_install));
            }
        }

        mainMenuLayout.setBackgroundColor(DictHighlightFrameLayout.getBgColor());
        // A clickable view consumes its taps, so taps on the dictionary panel stop there.
        dictRootLayout.setClickable(true);
        showGuideIfNeeded();

    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cases that set an id fall through to the shared dispatch at the end. Search,
            // dictionary, search items and download return after handling themselves.
            int id = 0;
            switch (v.getId()) {
                case R.id.tex_read_highlight_line_clear:
                    if (showRubber) {
                        EventReporter.report("", "", "a_xiugai", "高亮橡皮擦");
                        id = OnHighlightClickListener.MENU_ID_RUBBER;
                    } else {
                        EventReporter.report("", "", "a_gaoliang", "高亮");
                        id = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                    }
                    break;
                case R.id.tex_read_highlight_rect:
                    // Remembered so a later build selects the matching style icon.
                    notesType = 1;
                    EventReporter.report("", "", "a_fangkuang", "方框");
                    id = OnHighlightClickListener.MENU_ID_STYLE_RECT;
                    break;
                case R.id.tex_read_highlight_line:
                    notesType = 0;
                    EventReporter.report("", "", "a_xiahuaxian", "下划线");
                    id = OnHighlightClickListener.MENU_ID_STYLE_LINE;
                    break;
                case R.id.tex_read_highlight_note:
                    EventReporter.report("", "", "a_biaozhu", "笔记");
                    id = OnHighlightClickListener.MENU_ID_NOTE;
                    break;
                case R.id.tex_read_highlight_search:
                    onSearchButtonClick();
                    return;
                case R.id.search_bookstore_item:
                    EventReporter.report("", "", "a_fangkuang", "搜索书城");
                    if (clickListener != null) {
                        // Search items send their own ids with the same coordinates and then clear
                        // the listener, so each listener fires at most once.
                        clickListener.onClick(OnHighlightClickListener.MENU_ID_SEARCH_BOOKSTORE, (int) selectionPoints.mPoint1.x,
                                (int) selectionPoints.mPoint1.y, (int) selectionPoints.mPoint2.y);
                        clickListener = null;
                    }
                    return;
                case R.id.search_inner_item:
                    EventReporter.report("", "", "a_fangkuang", "搜索本书");
                    if (clickListener != null) {
                        clickListener.onClick(OnHighlightClickListener.MENU_ID_SEARCH_INNER, (int) selectionPoints.mPoint1.x,
                                (int) selectionPoints.mPoint1.y, (int) selectionPoints.mPoint2.y);
                        clickListener = null;
                    }
                    return;
                case R.id.tex_read_highlight_dict:
                    onDictButtonClick();
                    return;
                case R.id.tex_read_highlight_copy:
                    EventReporter.report("", "", "a_fuzhi", "复制");
                    id = OnHighlightClickListener.MENU_ID_COPY;
                    break;
                case R.id.dict_download_status:
                    onDownloadClick();
                    return;
            }
            // Clearing the listener means later clicks on any item send nothing until setListener
            // is called again.
            if (clickListener != null) {
                clickListener.onClick(id, (int) selectionPoints.mPoint1.x, (int) selectionPoints.mPoint1.y,
                        (int) selectionPoints.mPoint2.y);
                clickListener = null;
            }
        }
    };

    /**
     * Entry point for download progress callbacks; it only redraws the download row.
     */
    public void onDownloadStatus(DownloadTask stat) {
        refreshDownloadUi(stat);
    }

    private void refreshDownloadUi(DownloadTask stat) {
        // Redraws only while the download row is visible and the dictionary panel is open. Other
        // callbacks are ignored.
        if (dictDownloadLayout.getVisibility() != View.VISIBLE || !dictView.isSelected()) {
            return;
        }
        // Only a task of type 17 whose file path equals the dictionary plugin's download path
        // affects this row.
        if (stat == null || 17 != stat.type || !SnapshotCallback.getDownloadPath("plugin_dict2").equals(stat.info.filePath)) {
            return;
        }
        int mCurrStatus = stat.info.status;
        // Statuses 4 and 5 are re-evaluated by handleDownloadState, which may start an install and
        // returns 6, 5 or 0.
        switch (mCurrStatus) {
            case 4:
            case 5:
                mCurrStatus = handleDownloadState(stat);
                break;
        }
        // Marks the dictionary installed for every instance through the static field.
        if (6 == mCurrStatus) {
            mInstallDictStatus = DICT_STATUS_INSTALLED;
        }

        // With no known total size, the row falls back to the install state: 7 when an update is
        // pending, 6 when installed. Otherwise the status is kept.
        if (stat.info.totalSize <= 0) {
            if (DICT_STATUS_UPDATE == mInstallDictStatus) {
                mCurrStatus = 7;
            } else if (DICT_STATUS_INSTALLED == mInstallDictStatus) {
                mCurrStatus = 6;
            }
        }

        String status;
        String progress;
        // Statuses 1, 2, 5, 6 and 7 have their own labels. Any other status, including 0 from
        // handleDownloadState, uses the label stored under -2.
        switch (mCurrStatus) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
                status = getStatusLabels().get(mCurrStatus);
                break;
            default:
                status = getStatusLabels().get(-2);
                break;
        }

        // The button is disabled for statuses 6 and 5, so onDownloadClick cannot start anything
        // from it then.
        if (6 == mCurrStatus || 5 == mCurrStatus) {
            dictDownloadStatusView.setEnabled(false);
        } else {
            dictDownloadStatusView.setEnabled(true);
        }

        // Statuses 1 and 2 show a percentage, with the format string chosen by whether the status
        // is 1. If RatioUtil.divide yields 0.25 for downloaded over total, 100.0 times it is cast
        // to 25. Statuses 6 and 5 show nothing, and the rest show the plugin's size text.
        switch (mCurrStatus) {
            case 1:
            case 2:
                progress = String.format(getContext().getString(
                                1 == mCurrStatus ? R.string.read_dict_download_progress_run :
                                        R.string.read_dict_download_progress),
                        String.valueOf((int) (100.0 * RatioUtil.divide(stat.info.downloadedSize, stat.info.totalSize))));
                break;
            case 6:
            case 5:
                progress = "";
                break;
            default:
                progress = SnapshotCallback.getInstance().getSizeText("plugin_dict2");
                break;
        }
        dictDownloadStatusView.setText(status);
        dictDownloadProgressView.setText(progress);
    }

    /**
     * Returns 6 when the plugin already counts as installed, 5 after starting an install from a
     * downloaded file that exists, and 0 otherwise. In the installed case, a task whose status is
     * not 4 is set to 4 and added to the download manager again.
     */
    private int handleDownloadState(DownloadTask stat) {
        if (null == stat || !stat.isValid() || null == stat.info) return 0;
        AbsPlugin plugin = PluginFactory.createPlugin(stat.name);
        if (plugin == null) return 0;
        if (isPluginInstalled(plugin)) {
            if (stat.info.status != 4) {
                stat.info.status = 4;
                FileDownloadManager.getInstance().add(stat);
            }
            return 6;
        }
        if (FILE.isExist(SnapshotCallback.getDownloadPath(stat.name))) {
            PluginInstaller.getInstance().install(plugin, stat);
            return 5;
        }
        // 本地下载文件丢失，重置下载状态
        stat.info.reset();
        // Redraws the reset task at once so the row shows its new status.
        refreshDownloadUi(stat);
        return 0;
    }

    /**
     * Posted to iconScrollLayout so the menu width is read after layout. x and y are passed on as
     * screen width and screen height.
     */
    public void setParams(final int x, final int y) {
        iconScrollLayout.post(new Runnable() {
            @Override
            public void run() {
                setParams(selectionPoints, x, y);
            }
        });
    }

    /**
     * Sets the menu height and width limit, places the popup, then waits for one global layout
     * before LayoutUpdateTask measures the dictionary panel.
     */
    public void setParams(final TwoPointF points, int screenWidth, final int screenH) {
        translateViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.highlight_scrollview_height)
                + mContext.getResources().getDimensionPixelSize(R.dimen.highlight_triangle_height);
        maxWidth = screenWidth - sidePadding * 2;
        // Largest height the popup may need for the fit test: menu row and triangle, capped
        // translation, support-by line, and the extra download row during an update.
        int translateAreaHeight = translateViewHeight + maxTranslateHeightValue + supportByHeight
                + (DICT_STATUS_UPDATE == mInstallDictStatus ? updateRowHeight : 0);
        int menuWidth = iconScrollLayout.getWidth();
        // A width of 0 means the menu is not laid out yet, so the widest allowed width is assumed.
        menuWidth = menuWidth == 0 ? maxWidth : menuWidth;
        layoutPopup(translateAreaHeight, screenWidth, screenH, menuWidth);
        final ViewTreeObserver vto = dictRootLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs only once. The removal method was renamed
                // in API 16, hence the version check.
                if (Build.VERSION.SDK_INT < 16) {
                    vto.removeGlobalOnLayoutListener(this);
                } else {
                    vto.removeOnGlobalLayoutListener(this);
                }
                // Posted rather than run directly, so the panel's children report their laid-out
                // heights when measured.
                dictRootLayout.post(new LayoutUpdateTask(WindowReadHighlight.this));
            }
        });
    }

    private void layoutPopup(int translateAreaHeight, int screenWidth, int screenH, int menuWidth) {
        searchHeight = (int) getResources().getDimension(R.dimen.highlight_search_height);
        // The search panel height is tagged on its view, just as LayoutUpdateTask tags the
        // dictionary height on its root.
        searchDetailLayout.setTag(searchHeight);

        // Above is chosen if the space over the selection minus the panel exceeds a menu row plus
        // the gap. Below is next, if the panel ends before the bottom margin; otherwise the popup
        // is centred vertically. Example: mPoint1.y 600, area 400, menu row 120 and gap 24 give
        // 200 > 144, so it goes on top.
        boolean fitTopSpace = selectionPoints.mPoint1.y - translateAreaHeight > menuHeight + arrowOffset;
        boolean fitBottomSpace = screenH - bottomMargin > selectionPoints.mPoint2.y + translateAreaHeight + arrowOffset;
        if (fitTopSpace) {
            popupTop = (int) (selectionPoints.mPoint1.y - translateViewHeight - arrowOffset);
            popupPosition = SHOW_WINDOW_POS_TOP;
        } else if (fitBottomSpace) {
            popupTop = (int) (selectionPoints.mPoint2.y + translateAreaHeight + arrowOffset - translateAreaHeight);
            popupPosition = SHOW_WINDOW_POS_BOTTOM;
        } else {
            popupTop = (screenH - translateAreaHeight) / 2;
            popupPosition = SHOW_WINDOW_POS_MIDDLE;
        }

        // A top of 0 or less is moved down to one menu row, or to the top inset when that is
        // larger.
        if (popupTop <= 0) {
            popupTop = ReadSettings.hasTopInset() ? Math.max(menuHeight,
                    ReadSettings.topInset) : menuHeight;
        }

        if (menuWidth > maxWidth) {
            menuWidth = maxWidth;
        }
        // Centres the menu on the selection's horizontal midpoint, then keeps it between
        // sidePadding and screenWidth - menuWidth - sidePadding. Example: points at x 100 and 300
        // with width 400 give 200 - 200 = 0, which is raised to sidePadding.
        int defLeft = (int) (selectionPoints.mPoint1.x + (selectionPoints.mPoint2.x - selectionPoints.mPoint1.x) / 2.0f - menuWidth / 2);
        int maxRight = screenWidth - menuWidth - sidePadding;
        if (defLeft < sidePadding) {
            defLeft = sidePadding;
        } else if (defLeft > maxRight) {
            defLeft = maxRight;
        }
        highlightLayout.setParamsLeft(defLeft);

        // Must run before startAnimation below, since it may replace popAnimation for the chosen
        // position.
        updatePositionGravity();

        // Note: 根据工具栏是否可以显示在划线选中区域上下调整工具栏屏幕上的位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, translateViewHeight); //宽高
        params.leftMargin = defLeft;
        params.topMargin = popupTop;
        if (null != menuView) {
            menuView.setLayoutParams(params);
            menuView.setVisibility(View.VISIBLE);
            menuView.startAnimation(popAnimation);
        }

    }

    /**
     * Shows the loading title and hides the support-by text while keeping its space, as INVISIBLE
     * does.
     */
    public void setDictLoading() {
        dictTranslateScroll.setVisibility(View.VISIBLE);
        dictTitleView.setText(getResources().getString(R.string.dealing_tip));
        dictSupportByView.setVisibility(View.INVISIBLE);

        // Records the current panel height as both target and offset. Before the first layout that
        // height is 0, so both are read again from the icon row after the next layout.
        translateHeight = dictRootLayout.getHeight();
        dictHeightOffset = translateHeight;
        if (dictHeightOffset == 0) {
            dictRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    translateHeight = iconScrollLayout.getHeight();
                    dictHeightOffset = translateHeight;
                }
            });
        }
    }

    /**
     * Starts a lookup for one word. Loading is shown first, then the service translates with a
     * listener bound to this word. With a null service no request is sent, the panel keeps its
     * loading text and the support-by text is empty.
     */
    public void setDictText(final String text, final PluginRely.IDict service) {
        dictWord = text;
        dictPlugin = service;

        setDictLoading();
        DictTranslateWordListener listener = new DictTranslateWordListener(text);
        // Decides later whether the support-by line gets an icon and a click action.
        isChineseWord = StringUtil.isChinese(text);
        if (service != null) {
            service.translateWord(text, listener);
        }
        listener.setSupportBy(null == service ? "" : service.translateSupportBy());
    }

    public void setListener(OnHighlightClickListener listener) {
        clickListener = listener;
    }

    /**
     * Read only in build, so it must be set before build to take effect.
     */
    public void setShowRubber(boolean showRubber) {
        this.showRubber = showRubber;
    }

    /**
     * Read in build to select a style icon, so it must be set before build to take effect.
     */
    public void setNotesType(int notesType) {
        this.notesType = notesType;
    }

    @Override
    public void onEnterAnimation() {
        // Nothing.
    }

    @Override
    public void onCloseAnimation() {
        // Nothing.
    }

    /**
     * TOP loads the bottom-anchored pop animation and gives both panels bottom gravity. BOTTOM
     * loads the top-anchored animation, MIDDLE keeps the one already loaded, and both use top
     * gravity.
     */
    private void updatePositionGravity() {
        highlightLayout.setPosition(popupPosition);
        switch (popupPosition) {
            case SHOW_WINDOW_POS_TOP:
                popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
                popAnimation.setDuration(300);

                ((FrameLayout.LayoutParams) dictRootLayout.getLayoutParams()).gravity = Gravity.BOTTOM;
                ((FrameLayout.LayoutParams) searchDetailLayout.getLayoutParams()).gravity = Gravity.BOTTOM;
                break;
            case WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM:
            case WindowReadHighlight.SHOW_WINDOW_POS_MIDDLE:
                if (WindowReadHighlight.SHOW_WINDOW_POS_BOTTOM == popupPosition) {
                    popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
                    popAnimation.setDuration(300);
                }
                ((FrameLayout.LayoutParams) dictRootLayout.getLayoutParams()).gravity = Gravity.TOP;
                ((FrameLayout.LayoutParams) searchDetailLayout.getLayoutParams()).gravity = Gravity.TOP;
                break;
        }
    }

    /**
     * Shows the first-use guide until its click stores the GuideHighlight flag. Touches are
     * intercepted from when the guide appears until that click.
     */
    private void showGuideIfNeeded() {
        interceptTouch = false;
        if (!SPHelperTemp.getInstance().getBoolean("GuideHighlight", false)) {
            clearLineView.post(new Runnable() {
                @Override
                public void run() {
                    interceptTouch = true;
                    int[] location = new int[2];
                    clearLineView.getLocationOnScreen(location);
                    // The guide points at the first menu button. Its y is moved up by the status
                    // bar height when the button lies in the lower half of the display.
                    new HighLightGuide((FrameLayout) ((Activity) mContext).getWindow()
                            .getDecorView(), location[0], location[1] - (location[1] > DeviceInfor.DisplayHeight() / 2 ?
                            Util.getStatusBarHeight() : 0), new HighLightGuide.ClickListener() {
                        @Override
                        public void onclick() {
                            SPHelperTemp.getInstance().setBoolean("GuideHighlight",
                                    true);
                            interceptTouch = false;

                        }
                    }).build();
                }
            });
        }
    }

    /** The guide points at this menu: it leaves the window with it. */
    @Override
    void removeSelf() {
        super.removeSelf();
        HighLightGuide.dismiss((FrameLayout) ((Activity) mContext).getWindow().getDecorView());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the guide is shown, touches inside the menu bounds are consumed. Others go to the
        // base class.
        if (interceptTouch && contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keeps every touch from reaching the menu's children while the guide is shown.
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * UNINSTALL unless isPluginInstalled holds. Then it is INSTALLED, or UPDATE when a newer
     * version exists and its update is ready.
     */
    private void initInstallStatus() {
        mInstallDictStatus = DICT_STATUS_UNINSTALL;
        DictPlugin plugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        if (isPluginInstalled(plugin)) {
            mInstallDictStatus = DICT_STATUS_INSTALLED;
            if (SnapshotCallback.getInstance().hasNewVersion("plugin_dict2", plugin.getCurrVersion())) {
                if (SnapshotCallback.getInstance().isUpdateReady("plugin_dict2")) {
                    mInstallDictStatus = DICT_STATUS_UPDATE;
                }
            }
        }
        // needDictDownload therefore starts true only for an uninstalled dictionary.
        needDictDownload = DICT_STATUS_UNINSTALL == mInstallDictStatus;
    }

    /**
     * Counts as installed only when the plugin object reports it and a plugin.meta file exists in
     * the dictionary's plugin directory.
     */
    private boolean isPluginInstalled(AbsPlugin plugin) {
        return plugin != null && plugin.isInstall(0.0, false)
                && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta");
    }

    final void onDownloadClick() {
        DownloadTask stat = SnapshotCallback.getInstance().getDownloadTask("plugin_dict2");
        if (stat == null) {
            return;
        }
        // Nothing happens when installed or when the task status is 5. Status 4 goes through
        // handleDownloadState, and any other status goes through the network check.
        if (DICT_STATUS_INSTALLED == mInstallDictStatus || 5 == stat.info.status) {
        } else {
            if (4 == stat.info.status) {
                handleDownloadState(stat);
            } else {
                //下载的是字典
                if (DICT_STATUS_UNINSTALL == mInstallDictStatus && 0 == stat.info.status) {
                    EventReporter.report("", "", "a_zidianxz", "字典下载");
                }
                checkNetworkAndDownload(stat);
            }
        }
    }

    final void onDictButtonClick() {
        // Taps that Util.inQuickClick rejects are dropped, so a double tap cannot toggle twice.
        if (Util.inQuickClick()) return;
        boolean dictActive = dictView.isSelected();
        dictView.setSelected(!dictActive);
        searchView.setSelected(false);
        boolean showDictPanel = !dictActive;
        if (showDictPanel) {
            // Opening refreshes the download row first, so its text matches the task's current
            // status.
            refreshDownloadUi(SnapshotCallback.getInstance().getDownloadTask("plugin_dict2"));
        }
        // With needDictDownload set, the offset is cleared and LayoutUpdateTask will not reopen
        // the panel. Otherwise it opens the panel again once measured.
        if (needDictDownload) {
            expandOnLayout = false;
            dictHeightOffset = 0;
        } else {
            expandOnLayout = true;
        }
        animateSwitch(showDictPanel, false);
    }

    final void onSearchButtonClick() {
        if (Util.inQuickClick()) return;
        boolean isVisible = searchView.isSelected();
        searchView.setSelected(!isVisible);
        // Set on every click, closing too, so shouldShowDictSection is false during this switch.
        // onAnimationEnd clears it after a close.
        searchActive = true;
        dictView.setSelected(false);
        animateSwitch(!isVisible, true);
    }

    /**
     * One animator running from 0 to 1 is shared by all switches. Cancelling a running switch
     * still delivers its end callback; its listeners are then removed, so only this switch's
     * listeners stay attached.
     */
    final synchronized void animateSwitch(final boolean show, final boolean toSearch) {
        final boolean shouldShowDictSection = shouldShowDictSection();
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(0f, 1f);
            slideAnimator.setInterpolator(new LinearInterpolator());
        }
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        slideAnimator.removeAllUpdateListeners();
        slideAnimator.removeAllListeners();
        // The visible panel being replaced, or null when the other panel is not open.
        final View fromView = toSearch ?
                (dictRootLayout.getVisibility() == View.VISIBLE ? dictRootLayout : null) :
                (searchDetailLayout.getVisibility() == View.VISIBLE ? searchDetailLayout : null);
        final View toView = toSearch ? searchDetailLayout : dictRootLayout;
        // startHeight is the replaced panel's height, 0 if none, and endHeight is the change to
        // the target. Example: dictionary open at 300, opening search at 120 gives start 300 and
        // end -180, so the dictionary shrinks to 120 while search jumps to 120.
        int startHeight = fromView == null ? 0 : (toSearch ? translateHeight : searchHeight);
        int endHeight = (toSearch ? searchHeight : translateHeight) -
                startHeight - (shouldShowDictSection ? dictHeightOffset : 0);
        // Opening from nothing uses the short eased run. Swapping panels uses the longer linear
        // run.
        if (fromView == null) {
            slideAnimator.setDuration(SHORT_ANIM_MS);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            slideAnimator.setDuration(ANIM_DURATION_MS);
            slideAnimator.setInterpolator(new LinearInterpolator());
        }
        final int finalStartHeight = startHeight;
        final int finalEndHeight = endHeight;
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                if (fromView != null) {
                    fromView.getLayoutParams().height = (int) (finalStartHeight + finalEndHeight * ratio);
                    fromView.requestLayout();
                }
                toView.setVisibility(View.VISIBLE);
                // When showing, the target grows with the ratio if nothing is replaced, or jumps
                // to its final height if something is. When hiding, it is set to startHeight,
                // which is 0 if no other panel is open, and removed at the end.
                int targetHeight = show ?
                        (fromView == null ? (int) (finalStartHeight + finalEndHeight * ratio) : finalStartHeight + finalEndHeight) :
                        finalStartHeight;
                toView.getLayoutParams().height = targetHeight;
                toView.requestLayout();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fromView != null) {
                    fromView.setVisibility(View.VISIBLE);
                }
                if (!show) {
                    return;
                }
                if (fromView == null) {
                    toView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On show, the replaced panel is removed at the end. On hide, the target panel is
                // removed and searchActive is cleared.
                if (show && fromView != null) {
                    fromView.setVisibility(View.GONE);
                }
                else if(!show){
                    toView.setVisibility(View.GONE);
                }
                if (!show) {
                    searchActive = false;
                }
            }
        });
        slideAnimator.start();
    }

    /**
     * Built on first use. Keys are the statuses refreshDownloadUi shows, with -2 as the fallback
     * label.
     */
    private SparseArray<String> getStatusLabels() {
        if (statusLabels == null) {
            statusLabels = new SparseArray<>();
            statusLabels.put(2, getContext().getString(R.string.skin_list_resume));
            statusLabels.put(1, getContext().getString(R.string.skin_list_pause));
            statusLabels.put(6, getContext().getString(R.string.plugin_installed));
            statusLabels.put(7, getContext().getString(R.string.plugin_Update));
            statusLabels.put(5, getContext().getString(R.string.plugin_install));
            statusLabels.put(-2, getContext().getString(R.string.skin_list_free_download));
        }
        return statusLabels;
    }

    private boolean shouldShowDictSection() {
        // The dictionary offset applies only outside a search switch and while needDictDownload is
        // set.
        return !searchActive && needDictDownload;
    }

    final void toggleDownloadStatus(DownloadTask stat) {
        if (stat == null) {
            return;
        }
        // The download manager changes the task's state by its key, and the row is then redrawn.
        FileDownloadManager.getInstance().changeStatus(stat.getKey());
        refreshDownloadUi(stat);
    }

    private void checkNetworkAndDownload(final DownloadTask stat) {
        if (stat == null) return;
        int netType = DeviceInfor.getNetType(APP.getAppContext());
        // A type of -1 shows only a toast and starts nothing.
        if (-1 == netType) {
            APP.showToast(APP.getString(R.string.network_general_error));
            return;
        }
        // The download toggles at once when the task status is 1 or the network type is 3.
        // Otherwise it needs a stored allowance for this task name or the user's confirmation in
        // the dialog.
        boolean canDownload = stat.info.status == 1 || 3 == netType;
        if (!canDownload) {
            if (null == noWifiDownloadAllowed) {
                noWifiDownloadAllowed = new ArrayMap<>();
            }
            canDownload = noWifiDownloadAllowed.containsKey(stat.name) && noWifiDownloadAllowed.get(stat.name);
        }
        if (canDownload) {
            toggleDownloadStatus(stat);
        } else {
            // The dialog's footer events reach the listener through FooterClickAdapter, which maps
            // them to which 0 or 1.
            APP.showDialog_custom("", APP.getString(R.string.voice_network_not_wifi), R.array.alert_voice_btn_d, new FooterClickAdapter(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Button 1 stores the allowance for this task name and toggles the download;
                    // button 0 only closes.
                    switch (which) {
                        case 0:
                            // 取消
                            break;
                        case 1:
                            // 继续
                            if (null == noWifiDownloadAllowed) {
                                noWifiDownloadAllowed = new ArrayMap<>();
                            }
                            noWifiDownloadAllowed.put(stat.name, true);
                            toggleDownloadStatus(stat);
                            break;
                    }
                    dialog.dismiss();
                }
            }), true, null);
        }
    }

    /**
     * Hands the dialog's footer buttons to a DialogInterface listener: 11 (OK) as which 1, any
     * other button as which 0. The dialog closes itself, so dismiss is a no-op here.
     */
    static class FooterClickAdapter implements IDefaultFooterListener, DialogInterface {
        private final DialogInterface.OnClickListener listener;

        FooterClickAdapter(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onEvent(int type, Object param) {
            listener.onClick(this, type == 11 ? 1 : 0);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void dismiss() {
        }
    }

    /**
     * Fills dictTranslateLayout with result views for one word and then sets the panel state. The
     * word is also used as the title and for retry.
     */
    public class DictTranslateWordListener implements TranslateWordListener {

        String word;
        private String supportBy;

        public DictTranslateWordListener(String word) {
            this.word = word;
        }

        public void setSupportBy(String supportBy) {
            this.supportBy = supportBy;
        }

        @Override
        public void TranslateOk(final DictParaphrasisInfo info) {
            // Replaces dictInfo even when the result is null.
            dictInfo = info;
            if (info == null) {
                showTranslateState(false);
                return;
            }

            // Each entry in the CC list is passed with its index, so only entries after the first
            // pad their spelling line. The single CC entry is used only when it has spellings.
            if (info.mCCInfos != null) {
                for (int i = 0; i < info.mCCInfos.length; i++) {
                    DictParaphrasisInfo.CCMeanInfo ccMeanInfo = info.mCCInfos[i];
                    if (ccMeanInfo == null) {
                        continue;
                    }
                    addCCMeanViews(ccMeanInfo, i);
                }
            } else if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                addCCMeanViews(info.mCCInfo, 0);
            }

            // A tiled separator line is added before the phonetic items only when the single CC
            // entry has spellings.
            if (info.mYbsInfos != null) {
                if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(),
                            R.drawable.dict_h_line);
                    BitmapDrawable localBitmapDrawable = new BitmapDrawable(b);
                    localBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
                    localBitmapDrawable.setDither(true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lp.topMargin = Util.dipToPixel(getContext(), 5);
                    lp.bottomMargin = Util.dipToPixel(getContext(), 5);
                    lp.leftMargin = Util.dipToPixel(getContext(), 12);
                    lp.rightMargin = Util.dipToPixel(getContext(), 12);
                    View v = new View(getContext());
                    v.setBackgroundDrawable(localBitmapDrawable);
                    v.setLayoutParams(lp);
                    dictTranslateLayout.addView(v, lp);
                }

                // If the word has any English letters, each non-empty content text gets the
                // bracketed prefix below.
                boolean englishChar = StringUtil.countEnglishChars(word) > 0;
                for (DictParaphrasisInfo.DictYbsInfo ybsInfo : info.mYbsInfos) {
                    View layout = View.inflate(getContext(),
                            R.layout.read_highlight_dict_item, null);
                    TextView pronView = (TextView) layout.findViewById(R.id.dict_pron);
                    String pron = "";
                    // The pronunciation text joins both phonetic forms, then on a new line any
                    // inflected forms in mBxInfo. Each form is appended directly after the
                    // previous one.
                    if (!TextUtils.isEmpty(ybsInfo.mDjFy)) {
                        pron += "UK：[" + ybsInfo.mDjFy + "] ";
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mKkFy)) {
                        pron += "US：[" + ybsInfo.mKkFy + "]";
                    }
                    if (info.mBxInfo != null) {
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast) ||
                                !TextUtils.isEmpty(info.mBxInfo.mIng)
                                || !TextUtils.isEmpty(info.mBxInfo.mDone) ||
                                !TextUtils.isEmpty(info.mBxInfo.mThird)
                                || !TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            pron += "\n";
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast))
                            pron += "过去式：" + info.mBxInfo.mPast;
                        if (!TextUtils.isEmpty(info.mBxInfo.mIng))
                            pron += "进行时：" + info.mBxInfo.mIng;
                        if (!TextUtils.isEmpty(info.mBxInfo.mDone))
                            pron += "过去分词：" + info.mBxInfo.mDone;
                        if (!TextUtils.isEmpty(info.mBxInfo.mThird))
                            pron += "第三人称：" + info.mBxInfo.mThird;
                        if (!TextUtils.isEmpty(info.mBxInfo.mPl))
                            pron += "复数：" + info.mBxInfo.mPl;
                    }
                    if (TextUtils.isEmpty(pron)) {
                        pronView.setVisibility(View.GONE);
                    } else {
                        pronView.setVisibility(View.VISIBLE);
                        pronView.setText(pron);
                    }

                    String content = "";
                    if (ybsInfo.mCxsInfo != null) {
                        // Each part of speech is separated by a newline: its label on its own
                        // line, then its meanings joined by the full-width semicolon. Example:
                        // label n. with meanings a and b gives n., a newline, then a；b.
                        for (int i = 0; i < ybsInfo.mCxsInfo.length; i++) {
                            DictParaphrasisInfo.DictCxsInfo cxsInfo = ybsInfo.mCxsInfo[i];
                            if (i != 0) {
                                content += "\n";
                            }
                            if (!TextUtils.isEmpty(cxsInfo.mCx)) {
                                content += cxsInfo.mCx + "\n";
                            }
                            for (int j = 0; j < cxsInfo.mJxs.length; j++) {
                                content += cxsInfo.mJxs[j];
                                if (j < cxsInfo.mJxs.length - 1) {
                                    content += "；";
                                }
                            }
                        }
                    }

                    TextView contentView = (TextView) layout.findViewById(R.id.dict_content);
                    if (TextUtils.isEmpty(content)) {
                        contentView.setVisibility(View.GONE);
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        if (englishChar) {
                            content = "[英] " + content;
                        }
                        contentView.setText(content);
                    }

                    // An item with neither pronunciation nor content is not added.
                    if (!TextUtils.isEmpty(pron) || !TextUtils.isEmpty(content)) {
                        dictTranslateLayout.addView(layout);
                    }
                }
            }
            showTranslateState(true);
        }

        @Override
        public void TranslateOk(View view) {
            if (view == null) {
                showTranslateState(false);
                return;
            }

            dictTranslateLayout.addView(view);
            showTranslateState(true);
        }

        /**
         * Adds one item per spelling. meanIndex runs across all spellings of the entry, so
         * meanings are numbered 1, 2, 3 without restarting, each followed by its example when
         * present, then the other labelled fields on new lines.
         */
        private void addCCMeanViews(DictParaphrasisInfo.CCMeanInfo ccMeanInfo, int ccIndex) {
            if (ccMeanInfo == null || ccMeanInfo.mSpells == null) {
                return;
            }
            int meanIndex = 1;
            for (int i = 0; i < ccMeanInfo.mSpells.length; i++) {
                DictParaphrasisInfo.CCSpell spell = ccMeanInfo.mSpells[i];
                View layout = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                TextView pttonView = (TextView) layout.findViewById(R.id.dict_pron);
                if (!TextUtils.isEmpty(spell.mSpell)) {
                    if (ccIndex != 0) {
                        pttonView.setPadding(0, textPaddingTop, 0, 0);
                    }
                    pttonView.setText(spell.mSpell);
                } else {
                    pttonView.setVisibility(View.GONE);
                }
                String mean = "";
                if (spell.mMeans != null && spell.mMeans.length > 0) {
                    for (int j = 0; j < spell.mMeans.length; j++) {
                        String tmp = spell.mMeans[j];
                        if (!TextUtils.isEmpty(tmp)) {
                            mean += meanIndex++ + "、" + tmp;
                            String word = spell.mWords[j];
                            if (!TextUtils.isEmpty(word)) {
                                mean += "\n";
                                mean += "例句：";
                                mean += word;
                            }
                        }
                    }

                }
                if (!TextUtils.isEmpty(spell.mPhrase)) {
                    mean += "\n";
                    mean += "出自：";
                    mean += spell.mPhrase;
                }
                if (!TextUtils.isEmpty(spell.mAntonym)) {
                    mean += "\n";
                    mean += "反义词：";
                    mean += spell.mAntonym;
                }
                if (!TextUtils.isEmpty(spell.mSynonym)) {
                    mean += "\n";
                    mean += "同义词：";
                    mean += spell.mSynonym;
                }
                if (!TextUtils.isEmpty(spell.mUsage)) {
                    mean += "\n";
                    mean += "用法：";
                    mean += spell.mUsage;
                }
                if (!TextUtils.isEmpty(spell.mSentences)) {
                    mean += "\n";
                    mean += "例句：";
                    mean += spell.mSentences;
                }
                TextView contentView = (TextView) layout.findViewById(R.id.dict_content);
                if (TextUtils.isEmpty(mean)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    // Top padding goes on the first spelling's content, and on a spelling line
                    // only for entries after the first.
                    if (i == 0) {
                        contentView.setPadding(0, textPaddingTop, 0, 0);
                    }
                    contentView.setText(mean);
                }
                dictTranslateLayout.addView(layout);
            }
        }

        @Override
        public void TranslateError() {
            showTranslateState(false);
        }

        /**
         * Does nothing while needDictDownload is true, which is from construction for an
         * uninstalled dictionary and after any successful result, so a later result does not
         * replace the shown one.
         */
        private void showTranslateState(boolean ok) {
            if (needDictDownload) {
                return;
            }
            dictTranslateScroll.setVisibility(View.VISIBLE);
            dictSupportByView.setText(supportBy);
            dictSupportByView.setVisibility(View.VISIBLE);
            if (ok) {
                // Success locks the panel and titles it with the word. For words that are not
                // Chinese, the support-by line gets an icon and a click that sends MENU_ID_DICT
                // once.
                needDictDownload = true;
                dictTitleView.setOnClickListener(null);
                dictTitleView.setText(word);
                ((LinearLayout.LayoutParams) dictTitleView.getLayoutParams()).bottomMargin = Util.dipToPixel(3);
                if (!isChineseWord) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_dict_click);
                    drawable.setBounds(0, 0, Util.dipToPixel2(12), Util.dipToPixel2(12));

                    dictSupportByView.setCompoundDrawables(null, null, drawable, null);
                }
                dictSupportByView.setOnClickListener(isChineseWord ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick(OnHighlightClickListener.MENU_ID_DICT, (int) selectionPoints.mPoint1.x,
                                    (int) selectionPoints.mPoint1.y, (int) selectionPoints.mPoint2.y);
                            clickListener = null;
                        }
                    }
                });
            } else {
                // On failure with a network, the title becomes a retry that reruns setDictText
                // with the same word and service. Without a network it shows a no-translation
                // message and takes no clicks.
                if (NetTypeUtil.isNetworkAvailable()) {
                    dictTitleView.setText(getResources().getString(R.string.tip_load_more_error));
                    dictTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDictText(word, dictPlugin);
                        }
                    });
                } else {
                    dictTitleView.setText(getResources().getString(R.string.read_dict_translation_null));
                    dictTitleView.setOnClickListener(null);
                }

                dictTranslateLayout.requestLayout();
            }

        }
    }
}
