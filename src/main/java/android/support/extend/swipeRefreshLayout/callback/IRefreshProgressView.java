/*
 * Sizes and behaviour ZYSwipeRefreshLayout reads from its header, which it casts to View, adds as
 * a child and measures with these sizes.
 */
package android.support.extend.swipeRefreshLayout.callback;

import android.view.animation.Animation;

/**
 * 下拉刷新的头部View（实现类必须是View）
 */
public interface IRefreshProgressView extends IRefreshProgress {
    /**
     * Used as the header's measured height; its negative is the default collapsed top.
     */
    int getRefreshContainerHeight();

    int getRefreshContainerWidth();

    /** 刷新时头部停留位置（相对顶部） */
    int getRefreshOffsetEnd();

    /** 松手即刷新的下拉距离 */
    int getTotalDragDistance();

    /** 到达刷新位置后延迟多久通知刷新 */
    int getNotifyRefreshDelayMillis();

    /** 内容是否随头部一起下移 */
    boolean isContentCanMove();

    /** 代码触发刷新（非手势）时 */
    void onAutoPreRefreshing();

    void setAnimationListener(Animation.AnimationListener listener);
}
