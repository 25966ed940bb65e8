/*
 * A ViewPager that consumes touch moves dragging past the first or the last page, so those drags
 * never reach ViewPager's own handling; all other events pass through unchanged.
 */
package com.zenvanor.modules.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class IgnoreEdgeScrollViewPager extends ViewPager {
    public static final String TAG = "IgnoreEdgeScrollViewPager";

    private int mCurrentPageIndex = 0;

    public IgnoreEdgeScrollViewPager(Context context) {
        super(context);
    }

    public IgnoreEdgeScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the blocked move without passing it on.
        if (!isEdgeScrollEnabled(ev))
            return true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down position anchors the direction test in isEdgeScrollEnabled for the rest of
            // the gesture.
            setDownX(ev.getX());
        }
        return super.onTouchEvent(ev);
    }

    // 在第一页向右滑、或最后一页向左滑时拦截滑动
    private boolean isEdgeScrollEnabled(MotionEvent ev) {
        mCurrentPageIndex = getCurrentItem();
        // Example: on page 0 with a down at x=100, a move to x=140 gives +40 > 0 and is blocked,
        // while a move to x=60 passes. getAdapter() must be non-null here.
        return !(ev.getAction() == MotionEvent.ACTION_MOVE &&
                ((ev.getX() - getDownX() > 0 && mCurrentPageIndex == 0)
                        || (mCurrentPageIndex == getAdapter().getCount() - 1 && ev.getX() - getDownX() < 0)));
    }

    private float mDownX;

    private float getDownX() {
        return mDownX;
    }

    public void setDownX(float downX) {
        mDownX = downX;
    }
}
