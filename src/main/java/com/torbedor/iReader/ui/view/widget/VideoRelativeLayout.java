/*
 * A RelativeLayout that, while its full-screen flag is set, measures and lays out only the current
 * video view and the chain of views above it, using the exact specs it is given, and gives every
 * other descendant a zero size. When the flag is clear it behaves as a plain RelativeLayout. Call
 * setCurVideoView before preEnterFullscreen, which collects the ancestor chain and sets the flag
 * that onMeasure and onLayout read. exitFullScreen clears the flag and requests portrait on the
 * current activity. It runs on detach, on back press in full screen, and when entering with no
 * video view.
 */
package com.torbedor.iReader.ui.view.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏播放视频时，代替RelativeLayout或FrameLayout来包裹，只按全屏尺寸测量和布局视频控件及其父控件链
 * <p/>
 * 其它控件在全屏时测量和布局为0尺寸
 */
public class VideoRelativeLayout extends RelativeLayout implements IVideoViewGroup {
    private View mCurVideoView;// 播放视频的控件
    private boolean mIsFullScreen;// 用于记录是否全屏绘制
    /**
     * Saved only during full-screen measure passes, so the recursive measure and layout helpers
     * can reuse the parent's full-size specs.
     */
    private int mWidthMeasureSpec; // 记录宽高测量值，全屏时方便其它子空间测量
    private int mHeightMeasureSpec;
    /**
     * Rebuilt on every preEnterFullscreen, ordered from the video view upward; contains() checks
     * against it decide which children keep the full size.
     */
    private List<View> mVideoParentLst; // 播放控件沿着parentView一直到RelativeLayout的所有父view的集合

    public VideoRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Stores the decor view's system UI visibility in a static on PluginRely, taken from the given
     * Activity or else from the current activity; if neither exists the static is left unchanged.
     */
    private void init(Context context) {
        if (context instanceof Activity) {
            PluginRely.sOriginSystemUiVisibility = ((Activity) context).getWindow().getDecorView()
                    .getSystemUiVisibility();
        } else if (PluginRely.getCurrActivity() != null) {
            PluginRely.sOriginSystemUiVisibility = PluginRely.getCurrActivity().getWindow().getDecorView()
                    .getSystemUiVisibility();
        }
    }

    @Override
    public void setCurVideoView(View videoView) {
        mCurVideoView = videoView;
    }

    /**
     * 获取当前视频播放的控件
     */
    @Override
    public View getCurVideoView() {
        return mCurVideoView;
    }

    /**
     * 播放器模块调用此方法，说明需要进入全屏之前准备，在onMeasure()和onLayout()中根据此状态重新测量和布局自己和子view
     */
    @Override
    public void preEnterFullscreen() {
        // With no video view there is nothing to keep on screen, so it takes the exit path
        // instead, which also requests portrait.
        if (mCurVideoView == null) {
            exitFullScreen();
            return;
        }
        mIsFullScreen = true;

        // 收集播放控件及其父控件链，全屏时只对这些view按全屏尺寸处理
        if (mVideoParentLst == null) {
            mVideoParentLst = new ArrayList<>();
        }
        // 每次进入全屏收集一下
        mVideoParentLst.clear();
        // 播放控件
        mVideoParentLst.add(mCurVideoView);
        // 播放控件父控件
        ViewParent videoParent = mCurVideoView.getParent();
        // Walks up the parents until a null parent, a parent that is not a View (such as the view
        // root), or this layout itself is reached.
        while (true) {
            // 直到父控件不是view结束
            if (videoParent == null) {
                break;
            }

            if (!(videoParent instanceof View)) {
                break;
            }
            View videoViewGroup = (View) videoParent;
            mVideoParentLst.add(videoViewGroup); // 把父view都放到list中

            // Inside a RecyclerView, the element added just before it (size - 2) is its direct
            // child. For example, in [video, frame, recycler], get(1) is the frame. The list
            // scrolls to that item's position; position 0 or below is not scrolled.
            if (videoViewGroup instanceof RecyclerView) {
                int position = ((RecyclerView) videoViewGroup).getChildLayoutPosition(
                        mVideoParentLst.get(mVideoParentLst.size() - 2));
                if (position > 0) {
                    ((RecyclerView) videoViewGroup).scrollToPosition(position);
                }
            } else if (videoViewGroup == this) {
                // This layout is added to the list before the loop stops, so layoutViewGroup also
                // treats it as part of the chain.
                break;
            }

            videoParent = videoViewGroup.getParent();
        }
    }

