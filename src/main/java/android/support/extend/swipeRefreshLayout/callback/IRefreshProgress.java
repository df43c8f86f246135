/*
 * Callbacks a refresh header receives from ZYSwipeRefreshLayout as a pull starts, moves, animates,
 * refreshes and is reset.
 */
package android.support.extend.swipeRefreshLayout.callback;

/**
 * 下拉刷新进度圈随手势的变化
 */
public interface IRefreshProgress {
    void onDragStart();

    /**
     * @param dragPercent   下拉距离占触发距离的比例
     * @param scrollPercent 超出部分的比例或头部当前位置，由头部自己解释
     */
    void onDragDown(float dragPercent, float scrollPercent);

    void onAnimateToCorrectPostion(float dragPercent);

    void onRefreshing();

    void reset();
}
