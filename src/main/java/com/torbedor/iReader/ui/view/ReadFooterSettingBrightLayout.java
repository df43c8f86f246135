/*
 * Builds the brightness-and-theme page of the reading settings footer: a row of at most four theme
 * thumbnails, an eye-protection toggle, and a brightness seek bar. Construction reads everything
 * from ConfigMgr. The theme map and current theme file fill and highlight the thumbnails. The
 * stored brightness fraction, scaled by 100, seeds a bar that runs from 10 to 100. The general
 * config's night flag and style record are synced from the current theme's file name. Theme taps
 * move the highlight and then report CHANGE_THEME. Bar drags report a new brightness only when the
 * value differs from the last one. Both go to the ISettingBright listener given by
 * setBrightListener.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Summary;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.listener.ISettingBright;
import com.torbedor.iReader.ui.extension.view.listener.ListenerStyleItem;

import java.util.Iterator;
import java.util.Map;

public class ReadFooterSettingBrightLayout extends LinearLayout {
    /**
     * Sent along with theme-thumbnail clicks to onThemeItemClick.
     */
    public static final int CHANGE_THEME = 1;
    // 更换样式
    public static final int CHANGE_STYLE = 2;
    protected int mMaxValue;
    protected int mMinValue;
    protected int mCurProgress = -1;
    protected int mMuilt = 1;
    private Map<String, Config_Read_Summary> mThemeMap;
    private String mUseThemeFile;
    CheckedTextView mEyeProtectCtv;
    private ViewGroup mThemeLayout;
    private Line_SeekBar mLine_SeekBar;
    ISettingBright mBrightListener;
    private ListenerStyleItem mListenerStyleItem;
    /**
     * Child position of the highlighted thumbnail in mThemeLayout. It is kept by setThemeLayout
     * and changeThemeSelected.
     */
    private int mSelectedThemeIndex;
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Config_Read_Summary attached in setThemeLayout. The highlight moves
            // before the listener is told, so the row updates even when no listener is set.
            Config_Read_Summary summary = (Config_Read_Summary) v.getTag();

            changeThemeSelected(summary);

            boolean autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            if (mBrightListener != null)
                mBrightListener.onThemeItemClick(summary, CHANGE_THEME);
        }
    };
    private ListenerSeek mListenerSeek = new ListenerSeek() {
        @Override
        public void onSeek(View v, int value, int maxValue, boolean fromUser) {
        }

        @Override
        public void adjust(View v, int value, int maxValue, boolean fromUser) {
            // Repeated adjust calls with the same value do not notify again. mCurProgress starts
            // at the configured brightness times 100.
            if (mCurProgress != value) {
                mCurProgress = value;

                if (mBrightListener != null) {
                    mBrightListener.onChangeBright(mCurProgress);
                }
            }
        }
    };

    public ReadFooterSettingBrightLayout(Context context) {
        this(context, null);
    }

    public ReadFooterSettingBrightLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.read_footer_setting_color_layout, this);

        // 护眼模式按钮
        mEyeProtectCtv = (CheckedTextView) findViewById(R.id.eye_protect_ctv);
        mThemeLayout = (ViewGroup) findViewById(R.id.read_Theme);
        // These lookups work only because the layout was inflated into this view just above.
        mLine_SeekBar = (Line_SeekBar) findViewById(R.id.read_bright_adjust_group_id);

        // 获得 theme 列表
        mThemeMap = ConfigMgr.getInstance().getThemes();
        // The current theme's file name decides which thumbnail starts highlighted.
        mUseThemeFile = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        setThemeLayout(context);

        // 初始化 "护眼模式" 选中
        mEyeProtectCtv.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        // "护眼模式" 按钮点击监听
        mEyeProtectCtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEyeProtectCtv.toggle();
                // The config flag is read before and after the Util call to see whether turning
                // protection on took effect, since the checkbox has already been toggled.
                boolean protectEyeslast = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                Util.changeProtectEyesMIUILocal(mEyeProtectCtv.isChecked());
                boolean protectEyes = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                // 护眼模式未能开启时将按钮状态设为原状态
                if (!protectEyeslast && !protectEyes) {
                    mEyeProtectCtv.setChecked(protectEyeslast);
                }
                // 埋点
                ArrayMap<String, String> map = new ArrayMap<>();
                // The event tag is "0" when protection ends up on and "1" otherwise.
                map.put("tg", protectEyes ? "0" : "1");
                BEvent.event("ep_cartoon", map);
            }
        });

        Aliquot aliquot_L = new Aliquot(0, R.drawable.icon_adjust_bright_small, 1);
        Aliquot aliquot_R = new Aliquot(0, R.drawable.icon_adjust_bright_large, 0);

        // mMuilt is still its default 1 here, so each step button changes brightness by one.
        aliquot_L.mAliquotValue = -mMuilt;
        aliquot_R.mAliquotValue = mMuilt;

        boolean isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
        float defaultBright = ConfigMgr.getInstance().getReadConfig().mBrightness;
        // Sets the range to 10–100 with step 1. Example: a stored brightness of 0.6 becomes
        // progress 60, and the cast truncates 0.555 to 55.
        init(100, 10, (int) (defaultBright * 100), 1, isAutoBright, true);

        // Night is inferred from the theme file prefix. The style record is written only outside
        // night mode.
        boolean isNight = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeReadNight(isNight);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode())
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        // build must come after init(...) above so the bar gets the configured limits instead of
        // the field defaults.
        mLine_SeekBar.build(mMaxValue, mMinValue, mCurProgress, aliquot_L, aliquot_R, false);
        mLine_SeekBar.setListenerSeek(mListenerSeek);
    }

    /**
     * Only stores the range, start value and step. It takes effect when build is called
     * afterwards.
     */
    public void init(int maxBright, int minBRight, int mDefaultBright, int dataJump, boolean isAutoBright,
            boolean isAutoSysMode) {
        mMaxValue = maxBright;
        mCurProgress = mDefaultBright;
        mMuilt = dataJump;
        mMinValue = minBRight;
    }

    private void setThemeLayout(Context context) {
        // index counts only the thumbnails actually added, so it always equals the child position
        // passed to addView.
        int index = 0;
        if (mThemeMap != null) {
            for (Iterator<Map.Entry<String, Config_Read_Summary>> iterator =
                    mThemeMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, Config_Read_Summary> entry = iterator.next();
                Config_Read_Summary summary = entry.getValue();
                LOG.D("theme2", "summary:" + summary.name + " " + summary.file);
                // Selection is computed before filtering, but a skipped theme is never added, so
                // it cannot become the highlighted one.
                boolean isSelected = summary.file.equals(mUseThemeFile);

                // Themes with an empty file name or a "theme_user" prefix are skipped, and the
                // loop stops once four thumbnails exist.
                if (TextUtils.isEmpty(summary.file) || summary.file.startsWith("theme_user"))
                    continue;
                if (index == 4)
                    break;

                ImageStyleView imageViewStyleItem = new ImageStyleView(context, true);
                Config_Read_Theme theme = Config_Read_Theme.load(summary.file);
                Bitmap bitmap = null;

                // The thumbnail image comes from summary.thumb first, then from the theme's
                // background image if it uses one. Night themes always get the moon drawable
                // instead.
                if (!STR.isEmptyNull(summary.thumb)) {
                    bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), summary.thumb);
                }
                if (bitmap == null && theme.usBgImg) {
                    bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), theme.bgImgPath);
                }
                if (bitmap != null) {
                    imageViewStyleItem.setBitmap(bitmap, true);
                }
                // The border drawable is chosen by the file-name prefix, with an oval shape for
                // all other themes.
                if (summary.file.startsWith("theme_bg_yejian")) {
                    bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.night_moon);
                    imageViewStyleItem.setBitmap(bitmap, true);
                    imageViewStyleItem.setBorderDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.selector_read_border_night));
                } else if (summary.file.startsWith("theme_read_green")) {
                    imageViewStyleItem.setBorderDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.selector_read_border_gree));
                } else if (summary.file.startsWith("theme_read_white")) {
                    imageViewStyleItem.setBorderDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.selector_read_border_white));
                } else {
                    imageViewStyleItem.setBorderDrawable(
                            ContextCompat.getDrawable(getContext(), R.drawable.shape_read_bg_item_oval));
                }
                imageViewStyleItem.setColor(theme.bgColor);
                imageViewStyleItem.setIsSelect(isSelected);
                if (isSelected) {
                    mSelectedThemeIndex = index;
                }

                // Each thumbnail is 76dp wide and as tall as the read_menu_style_height dimension.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.dipToPixel(76),
                        getResources().getDimensionPixelSize(R.dimen.read_menu_style_height));

                imageViewStyleItem.setTag(summary);
                imageViewStyleItem.setOnClickListener(mClickListener);
                mThemeLayout.addView(imageViewStyleItem, index, layoutParams);
                index++;
                // index has already been incremented, so content descriptions are numbered from 1.
                Util.setContentDesc(imageViewStyleItem, "bgcolor_" + (index));
            }
        }
    }

    public void changeThemeSelected(Config_Read_Summary summary) {
        if (summary == null) {
            return;
        }

        // Themes are matched by file name. Every child must be an ImageStyleView tagged with a
        // Config_Read_Summary, as setThemeLayout creates them.
        int themeCount = mThemeLayout == null ? 0 : mThemeLayout.getChildCount();
        View view;
        ImageStyleView imageViewStyleItem;
        Config_Read_Summary summary2;
        boolean isSelect;
        for (int i = 0; i < themeCount; i++) {
            view = mThemeLayout.getChildAt(i);
            summary2 = (Config_Read_Summary) view.getTag();
            imageViewStyleItem = (ImageStyleView) view;
            isSelect = summary.file.equals(summary2.file);
            imageViewStyleItem.setIsSelect(isSelect);
            if (isSelect) {
                mSelectedThemeIndex = i;
            }

            // Redraws each item so the changed selection state becomes visible.
            imageViewStyleItem.postInvalidate();
        }
    }

    public void setListenerStyleItem(ListenerStyleItem listenerStyleItem) {
        mListenerStyleItem = listenerStyleItem;
    }

    public void setBrightListener(ISettingBright brightListener) {
        this.mBrightListener = brightListener;
    }
}
