/*
 * Turns raw touches on one play window into pinch-zoom, pan, tap, double-tap and long-press
 * callbacks. onTouch handles multi-finger zoom and the long-press timer itself, and passes other
 * events to a GestureDetector. That detector's inner listener reports taps and drives panning
 * through basePlayProxy. A long press is timed by posting a delayed message to DetectorHandler,
 * which calls beginLongPress. A later move past the slop, an up or a cancel removes that message
 * or ends a long press already begun. All gesture state lives in this object's fields, so each
 * event of a gesture must arrive through the same instance in order.
 */
package com.lorreno.opensdk.base.gesture

import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.open.common.log.Logger
import com.lorreno.opensdk.base.BasePlayProxy
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener
import kotlin.math.abs

class PlayWindowTouchHandler(val windowIndex: Int, private val basePlayProxy: BasePlayProxy<*>) : View.OnTouchListener {
    var listener: LCOpenSDK_TouchListener? = null
    /**
     * Set to MODE_ZOOM while a pinch is under way; zoom events handled in onTouch never reach the
     * gesture detector.
     */
    private var gestureMode = MODE_NONE
    /**
     * Finger distance when the second pointer went down; every zoom ratio in the pinch is measured
     * against it.
     */
    private var initialSpacing = 0f
    private var spacing = 0f
    private val handler by lazy { DetectorHandler(this) }
    private val gestureDetector by lazy { GestureDetector(GestureListener2()) }
    var translateBegun = false
    var translateActive = false
    var longPressed = false
    var downX = 0f
    var downY = 0f
    private var downLocalX = 0f
    private var downLocalY = 0f
    /**
     * Total zoom ratio already sent to basePlayProxy in the current pinch, so each move sends only
     * the change from it; reset to 1 when a pointer lifts.
     */
    private var scale = 1.0f
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return true
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger cancels a pending long press and starts a pinch; returning here
                // keeps the event from the gesture detector.
                if (event.pointerCount > 1) {
                    Logger.e("removeMessages", "ACTION_DOWN")
                    handler.removeMessages(
                        MESSAGE_LONG_PRESS
                    )
                    run {
                        gestureMode = MODE_ZOOM
                        initialSpacing = calculateSpacing(event)
                        return true
                    }
                }
                // The check keeps a repeated down from pushing the timer back. The view rides in
                // msg.obj so DetectorHandler can read its size when the 450 ms delay runs out; the
                // raw point goes to the listener and the local point to computeDirection.
                if (!handler.hasMessages(MESSAGE_LONG_PRESS)) {
                    val msg = Message()
                    msg.what =
                        MESSAGE_LONG_PRESS
                    msg.obj = v
                    handler.sendMessageDelayed(msg, 450)
                    Logger.e("removeMessages", "sendMessageDelayed")
                    downX = event.rawX
                    downY = event.rawY
                    downLocalX = event.x
                    downLocalY = event.y
                }
            }
            MotionEvent.ACTION_POINTER_UP -> if (gestureMode == MODE_ZOOM) {
                scale = 1.0f
                gestureMode = MODE_NONE
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Drops a long press that has not fired yet, or reports the end of one that has,
                // before the detector sees the up.
                if (handler.hasMessages(MESSAGE_LONG_PRESS) || longPressed) {
                    Logger.e(
                        "removeMessages",
                        "ACTION_UP:$longPressed"
                    )
                    handler.removeMessages(
                        MESSAGE_LONG_PRESS
                    )
                    if (longPressed) {
                        longPressed = false
                        listener?.onWindowLongPressEnd(windowIndex)
                    }
                }
                // Closes a pan that basePlayProxy agreed to begin; endTranslate checks both flags
                // again.
                if (translateActive) {
                    endTranslate()
                    translateActive = false
                }
                gestureDetector.onTouchEvent(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Leaving the slop circle around the down point drops the long-press timer and
                // reports a begun long press as ended.
                if (isMovedBeyondSlop(event)) {
                    if (handler.hasMessages(MESSAGE_LONG_PRESS) || longPressed) {
                        Logger.e(
                            "removeMessages",
                            "ACTION_MOVE:$longPressed"
                        )
                        handler.removeMessages(
                            MESSAGE_LONG_PRESS
                        )
                        if (longPressed) {
                            longPressed = false
                            listener?.onWindowLongPressEnd(windowIndex)
                        }
                    }
                }
                // Back to one finger during a pinch: leave zoom mode without scaling, and keep
                // this move from the detector.
                if (event.pointerCount == 1 && gestureMode == MODE_ZOOM) {
                    gestureMode = MODE_NONE
                    return true
                }
                // temp is the ratio since the pinch began and gap the step since the last move:
                // start spacing 200, then 300 gives temp 1.5 and gap 1.5, then 330 gives temp 1.65
                // and gap 1.1, so the gaps multiply to the total ratio.
                if (gestureMode == MODE_ZOOM) {
                    spacing = calculateSpacing(event)
                    val temp: Float = spacing / initialSpacing
                    val gap = temp / scale
                    basePlayProxy.doScale(gap)
                    scale = temp
                    return true
                }
            }
        }
        // Single-finger downs, moves outside zoom and pointer ups outside zoom reach the detector
        // here for taps and scrolls.
        gestureDetector.onTouchEvent(event)
        return true
    }

    /**
     * Compares the squared distance from the raw down point with 300, about 17.3 px, with no
     * square root: a move of 10 by 15 gives 325 and counts.
     */
    private fun isMovedBeyondSlop(event: MotionEvent): Boolean {
        val moveX = event.rawX - downX
        val moveY = event.rawY - downY
        return moveX * moveX + moveY * moveY > 300
    }

    /**
     * Distance between pointers 0 and 1; callers reach it only with at least two pointers down, as
     * getX(1) needs.
     */
    private fun calculateSpacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Only a pan that basePlayProxy agreed to begin gets doTranslateEnd, after which both flags
     * are cleared.
     */
    private fun endTranslate() {
        if (translateBegun && translateActive) {
            basePlayProxy.doTranslateEnd()
            translateBegun = false
            translateActive = false
        }
    }

    /**
     * x and y are the scroll deltas from onScroll, and steps under 5 px on both axes are ignored.
     * The first larger step asks basePlayProxy to begin; if it refuses, translateBegun stays false
     * and the next step asks again. Once begun, the raw positions are forwarded, not the deltas.
     */
    private fun handleTranslate(event: MotionEvent, x: Float, y: Float): Boolean {
        if (abs(x) < 5 && abs(y) < 5) return false
        if (!translateBegun) {
            if (basePlayProxy.doTranslateBegin().also { translateActive = it }) {
                translateBegun = true
            }
        } else if (translateActive) {
            basePlayProxy.doTranslate(event.rawX, event.rawY)
        }
        return translateActive
    }

    /**
     * Runs from DetectorHandler when the timer fires, using the view's size at that moment;
     * setting longPressed makes the next far move, up or cancel report the end.
     */
    fun beginLongPress(width: Int, height: Int) {
        val direction =
            computeDirection(
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                downLocalX,
                downLocalY
            )
        Logger.d("LCOpenSDK", "direction$direction")
        listener?.onWindowLongPressBegin(windowIndex, direction, downX, downY)
        longPressed = true
    }

    // Direction code of the press point relative to the view centre, or -1 when none applies.
    private fun computeDirection(centerX: Float, centerY: Float, x: Float, y: Float): Int {
        // Diagonals are tested first and need more than 35 px on both axes; straight directions
        // need more than 35 px on one axis and under 70 on the other. With centre (200, 150), a
        // press at (100, 90) gives 4, at (100, 140) gives 2, and at (190, 150) gives -1.
        if (centerX - x > SWIPE_DISTANCE && abs(x - centerX) > SWIPE_SLOPE && centerY - y > SWIPE_DISTANCE && abs(
                y - centerY
            ) > SWIPE_SLOPE
        ) {
            return 4
        }
        if (x - centerX > SWIPE_DISTANCE && abs(x - centerX) > SWIPE_SLOPE && centerY - y > SWIPE_DISTANCE && abs(
                y - centerY
            ) > SWIPE_SLOPE
        ) {
            return 6
        }
        if (centerX - x > SWIPE_DISTANCE && abs(x - centerX) > SWIPE_SLOPE && y - centerY > SWIPE_DISTANCE && abs(
                y - centerY
            ) > SWIPE_SLOPE
        ) {
            return 5
        }
        if (x - centerX > SWIPE_DISTANCE && abs(x - centerX) > SWIPE_SLOPE && y - centerY > SWIPE_DISTANCE && abs(
                y - centerY
            ) > SWIPE_SLOPE
        ) {
            return 7
        }
        if (centerX - x > SWIPE_DISTANCE && abs(x - centerX) > SWIPE_SLOPE && abs(y - centerY) < 70) {
            return 2
        }
        if (x - centerX > SWIPE_DISTANCE && abs(x - centerX) > SWIPE_SLOPE && abs(centerY - y) < 70) {
            return 3
        }
        if (centerY - y > SWIPE_DISTANCE && abs(centerY - y) > SWIPE_SLOPE && abs(centerX - x) < 70) {
            return 0
        }
        return if (y - centerY > SWIPE_DISTANCE && abs(y - centerY) > SWIPE_SLOPE && abs(
                centerX - x
            ) < 70
        ) {
            1
        } else -1
    }

    /**
     * Inner so its callbacks can read listener and windowIndex and reset the pan flags of the
     * enclosing handler.
     */
    inner class GestureListener2 : GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (e == null) {
                return true
            }
            listener?.onWindowDBClick(windowIndex, e.rawX, e.rawY)
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (e == null) {
                return false
            }
            listener?.onControlClick(windowIndex, e.rawX, e.rawY)
            return false
        }

        /**
         * Runs for each first down the detector sees, so every new gesture starts without a pan.
         */
        override fun onDown(e: MotionEvent): Boolean {
            this@PlayWindowTouchHandler.translateBegun = false
            this@PlayWindowTouchHandler.translateActive = false
            return false
        }

        override fun onShowPress(e: MotionEvent) {
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        /**
         * Pans only while a single finger is down in both the starting and the current event; the
         * result of handleTranslate is not used.
         */
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (e1 == null || e2 == null) {
                return false
            }
            if (e1.pointerCount > 1) {
                return false
            }
            if (e2.pointerCount > 1) {
                return false
            }
            handleTranslate(
                e2,
                distanceX,
                distanceY
            )
            return false
        }

        /**
         * Long presses reach the listener through DetectorHandler rather than through this
         * callback.
         */
        override fun onLongPress(e: MotionEvent) {
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }

    }

    /**
     * Handler() binds to the looper of the thread that first reads the lazy handler property,
     * which is the thread running onTouch.
     */
    class DetectorHandler(private val detector: PlayWindowTouchHandler) : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val v = msg.obj as View
            when (msg.what) {
                MESSAGE_LONG_PRESS -> detector.beginLongPress(v.width, v.height)
            }
        }

    }

    companion object {
        const val MODE_NONE = 0
        const val MODE_DRAG = 1
        const val MODE_ZOOM = 2
        private const val MESSAGE_LONG_PRESS = 1
        /**
         * Pixel thresholds for computeDirection: a press must lie more than SWIPE_DISTANCE from
         * the centre along an axis to count toward that side.
         */
        private const val SWIPE_DISTANCE = 35
        private const val SWIPE_SLOPE = 15
    }
}
