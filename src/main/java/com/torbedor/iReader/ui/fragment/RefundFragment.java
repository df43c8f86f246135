/*
 * Shows a refund screen for one book. A loading page shows first, followed by either an error page
 * or content filled from fields on RefundPresenter: cover, name, author, optional highlight text,
 * reading stats and notices. The presenter is created in the constructor. updateView,
 * isLayoutLoadingShown, refundSuccess and getAnimRefund forward to updateContent, isLoading,
 * playRefundAnimation and getRefundAnimator. Click listeners on the error page, the bottom-left
 * view and the refund button are bound after all views are found. On refund success RefundManager
 * is notified, and the cover block then fades and shrinks over 1200 ms.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.RefundPresenter;
import com.torbedor.iReader.ui.view.widget.BookCoverView;
import com.torbedor.iReader.ui.view.widget.CommonDefaultPage;
import com.torbedor.iReader.ui.view.widget.CommonLoadingPage;
import com.torbedor.read.iReader.plugin.R;

public class RefundFragment extends BaseFragment<RefundPresenter> {

    private View rootView;
    private CommonDefaultPage defaultPage;
    private CommonLoadingPage loadingPage;
    private View contentRoot;

    private ViewGroup bookCoverLayout;
    private BookCoverView bookCover;
    private TextView bookNameView;
    private TextView bookAuthorView;

    private ViewGroup marvellousLayout;
    private TextView marvellousView;

    private ViewGroup readEmptyLayout;
    private ViewGroup readLayout;
    private TextView readCountView;
    private TextView readTimeHourView;
    private View hourUnitView;
    private TextView readTimeMinuteView;
    private View minuteUnitView;
    private TextView readSpeedView;
    private TextView readNoteView;
    private View jumpReportView;

    private ViewGroup readNoteLayout;
    private ViewGroup noticeLayout;

    private View bottomLeftView;
    private View bottomRefundButton;

    /**
     * Rebuilt on each playRefundAnimation call and null until the first one.
     */
    private AnimatorSet refundAnimator;

    public RefundFragment() {
        setPresenter(new RefundPresenter(this));
    }

    @Override
    protected int onCreateAnimation(boolean enter) {
        // The screen slides in from the bottom and slides out toward it.
        return enter ? R.anim.push_bottom_in : R.anim.push_bottom_out;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call inflates a new tree with no parent and looks up every view again.
        rootView = inflater.inflate(R.layout.refund, null);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void assembleToolbar() {
        super.assembleToolbar();
        // Shows a close icon; tapping it asks the presenter to close.
        mToolbar.setNavigationIcon(R.drawable.titlebar_navi_close_icon);
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.close();
    }

    private void initViews() {
        defaultPage = (CommonDefaultPage) rootView.findViewById(R.id.common_layout_default);
        loadingPage = (CommonLoadingPage) rootView.findViewById(R.id.common_layout_loading);
        contentRoot = rootView.findViewById(R.id.refund_content_root);
        // The loading page starts visible, so isLoading reports true until updateContent hides it.
        loadingPage.setVisibility(View.VISIBLE);
        defaultPage.setImageTips(R.drawable.empty_nonet, R.string.common_error_page_net);

        // All content views are found under contentRoot.
        bookCoverLayout = (ViewGroup) contentRoot.findViewById(R.id.refund_layout_bookcover);
        bookCover = (BookCoverView) contentRoot.findViewById(R.id.refund_bookcover);
        bookNameView = (TextView) contentRoot.findViewById(R.id.refund_bookname);
        bookAuthorView = (TextView) contentRoot.findViewById(R.id.refund_bookauthor);

        marvellousLayout = (ViewGroup) contentRoot.findViewById(R.id.refund_layout_marvellous);
        marvellousView = (TextView) contentRoot.findViewById(R.id.refund_marvellous);

        readEmptyLayout = (ViewGroup) contentRoot.findViewById(R.id.refund_layout_read_empty);
        readLayout = (ViewGroup) contentRoot.findViewById(R.id.refund_layout_read);
        readCountView = (TextView) contentRoot.findViewById(R.id.refund_read_count);
        readSpeedView = (TextView) contentRoot.findViewById(R.id.refund_read_speed);
        readTimeHourView = (TextView) contentRoot.findViewById(R.id.refund_read_time_hour);
        hourUnitView = contentRoot.findViewById(R.id.refund_read_time_hour_unit);
        readTimeMinuteView = (TextView) contentRoot.findViewById(R.id.refund_read_time_minute);
        minuteUnitView = contentRoot.findViewById(R.id.refund_read_time_minute_unit);
        readNoteLayout = (ViewGroup) contentRoot.findViewById(R.id.refund_read_note_layout);
        readNoteView = (TextView) contentRoot.findViewById(R.id.refund_read_note);
        jumpReportView = contentRoot.findViewById(R.id.refund_jump_report);

        noticeLayout = (ViewGroup) contentRoot.findViewById(R.id.refund_layout_notice);

        bottomLeftView = contentRoot.findViewById(R.id.refund_bottom_left);
        bottomRefundButton = contentRoot.findViewById(R.id.refund_bottom_refund);
    }

    private void bindListeners() {
        // Each listener receives this fragment.
        defaultPage.setOnClickListener(new CoverClickListener(this));
        bottomLeftView.setOnClickListener(new BottomLeftClickListener(this));
        bottomRefundButton.setOnClickListener(new BottomRefundClickListener(this));
    }

    /**
     * Three cases: loading shows the loading page; not loading without data shows the error page;
     * otherwise the content is filled and shown.
     */
    public void updateContent(boolean isLoading, boolean hasData) {
        if (isLoading) {
            defaultPage.setVisibility(View.GONE);
            loadingPage.setVisibility(View.VISIBLE);
        } else if (!hasData) {
            loadingPage.setVisibility(View.GONE);
            defaultPage.setVisibility(View.VISIBLE);
        } else {
            loadingPage.setVisibility(View.GONE);
            contentRoot.setVisibility(View.VISIBLE);
            // book cover layout
            bookCover.setStyle(3);
            // 24 is the same value later passed to RefundManager.refundSuccess.
            bookCover.setCover(24, mPresenter.mBookId);
            bookNameView.setText(mPresenter.mBookName);
            bookAuthorView.setText(mPresenter.mBookAuthor);

            //marvellousLayout
            if (StringUtil.isEmpty(mPresenter.mMarvellousStr)) {
                marvellousLayout.setVisibility(View.GONE);
            } else {
                marvellousLayout.setVisibility(View.VISIBLE);
                marvellousView.setText(mPresenter.mMarvellousStr);
            }

            // mReadTime is displayed as minutes. Under 5, the empty stats block shows; from 5 to
            // 60, stats show without the report link; above 60, the link shows and the block
            // becomes clickable.
            if (mPresenter.mReadTime < 5) {
                // empty stats layout
                readEmptyLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.GONE);
            } else {
                // read stats layout
                readEmptyLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.VISIBLE);
                if (mPresenter.mReadTime > 60) {
                    // jump report view
                    jumpReportView.setVisibility(View.VISIBLE);
                    readLayout.setOnClickListener(new ReadLayoutClickListener(this));
                } else {
                    jumpReportView.setVisibility(View.GONE);
                }

                readCountView.setText(String.valueOf(mPresenter.mReadCount));
                readSpeedView.setText(String.valueOf(mPresenter.mReadSpeed));

                // Below 60, only minutes show. For example, 135 shows 2 hours and 15 minutes, and
                // 60 shows 1 hour with the minute views hidden.
                if (mPresenter.mReadTime < 60) {
                    readTimeHourView.setVisibility(View.GONE);
                    hourUnitView.setVisibility(View.GONE);
                    readTimeMinuteView.setText(String.valueOf(mPresenter.mReadTime));
                } else {
                    readTimeHourView.setVisibility(View.VISIBLE);
                    hourUnitView.setVisibility(View.VISIBLE);
                    readTimeHourView.setText(String.valueOf(mPresenter.mReadTime / 60));
                    int minute = mPresenter.mReadTime % 60;
                    if (minute > 0) {
                        readTimeMinuteView.setVisibility(View.VISIBLE);
                        minuteUnitView.setVisibility(View.VISIBLE);
                        readTimeMinuteView.setText(String.valueOf(minute));
                    } else {
                        readTimeMinuteView.setVisibility(View.GONE);
                        minuteUnitView.setVisibility(View.GONE);
                    }
                }

                // The notes row appears only when the note count is above 0.
                if (mPresenter.mReadNoteCount > 0) {
                    // read note layout
                    readNoteLayout.setVisibility(View.VISIBLE);
                    readNoteView.setText(String.valueOf(mPresenter.mReadNoteCount));
                } else {
                    readNoteLayout.setVisibility(View.GONE);
                }
            }

            // notice layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Util.dipToPixel(4);
            int size = mPresenter.mLstNotice.size();
            // Each notice string becomes its own 12sp hint-colored TextView appended to
            // noticeLayout.
            for (int i = 0; i < size; i++) {
                TextView noticeView = new TextView(getActivity());
                noticeView.setTextSize(12);
                noticeView.setTextColor(getActivity().getResources().getColor(R.color.common_text_hint));
                noticeView.setIncludeFontPadding(false);
                noticeView.setLineSpacing(CONSTANT.DP_LINE_SPACE_12, 1);
                noticeView.setText(mPresenter.mLstNotice.get(i));
                noticeView.setLayoutParams(lp);
                noticeLayout.addView(noticeView);
            }
        }
    }

    /**
     * The loading state is read from the loading page's visibility.
     */
    public boolean isLoading(){
        return loadingPage.getVisibility() == View.VISIBLE;
    }

    public AnimatorSet getRefundAnimator(){
        return refundAnimator;
    }

    public AnimatorSet getAnimRefund() {
        return getRefundAnimator();
    }

    public boolean isLayoutLoadingShown() {
        return isLoading();
    }

    public void updateView(boolean isLoading, boolean hasData) {
        updateContent(isLoading, hasData);
    }

    public void refundSuccess() {
        playRefundAnimation();
    }

    public void playRefundAnimation() {
        // RefundManager is told about the refund before the animation starts.
        RefundManager.refundSuccess(24, mPresenter.mBookId);
        // alpha
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bookCoverLayout, "alpha", 1, 0);
        // scale
        bookCoverLayout.setPivotX(bookCoverLayout.getWidth() / 2);
        bookCoverLayout.setPivotY(bookCoverLayout.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(bookCoverLayout, "scaleX", 1,0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(bookCoverLayout, "scaleY", 1,0);
        //set
        refundAnimator = new AnimatorSet();
        // Alpha and both scales run together from 1 to 0 over 1200 ms; RefundAnimatorListener
        // receives this fragment.
        refundAnimator.setDuration(1200);
        refundAnimator.playTogether(alpha,scaleX,scaleY);
        refundAnimator.addListener(new RefundAnimatorListener(this));
        refundAnimator.start();
    }
}
