/*
 * Turns raw touch events on one play window into higher-level callbacks on an
 * OpenSDK_EventListener, each tagged with the window's index. onTouch is the entry point. It runs
 * two-finger pinch zoom itself, schedules a delayed Handler message to detect a long press, and
 * passes the remaining events to a GestureDetector. The inner MyGestureListener reports taps,
 * double taps and scrolls from that detector. Each scroll step is classified into one of eight
 * directions by getDirection and turned into a begin, slipping, end sequence by doFlinging and
 * doFlingEnd. Those two share the bFlingBegin and bFlingDealFlag flags and mDir with onTouch,
 * which ends the sequence on finger-up.
 */
package com.open.opensdk.media;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.open.common.log.Logger;
import com.open.opensdk.OpenSDK_EventListener;
import com.open.opensdk.OpenSDK_PlayWindow;

public class GestureListener implements View.OnTouchListener {
    /**
     * 缩放调节因子
     */
    float currentScale = 1.0f;
    /**
     * 当前窗口的触控状态
     */
    boolean bFlingBegin = false;
    /**
     * 当前触控是否在处理中
     */
    boolean bFlingDealFlag = false;
    /**
     * 当前触控方向
     */
    private OpenSDK_EventListener.Direction mDir = null;
    /**
     * 记录模式
     */
    private int mode;

    /**
     * 是否进行长按操作
     */
    boolean bLongPress = false;

    /**
     * Code of the pending long-press check. onTouch posts and removes it, and mLongMsg acts only
     * on messages carrying it.
     */
    private final static int longClickMSG_ID = 1;

    /**
     * 缩放控制，开始的两指距离
     */
    private float startDist;

    /**
     * 缩放控制，结束的两指距离
     */
    private float endDist;

    /**
     * getDirection counts an axis only when it moves more than 35 px in that sign. A straight
     * direction also needs the other axis under 70 px, twice this value.
     */
    private static final int FLING_MIN_DISTANCE = 35;
    private static final int FLING_MIN_VELOCITY = 15;
    /**
     * none
     */
    final static int NONE = 0;

    /**
     * drag
     */
    final static int DRAG = 1;

    /**
     * zoom
     */
    final static int ZOOM = 2;

    private OpenSDK_PlayWindow mPlayWin;

    //长按时的按下坐标
    float mDownX = 0;
    float mDownY = 0;

    //触控监听手势
    private GestureDetector mGestureDetector;
    private OpenSDK_EventListener eventListener;

    /**
     * Both the GestureDetector created here and the mLongMsg Handler bind to the creating thread's
     * Looper, so construction has to happen on a thread that has one. The inner listener also
     * implements OnDoubleTapListener, which GestureDetector picks up, so double taps reach
     * onDoubleTap.
     */
    public GestureListener(OpenSDK_EventListener eventListener, OpenSDK_PlayWindow playWin) {
        this.mGestureDetector = new GestureDetector(new MyGestureListener());
        this.eventListener = eventListener;
        this.mPlayWin = playWin;
    }

    /**
     * The first step over the threshold calls onSlipBegin, and its answer decides the gesture.
     * True sets bFlingBegin, so later steps call onSlipping with the start and current points.
     * False leaves bFlingBegin unset, so the next step asks onSlipBegin again. With a null
     * direction nothing is reported and false is returned.
     */
    private boolean doFlinging(OpenSDK_EventListener.Direction mDir, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean scroll_enable = false;
        if (mDir != null) {
            // Skips a step under 5 px on both axes. Example: distanceX 3, distanceY 4 report
            // nothing.
            if (Math.abs(distanceX) < 5 && Math.abs(distanceY) < 5){
                return scroll_enable;
            }

            if (!bFlingBegin) {
                //视频窗口开始滑动处理，处理中
                scroll_enable = bFlingDealFlag = eventListener.onSlipBegin(mPlayWin.getIndex(), mDir, e2.getRawX(), e2.getRawY());
                if (scroll_enable) {
                    this.bFlingBegin = true;
                }
            } else {
                if (this.bFlingBegin && bFlingDealFlag) {
                    eventListener.onSlipping(mPlayWin.getIndex(), mDir, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY());
                    scroll_enable = bFlingDealFlag;
                }
            }
        }
        return scroll_enable;
    }

    /**
     * Straight-line distance between the first two pointers, so the event must hold at least two.
     * Example: pointers at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calls onSlipEnd only when a slip was both begun and accepted, then clears both flags.
     * Otherwise it does nothing.
     */
    public void doFlingEnd(MotionEvent e, OpenSDK_EventListener.Direction mDir) {
        if (this.bFlingBegin && bFlingDealFlag) {
            //视频窗口开始滑动处理，处理结束
            eventListener.onSlipEnd(mPlayWin.getIndex(), mDir, e.getRawX(), e.getRawY());
            bFlingBegin = false;
            bFlingDealFlag = false;
        }
    }

