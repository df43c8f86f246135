package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.CirclePageIndicator;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class FirstOrderDialogHelper {
    /**
     * Built on the first show call and reused afterwards, so the listener and content are attached
     * only once.
     */
    private ZYDialog mDialog;

    private Context mContext;
    private LinearLayout mViewRoot;

    /**
     * Pixel sizes worked out once in the constructor and shared by the root layout and every page.
     */
    private int mImageRadius;
    private int mWidth;
    private int mHeight;
    private int mImageWidth;
    private int mImageHeight;
    private int mMarginHor;

    /**
     * Pages are cached here after their first build, so the pager always gets the same view
     * instance for a position.
     */
    private View mContentViewOne;
    private View mContentViewTwo;
    private View mContentViewThree;

    /**
     * Has no effect once the dialog has been dismissed for this user name, because the "done" flag
     * is checked first.
     */
    public static void needShowDialog() {
        if (!SPHelperTemp.getInstance().getBoolean(getSPKeyDone(), false)) {
            SPHelperTemp.getInstance().setBoolean(getSPKeyNeed(), true);
        }
    }

    /**
     * Both flags default to false, so the dialog is only allowed after needShowDialog has run and
     * before any dismissal.
     */
    public static boolean canShowDialog() {
        return SPHelperTemp.getInstance().getBoolean(getSPKeyNeed(), false)
                && !SPHelperTemp.getInstance().getBoolean(getSPKeyDone(), false);
    }

    /**
     * Both keys start with the current account's user name, so each account keeps its own pair of
     * flags.
     */
    private static String getSPKeyNeed() {
        return Account.getInstance().getUserName() + "firstBuyDialogNeed";
    }

    private static String getSPKeyDone() {
        return Account.getInstance().getUserName() + "firstBuyDialogDone";
    }

    public FirstOrderDialogHelper(Context context) {
        mContext = context;
        mImageRadius = Util.dipToPixel(4);
        mImageWidth = Util.dipToPixel(232);
        mImageHeight = Util.dipToPixel(268);
        mMarginHor = Util.dipToPixel(40);
        // The dialog is the image width plus a margin on each side; with the dp values passed in,
        // 232 + 40 × 2 = 312.
        mWidth = mImageWidth + mMarginHor * 2;
        // The total height is fixed, and the pager below takes whatever the title, indicator,
        // divider and button leave over.
        mHeight = Util.dipToPixel(480);

        // The dip conversions above do not use the context, so they can run before this fallback.
        if (mContext == null)
            mContext = APP.getAppContext();

        mViewRoot = new LinearLayout(mContext);
        mViewRoot.setOrientation(LinearLayout.VERTICAL);
        mViewRoot.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));

        TextView tvTitle = new TextView(mContext);
        tvTitle.setTextSize(16);
        tvTitle.setTextColor(mContext.getResources().getColor(R.color.common_text_primary));
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(R.string.first_buy_dialog_title);
        tvTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Util.dipToPixel(24);
        layoutParams.bottomMargin = Util.dipToPixel(16);
        layoutParams.rightMargin = mMarginHor;
        layoutParams.leftMargin = mMarginHor;
        tvTitle.setLayoutParams(layoutParams);
        mViewRoot.addView(tvTitle);

        ZYViewPager viewPager = new ZYViewPager(mContext);
        // A height of zero with weight 1 lets the pager fill the space left inside the
        // fixed-height root.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        viewPager.setLayoutParams(layoutParams);
        mViewRoot.addView(viewPager);

        CirclePageIndicator viewIndicator = new CirclePageIndicator(mContext);
        viewIndicator.setRadius(Util.dipToPixel(2));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Util.dipToPixel(20);
        layoutParams.bottomMargin = Util.dipToPixel(22);
        viewIndicator.setLayoutParams(layoutParams);
        mViewRoot.addView(viewIndicator);

        View viewDivider = new View(mContext);
        viewDivider.setBackgroundColor(mContext.getResources().getColor(R.color.common_divider));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_divider_height));
        viewDivider.setLayoutParams(layoutParams);
        mViewRoot.addView(viewDivider);

        TextView tvBottom = new TextView(mContext);
        tvBottom.setTextColor(mContext.getResources().getColor(R.color.common_text_secondary));
        tvBottom.setTextSize(14);
        tvBottom.setText(R.string.dialog_i_know);
        tvBottom.setGravity(Gravity.CENTER);
        tvBottom.setBackgroundResource(R.drawable.select_common_bg_click);
        // Outside touches do not cancel the dialog (see show), so this button is the helper's own
        // way to close it.
        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_line_height));
        tvBottom.setLayoutParams(layoutParams);
        mViewRoot.addView(tvBottom);

        // The indicator is bound after the pager has its adapter, so it can read the page count of
        // 3.
        FirstOrderAdapter adapter = new FirstOrderAdapter();
        viewPager.setAdapter(adapter);
        viewIndicator.setViewPager(viewPager);
    }

    /**
     * Serves the three cached page views; the view itself is the key object that the pager tracks.
     */
    private class FirstOrderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity check is enough to match a
            // view with its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached page view, so a page scrolled back into range reappears with the
            // state it had before.
            View view = getItem(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same cached instance that instantiateItem added, which leaves it free to
            // be added again later.
            container.removeView(getItem(position));
        }
    }

    /**
     * Positions 0 and 1 map to the first two pages, and any other position falls through to the
     * third.
     */
    private View getItem(int position) {
        View view;
        if (position == 0) {
            view = getContentViewOne();
        } else if (1 == position) {
            view = getContentViewTwo();
        } else {
            view = getContentViewThree();
        }
        return view;
    }

    private View getContentViewOne() {
        // Built on first use; later calls return the same view.
        if (mContentViewOne == null) {
            mContentViewOne = createContentView(APP.getString(R.string.first_buy_dialog_content_one), R.drawable.first_buy_dialog_one);
        }
        return mContentViewOne;
    }

    private View getContentViewTwo() {
        if (mContentViewTwo == null) {
            mContentViewTwo = createContentView(APP.getString(R.string.first_buy_dialog_content_two), R.drawable.first_buy_dialog_two);
        }
        return mContentViewTwo;
    }

    private View getContentViewThree() {
        if (mContentViewThree == null) {
            mContentViewThree = createContentView(APP.getString(R.string.first_buy_dialog_content_three), R.drawable.first_buy_dialog_three);
        }
        return mContentViewThree;
    }

    /**
     * Lays the caption at the top of a padded FrameLayout and a fixed-size rounded image pinned to
     * its bottom, and the same horizontal margin as the title keeps both in line with it.
     */
    private View createContentView(String desc, int resId) {
        FrameLayout root = new FrameLayout(mContext);
        root.setPadding(mMarginHor, 0, mMarginHor, 0);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView textView = new TextView(mContext);
        textView.setText(desc);
        textView.setTextSize(12);
        textView.setTextColor(mContext.getResources().getColor(R.color.common_text_tertiary));
        textView.setLineSpacing(CONSTANT.DP_LINE_SPACE_12, 1);
        textView.setIncludeFontPadding(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        textView.setLayoutParams(layoutParams);
        root.addView(textView);

        RoundImageView imageView = new RoundImageView(mContext);
        imageView.setRadius(mImageRadius);
        imageView.setImageResource(resId);
        layoutParams = new FrameLayout.LayoutParams(mImageWidth, mImageHeight);
        layoutParams.gravity = Gravity.BOTTOM;
        imageView.setLayoutParams(layoutParams);
        root.addView(imageView);

        return root;
    }

    public void show() {
        // The builder runs only once; later calls skip it and just show the existing dialog.
        if (mDialog == null) {
            mDialog = ZYDialog.newDialog(mContext)
                    .setBackgroundResource(R.drawable.dialog_rectange_background)
                    .setRadius(mContext.getResources().getDimensionPixelSize(R.dimen.common_dialog_rectange_radius))
                    .setGravity(Gravity.CENTER)
                    .setContentHeight(mHeight)
                    .setContent(mViewRoot)
                    .setCanceledOnTouchOutside(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal, from the button or otherwise, clears "need" and sets
                            // "done" for the current user name.
                            SPHelperTemp.getInstance().setBoolean(getSPKeyNeed(), false);
                            SPHelperTemp.getInstance().setBoolean(getSPKeyDone(), true);
                        }
                    })
                    .create();
        }

        // Guards against calling show on a dialog that is already up.
        if (!isShowing())
            mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
}
