package com.priverix.dream.ui.pca.mywheelview;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 当开始滚动的时候调用
     * @param wheel the wheel view whose state has changed.对象
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.对像
     */
    void onScrollingFinished(WheelView wheel);
}
