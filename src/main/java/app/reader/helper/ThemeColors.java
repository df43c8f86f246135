/*
 * Keeps the current theme tint and background colors in static fields and applies them to images,
 * drawables, text and view backgrounds. When a field holds COLOR_NONE there is no theme, and most
 * helpers then leave their target untouched, so callers can call them unconditionally. It also
 * builds rounded GradientDrawable shapes and a selected/unselected StateListDrawable for themed
 * backgrounds.
 */
package app.reader.helper;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

public class ThemeColors {

    public static final int PALETTE_COLOR_1 = -658192;
    public static final int PALETTE_COLOR_2 = -7645398;
    public static final int PALETTE_COLOR_3 = -1059136;
    public static final int PALETTE_COLOR_4 = -7645398;
    public static final int PALETTE_COLOR_5 = -12963535;
    public static final int PALETTE_COLOR_6 = -3562366;
    public static final int PALETTE_COLOR_7 = -3348273;
    public static final int PALETTE_COLOR_8 = -10142623;
    public static final int PALETTE_COLOR_9 = -16636619;
    public static final int PALETTE_COLOR_10 = -8878701;
    public static final int PALETTE_COLOR_11 = -182970078;
    public static final int PALETTE_COLOR_12 = -4539715;

    /**
     * Being 0, it also equals fully transparent black, so that color cannot serve as a theme
     * color.
     */
    public static final int COLOR_NONE = 0x00000000; // 无色彩

    /**
     * 当前的主题色
     */
    public static int themeTintColor = COLOR_NONE;
    /**
     * 当前的主题背景色
     */
    public static int themeBackgroundColor = COLOR_NONE;

    /**
     * Resetting both fields makes the tint and background helpers below no-ops. The exception is
     * setTextColorWithAlpha, which then uses its own color.
     */
    public static void resetThemeColors() {
        themeTintColor = COLOR_NONE;
        themeBackgroundColor = COLOR_NONE;
    }

    public static void tintImage(ImageView view) {
        if (themeTintColor == COLOR_NONE || view == null)
            return;
        tintDrawable(view.getDrawable());
    }

    public static Drawable tintDrawable(Drawable drawable) {
        if (themeTintColor == COLOR_NONE || drawable == null)
            return drawable;
        // mutate gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        Drawable d = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
        d.setColorFilter(themeTintColor, PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static void tintDrawableWithAlpha(Drawable drawable, float alpha) {
        if (themeTintColor == COLOR_NONE || drawable == null)
            return;
        // Unlike tintDrawable, it does not mutate first, and SRC_ATOP draws the alpha-scaled tint
        // over the drawable's own pixels.
        drawable.setColorFilter(withAlpha(themeTintColor, alpha), PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintText(TextView view) {
        if (themeTintColor == COLOR_NONE || view == null)
            return;
        view.setTextColor(themeTintColor);
    }

    public static void setTextColorWithAlpha(TextView view, int color, float alpha) {
        // Unlike the other helpers, it always sets a color: the given one when there is no theme,
        // the tint when there is one. Alpha scales either.
        if (themeTintColor == COLOR_NONE) {
            view.setTextColor(withAlpha(color, alpha));
        } else {
            view.setTextColor(withAlpha(themeTintColor, alpha));
        }
    }

    public static void setBackgroundTint(View view) {
        if (themeBackgroundColor == COLOR_NONE || view == null)
            return;
        view.setBackgroundColor(themeBackgroundColor);
    }

    public static void setBackgroundWithAlpha(View view, float alpha) {
        if (themeBackgroundColor == COLOR_NONE || view == null)
            return;
        view.setBackgroundColor(withAlpha(themeBackgroundColor, alpha));
    }

    public static void setSelectedBackground(View view) {
        if (themeTintColor == COLOR_NONE || view == null)
            return;
        // Selected views get the accent stroke at the selected width. Otherwise they get a 2 px
        // stroke of the tint at a quarter of its alpha. The fill stays transparent, and the corner
        // radius comes from dp_16.
        view.setBackgroundDrawable(ThemeColors.createStateDrawable(
                COLOR_NONE,
                APP.getResources().getColor(R.color.color_common_text_accent),
                withAlpha(themeTintColor, 0.25f),
                APP.getResources().getDimensionPixelSize(R.dimen.shape_selected_stroke_width), 2,
                APP.getResources().getDimensionPixelSize(R.dimen.dp_16)));
    }

    public static int withAlpha(int color, float alpha) {
        // Scales the existing alpha and truncates: an opaque color at 0.25 gives 255 * 0.25 =
        // 63.75, stored as 63. The RGB channels are unchanged.
        return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    public static void setRoundedBackground(View view, int strokeColor) {
        if (themeTintColor == COLOR_NONE || view == null)
            return;
        // Draws a transparent fill with a 2 px stroke in the caller's color, applied only while a
        // theme tint is set.
        view.setBackgroundDrawable(ThemeColors.createRoundedDrawable(COLOR_NONE,
                        strokeColor,
                        2, APP.getResources().getDimensionPixelSize(R.dimen.dp_16)));
    }

    /**
     * 创建状态选择器（选择状态/非选择状态）
     *
     * @param fill                 填充内部的颜色
     * @param strokeColorSelected  选择状态边框颜色
     * @param strokeColorUnChecked 非选择状态边框颜色
     * @param selectedStrokeWidth  选择状态边框宽度
     * @param strokeWidth          非选择状态边框宽度
     * @param corner               圆弧度
     */
    public static Drawable createStateDrawable(int fill, int strokeColorSelected, int strokeColorUnChecked,
                                               int selectedStrokeWidth, int strokeWidth, float corner) {
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(fill);
        selected.setStroke(selectedStrokeWidth, strokeColorSelected);
        selected.setCornerRadius(corner);

        GradientDrawable unChecked = new GradientDrawable();
        unChecked.setColor(fill);
        unChecked.setStroke(strokeWidth, strokeColorUnChecked);
        unChecked.setCornerRadius(corner);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected state must be added first, because a StateListDrawable uses the first
        // matching entry and the empty state set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        stateListDrawable.addState(new int[]{}, unChecked);

        return stateListDrawable;
    }

    /**
     * 创建圆角drawable
     *
     * @param fill        填充内部的颜色
     * @param strokeColor 边框颜色
     * @param strokeWidth 边框宽度
     * @param corner      圆弧度
     */
    public static Drawable createRoundedDrawable(int fill, int strokeColor, int strokeWidth, float corner) {
        GradientDrawable roundedDrawable = new GradientDrawable();
        roundedDrawable.setColor(fill);
        roundedDrawable.setStroke(strokeWidth, strokeColor);
        roundedDrawable.setCornerRadius(corner);
        return roundedDrawable;
    }
}
