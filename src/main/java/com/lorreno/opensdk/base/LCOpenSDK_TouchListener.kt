package com.lorreno.opensdk.base

/**
 * winID identifies the window, so one listener can serve several play windows.
 */
interface LCOpenSDK_TouchListener {
    /**
     * OnWindowLongPressBegin 监听控件长按开始事件
     *
     * @param winID 窗口索引
     * @param dir   长按方向
     * 动作类型
     */
    fun onWindowLongPressBegin(winID: Int, dir: Int, dx: Float, dy: Float)
    /**
     * OnWindowLongPressEnd 监听控件长按结束事件
     *
     * @param winID 窗口索引
     */
    fun onWindowLongPressEnd(winID: Int)
    /**
     * onControlClick 监听控件单击事件
     *
     * @param winID 窗口索引
     */
    fun onControlClick(winID: Int, dx: Float, dy: Float)
    /**
     * onWindowDBClick 监听控件双击事件
     *
     * @param winID 窗口索引
     */
    fun onWindowDBClick(winID: Int, dx: Float, dy: Float)
}