    /**
     * 设置播放视频 退出播放模块全屏后调用
     */
    @Override
    public void preExitFullscreen() {
        mIsFullScreen = false;
    }

    public void onPause() {
        if (mCurVideoView != null) {
            mCurVideoView.setTag("onPause");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In full screen the RelativeLayout rules are bypassed and the size is taken straight from
        // the specs; for example, EXACTLY 1080 by EXACTLY 1920 gives a measured size of 1080x1920.
        if (mIsFullScreen) {
            mWidthMeasureSpec = widthMeasureSpec;
            mHeightMeasureSpec = heightMeasureSpec;
            measureViewGroup(this); // 按照widthMeasureSpec， heightMeasureSpec重新测量自己和其子view
            setMeasuredDimension(MeasureSpec.getSize(mWidthMeasureSpec), MeasureSpec.getSize(mHeightMeasureSpec));  //  设置自己视图实际宽高。
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 依据视频播放相关的测量，来测量自己的子view
     */
    private void measureViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // An EXACTLY 0 spec forces a 0x0 measured size regardless of the child's layout params.
        int width_height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            // The video view is checked first, so it gets the full specs and measures its own
            // children itself; it is never recursed into here.
            if (isVideoView(childView)) {
                // VideoView  最大化 和 parent 一致尺寸
                childView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
            } else if (mVideoParentLst != null && mVideoParentLst.contains(childView)) {
                //  父容器继续向下测量其子view
                measureViewGroup((ViewGroup) childView);
            } else {
                //  其它非父容器直接是 0 尺寸， 不参与绘制
                childView.measure(width_height, width_height);
            }
        }

    }

    /**
     * 看是否为当前播放的view
     */
    private boolean isVideoView(View childView) {
        return childView == mCurVideoView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mIsFullScreen && mVideoParentLst != null) {  //  全屏播放模式特殊处理
            //  对自己子view进行layout重写
            layoutViewGroup(this);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    private void layoutViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            // The video view is in the list too, so it and each ancestor are placed at (0,0) with
            // the full saved size, stacking the chain over the whole area.
            if (mVideoParentLst != null && mVideoParentLst.contains(childView)) {
                //  和 Measure 对应
                //  父容器直接layout 0 拉伸 尺寸
                childView.layout(0, 0, MeasureSpec.getSize(mWidthMeasureSpec), MeasureSpec.getSize(mHeightMeasureSpec));
            } else {
                childView.layout(0, 0, 0, 0);
            }
            //  如果子view 为容器
            if (childView instanceof ViewGroup && !isVideoView(childView)) {
                //  继续向下递归处理
                layoutViewGroup((ViewGroup) childView);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window resets the full-screen state and requests portrait.
        exitFullScreen();
    }

    private void exitFullScreen() {
        // When there is no current activity, the flag stays set.
        if (APP.getCurrActivity() != null) {
            mIsFullScreen = false;
            APP.getCurrActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 返回退出全屏模式，不杀死界面，返回值表示返回动作是否被消费
     */
    public boolean onBackPress() {
        // Returns true so the caller treats the back action as consumed and does not close the
        // screen.
        if (mIsFullScreen) {
            exitFullScreen();
            return true;
        }
        return false;
    }
}