    class MyGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch-down clears the slip flags, so a gesture rejected by onSlipBegin does
            // not carry over to the next one.
            bFlingBegin = false;
            bFlingDealFlag = false;
            return false;
        }


        /**
         * 单击确认
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector calls this only after the double-tap timeout passes without a second
            // tap, so a double tap reports onWindowDBClick and no click.
            eventListener.onControlClick(mPlayWin.getIndex(), e.getRawX(), e.getRawY());
            return false;
        }

        /**
         * 双击事件
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            eventListener.onWindowDBClick(mPlayWin.getIndex(), e.getRawX(), e.getRawY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Two-finger movement is left to the pinch-zoom handling in onTouch.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }
            // Recomputed on every step from the gesture's first down point, so the direction can
            // change mid-slip. Example: a Right drag turns into Right_down once the downward
            // offset passes 35 px. onTouch later hands this same mDir to doFlingEnd.
            mDir = getDirection(e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY());
            doFlinging(mDir, e1, e2, distanceX, distanceY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

    }


    /**
     * 获取当前的滑动方向
     *
     * @param downX 起点X
     * @param downY 起点Y
     * @param upX 终点X
     * @param upY 终点Y
     * @return 滑动方向，无法判断时为null
     */
    protected OpenSDK_EventListener.Direction getDirection(float downX, float downY, float upX, float upY) {

        // Diagonals are tested first and need both axes beyond 35 px in their sign. Example: down
        // (100,100) and up (160,120) give dx 60 and dy 20; 20 is not over 35, so no diagonal
        // matches, and 20 is under 70, so the result is Right. Up (160,150) gives dy 50 and
        // Right_down.
        if (downX - upX > FLING_MIN_DISTANCE && Math.abs(downX - upX) > FLING_MIN_VELOCITY
                && downY - upY > FLING_MIN_DISTANCE && Math.abs(downY - upY) > FLING_MIN_VELOCITY
        ) {

            return OpenSDK_EventListener.Direction.Left_up;

        } else if (upX - downX > FLING_MIN_DISTANCE && Math.abs(downX - upX) > FLING_MIN_VELOCITY
                && downY - upY > FLING_MIN_DISTANCE && Math.abs(downY - upY) > FLING_MIN_VELOCITY
        ) {

            return OpenSDK_EventListener.Direction.Right_up;

        } else if (downX - upX > FLING_MIN_DISTANCE && Math.abs(downX - upX) > FLING_MIN_VELOCITY
                && upY - downY > FLING_MIN_DISTANCE && Math.abs(downY - upY) > FLING_MIN_VELOCITY
        ) {

            return OpenSDK_EventListener.Direction.Left_down;

        } else if (upX - downX > FLING_MIN_DISTANCE && Math.abs(downX - upX) > FLING_MIN_VELOCITY
                && upY - downY > FLING_MIN_DISTANCE && Math.abs(downY - upY) > FLING_MIN_VELOCITY
        ) {

            return OpenSDK_EventListener.Direction.Right_down;
        }

        else if (downX - upX > FLING_MIN_DISTANCE && Math.abs(downX - upX) > FLING_MIN_VELOCITY
                && Math.abs(downY - upY) < FLING_MIN_DISTANCE * 2
        ) {

            return OpenSDK_EventListener.Direction.Left;

        } else if (upX - downX > FLING_MIN_DISTANCE && Math.abs(downX - upX) > FLING_MIN_VELOCITY
                && Math.abs(upY - downY) < FLING_MIN_DISTANCE * 2
        ) {

            return OpenSDK_EventListener.Direction.Right;

        } else if (downY - upY > FLING_MIN_DISTANCE && Math.abs(downY - upY) > FLING_MIN_VELOCITY
                && Math.abs(downX - upX) < FLING_MIN_DISTANCE * 2
        ) {

            return OpenSDK_EventListener.Direction.Up;

        } else if (upY - downY > FLING_MIN_DISTANCE && Math.abs(downY - upY) > FLING_MIN_VELOCITY
                && Math.abs(downX - upX) < FLING_MIN_DISTANCE * 2
        ) {

            return OpenSDK_EventListener.Direction.Down;

        }
        // Reached only when neither axis moves more than 35 px. Every other case matches one of
        // the eight branches above.
        return null;
    }

    //长按消息处理线程
    final Handler mLongMsg = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View v = (View) msg.obj; // 需要调用onTouch的View

            if (msg.what == longClickMSG_ID) {
                // Direction runs from the view's centre on screen toward the press point. Within 35
                // px of that point on both axes the result is null.
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                OpenSDK_EventListener.Direction dir = getDirection(loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2, mDownX, mDownY);
                Logger.d("OpenSDK", "direction" + dir);
                // Fires 450 ms after the first down unless a move, second finger, up or cancel
                // removed the message first. bLongPress then makes the next move, up or cancel
                // call onWindowLongPressEnd.
                eventListener.onWindowLongPressBegin(mPlayWin.getIndex(), dir, mDownX, mDownY);
                bLongPress = true;
            }
            return true;
        }
    });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Masking drops the pointer-index bits, so a second finger's POINTER_DOWN or POINTER_UP
        // matches its case whichever finger it is.
        int eventMask = action & MotionEvent.ACTION_MASK;

        switch (eventMask) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels any pending long press and switches to zoom mode,
                // recording the starting distance. The gesture detector does not see this event.
                if (event.getPointerCount() > 1) {
                    mLongMsg.removeMessages(longClickMSG_ID);
                    mode = ZOOM;
                    startDist = spacing(event);
                    return true;
                }
                // At most one long-press check is pending at a time. mDownX and mDownY keep the
                // screen point of the press that scheduled it.
                if (!mLongMsg.hasMessages(longClickMSG_ID)) {
                    Message msg = new Message();
                    msg.what = longClickMSG_ID;
                    msg.obj = v;
                    mLongMsg.sendMessageDelayed(msg, 450);//0.45s
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                }
                mGestureDetector.onTouchEvent(event);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mLongMsg.hasMessages(longClickMSG_ID)) {
                    mLongMsg.removeMessages(longClickMSG_ID);
                }

                if (bLongPress) {
                    bLongPress = false;
                    eventListener.onWindowLongPressEnd(mPlayWin.getIndex());
                }
                // doFlingEnd already clears this flag when it reports an end. Clearing it here
                // also covers the case where no slip had begun.
                if (bFlingDealFlag) {
                    doFlingEnd(event, mDir);
                    bFlingDealFlag = false;
                }
            // ACTION_UP and ACTION_CANCEL have no break and continue into this case, so a zoom
            // still in ZOOM mode is also ended on a full release.
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    // Compares the last distance recorded on a move with the starting one.
                    // Example: start 100, end 150 reports ZOOM_OUT; an equal or smaller end
                    // distance reports ZOOM_IN.
                    if (endDist > startDist) {
                        eventListener.onZoomEnd(mPlayWin.getIndex(), OpenSDK_EventListener.ZoomType.ZOOM_OUT);
                    } else {
                        eventListener.onZoomEnd(mPlayWin.getIndex(), OpenSDK_EventListener.ZoomType.ZOOM_IN);
                    }
                    currentScale = 1.0f;
                    mode = NONE;
                    return true;
                }

                mGestureDetector.onTouchEvent(event);
                return true;//事件到此处理
            case MotionEvent.ACTION_MOVE:
                // Any ACTION_MOVE cancels a pending long press and ends one already begun, so a
                // long press lasts only while no move event arrives.
                mLongMsg.removeMessages(longClickMSG_ID);
                if (bLongPress) {
                    bLongPress = false;
                    eventListener.onWindowLongPressEnd(mPlayWin.getIndex());
                }

                // Dropping back to one finger while zooming ends the zoom as ZOOM_IN without
                // comparing distances.
                if (event.getPointerCount() == 1 && mode == ZOOM) {
                    mode = NONE;
                    eventListener.onZoomEnd(mPlayWin.getIndex(), OpenSDK_EventListener.ZoomType.ZOOM_IN);
                    return true;
                }

                if (mode == ZOOM) {// pinch zooming
                    endDist = spacing(event);// 结束距离
                    // scale is measured against the start distance, and currentScale keeps the
                    // previous step's value, so onZooming gets the change since the last move.
                    // Example: start 100, then 120 and 150 give 1.2/1.0 = 1.2 and then 1.5/1.2 =
                    // 1.25.
                    float scale = endDist / startDist;// 得到缩放倍数
                    float oldScale = scale / currentScale;
                    eventListener.onZooming(mPlayWin.getIndex(), oldScale);
                    currentScale = scale;
                    return  true;
                }

                mGestureDetector.onTouchEvent(event);
                return true;
        }

        // Any other action only goes to the gesture detector. Every path through onTouch returns
        // true.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
