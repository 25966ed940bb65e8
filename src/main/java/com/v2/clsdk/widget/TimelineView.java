/*
 * Draws a zoomable, swipeable timeline covering a window of DAY_MAX_COUNT days that ends with the
 * day of mLimDate. Recorded sections, colored events, hour/minute tick labels and a
 * player-position marker are drawn against a fixed center line. One wide virtual frame (mFrameX,
 * mFrameW) is the shared state: drag, fling, pinch and programmatic calls only move or stretch
 * that frame, and each drawing and hit-test maps time to x linearly inside it. Touch events go to
 * a GestureDetector first and to a ScaleGestureDetector only when the first does not consume them.
 * A Handler posts delayed selection and scroll-end signals to an optional OnScrollListener.
 */
package com.v2.clsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.SectionInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v2.clsdk.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

public final class TimelineView extends View {

    private static final String VIEW_LOG_TAG = "Timeline";
    private static final long MILLIS_PER_DAY = 86400000L;
    private static final long MILLIS_PER_HOUR = 3600000L;
    private static final long MILLIS_PER_MINUTE = 60000L;
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Handler message codes: SEND_SELECT reports the time under the center line,
     * SEND_ENABLE_SCROLL clears the scrolling flag after SEND_ENABLE_SCROLLDELAY ms without fling
     * frames.
     */
    private static final int SEND_SELECT = 1;
    private static final int SEND_ENABLE_SCROLL = 2;
    private static final int SEND_ENABLE_SCROLLDELAY = 5000;
    private static final int SEND_SELECT_DELAY = 20;
    /**
     * Duration in ms handed to Scroller.startScroll for a fling.
     */
    private static final int AUTO_SCROLL_TIME = 3000;
    private static final int DAY_MARGIN = 1;
    private static final int MAX_IMG_MOVE = 100;
    /**
     * Matched against action codes written as digits (DOWN 0, UP 1, MOVE 2): one DOWN, at most
     * MAX_IMG_MOVE MOVEs, then one UP.
     */
    private static final String mImaginaryMovePattern = "^02{0,100}1$";
    // Touch actions since the last DOWN; a DOWN, few MOVEs and an UP count as a tap
    private StringBuilder mImaginaryMoveSequence;

    /**
     * Taken from scaledDensity in init, so it follows the user's font scale as well as screen
     * density; every pixel size below is multiplied by it.
     */
    private float mDensScaleFactor;

    private int mViewW;
    private int mViewH;

    private Paint mPaintBkg;
    private Paint mPaintSection;
    private Paint mPaintSlider;
    private Paint mPaintCenterSlider;
    private Paint mPaintScratch;

    private Scroller mScroller;

    /**
     * Fill paint per event type; types with no entry are logged and skipped when drawing.
     */
    private ConcurrentMap<EventInfo.EventType, Paint> mEventPaintMap = new ConcurrentHashMap<EventInfo.EventType, Paint>();
    private List<SectionInfo> mSectionList = new ArrayList<SectionInfo>();
    private List<EventInfo> mEventList = new ArrayList<EventInfo>();
    /**
     * Number of days in the window; setDays sets it to the requested days plus DAY_MARGIN, and
     * every dayStart below is this many days minus one before the current day.
     */
    private int DAY_MAX_COUNT = 60;
    /**
     * How many days on each side of mFocusDayIndex get tick marks drawn; reComputeCache lowers it
     * as zoom grows.
     */
    private int DAY_CACHE = 2;

    /**
     * Anchor for the window's last day; getCurrentTimestamp clones it, and setPlayerCurrentTime
     * moves it in live mode.
     */
    private GregorianCalendar mLimDate;

    public enum InitScale {
        Day,
        Hour
    }

    ;

    private InitScale mScaleType = InitScale.Hour;
    private int mDayIndex;
    /**
     * Cached x of the player marker, used for drawing when no scroll is in progress and as the
     * target x in scrollTo; refreshed after scaling and after each finished interaction.
     */
    private float mRefPos;
    /**
     * Left edge of the whole multi-day frame in view pixels, usually negative; a time t maps to
     * mFrameX + mFrameW * (t - dayStart) / (dayEnd - dayStart).
     */
    private float mFrameX;
    /**
     * Full frame width in pixels; reset makes one day span mScaleFactor view widths, and zooming
     * multiplies it by the same ratio as mScaleFactor.
     */
    private float mFrameW;
    private short mDisplayFlags = 0;
    /**
     * Time of the player position, drawn as the marker triangle.
     */
    private long mSliderTime;
    /**
     * Camera time that decides the right scroll limit and the day whose midnight seeds the tick
     * labels.
     */
    private long mCameraTime;

    private TimeZone mTimeZone = TimeZone.getDefault();

    private GestureDetector mSwipeDetector;
    private ScaleGestureDetector mScaleDetector;
    private SwipeGestureListener mSwipeGestureListener;
    private ScaleGestureListener mScaleGestureListener;
    private TimelineActionHandler mActionHandler;

    /**
     * Inset at each end of a day or frame before time maps to pixels; zero here, so the real edges
     * equal the frame edges.
     */
    private float OFFSET = 0;
    /**
     * Height in dp of the label strip under the baseline; content is drawn only above mViewH minus
     * this.
     */
    private float SCALE_BOTTOM = 20;

    /**
     * Velocity that moves the fling one view width; init scales it by the device's maximum fling
     * velocity over 6000.
     */
    private float VELOCITY_DEFAULT = 1000f;
    private float VELOCITY_THRESHOLD = 200f;

    /**
     * Divisor applied to the remaining fling distance in computeScroll; init multiplies it by
     * density.
     */
    private int AUTO_SCROLL_STEP = 6;
    private int mAlfpha = 255;

    private int MIN_FLING_VELOCITY = 75;
    private int MAX_FLING_VELOCITY = 6000;

    /**
     * Day index (0 is the oldest day) nearest the selected time; starts at the last day of the
     * window.
     */
    private long mFocusDayIndex = DAY_MAX_COUNT - 1;

    /**
     * Time under the center line at the last ACTION_DOWN, compared in onSelection to tell a real
     * move from a touch in place.
     */
    private long mPositionWhenOnTouchDown = 0;

    /**
     * Zoom limits as view widths per day: 1 shows one day across the view, 240 shows 6 minutes.
     */
    private double SCALE_RANGE_MAX = 240;
    private double SCALE_RANGE_MIN = 1;
    /**
     * Starts at 24 (one hour across the view) for InitScale.Hour or 1 for Day.
     */
    private double mScaleFactor = (mScaleType == InitScale.Day) ? 1 : 1 * 24;


    private boolean bDebug = false;
    private boolean mIsClosed = false;
    private boolean mIsEnabled = true;
    /**
     * When set, the marker is always drawn at the view center instead of at mSliderTime.
     */
    private boolean mIsExpired = false;
    /**
     * Only in live mode does setPlayerCurrentTime move mCameraTime and the window anchor along
     * with the player.
     */
    private boolean bLiveMode = true;
    private boolean bPrepared = false;
    private boolean b24Hour = true;

    private OnScrollListener mOnScrollListener;

    public TimelineView(Context context) {
        super(context);
        init(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Recolors an existing paint in place or adds a new fill paint. Deleted and Updating share the
     * background paint object, so setting their color changes that paint for the background too.
     */
    public void setEventColor(com.v2.clsdk.model.EventInfo.EventType type, int color) {
        Paint p = mEventPaintMap.get(type);
        if (p == null) {
            p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(0);
            mEventPaintMap.put(type, p);
        }
        p.setColor(color);
    }

    public void setSectionColor(int color) {
        mPaintSection.setColor(color);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mSwipeDetector.setOnDoubleTapListener(listener);
    }

    /**
     * Replaces the event list under its lock; null leaves it empty. Drawing reads it on the next
     * invalidate, which this method does not request.
     */
    public void setEventList(List<TimelineEventInfo> list) {
        synchronized (mEventList) {
            mEventList.clear();
            if (list != null) {
                mEventList.addAll(list);
            }
        }
    }

    public void addEventList(List<TimelineEventInfo> list) {
        synchronized (mEventList) {
            if (list != null && list.size() > 0) {
                mEventList.addAll(list);
            }
        }
    }

    /**
     * Replaces the section list; null or empty input clears it.
     */
    public void setSectionList(List<TimelineSectionInfo> list) {
        synchronized (mSectionList) {
            mSectionList.clear();
            if (list != null && list.size() > 0) {
                mSectionList.addAll(list);
            }
        }
    }

    public void addSectionList(List<TimelineSectionInfo> list) {
        synchronized (mSectionList) {
            if (list != null && list.size() > 0) {
                mSectionList.addAll(list);
            }
        }
    }

    /**
     * Picks tick layout from zoom percent (0 to 100). In every band sT ticks of 60/nScratch
     * minutes equal tInterval minutes, so labels advance by tInterval per labelled tick; e.g.
     * 8–30% gives 60 ticks per hour (one per minute) with a label every 10 ticks and 10 minutes.
     */
    private ScaleDrawingParams calcScaleParams(double scaleFactor) {
        if (bDebug)
            CLLog.d(VIEW_LOG_TAG, "drawDayScale d : " + scaleFactor + " mScaleFactor :" + mScaleFactor);
        ScaleDrawingParams sdp = new ScaleDrawingParams();
        // sM of 0 makes every tick that is not long at least medium, and sS of -1 divides every
        // number, so this band has no short ticks.
        if (scaleFactor >= 0 && scaleFactor < 0.5) {
            sdp.sL = 2;
            sdp.sM = 0;
            sdp.sT = 4;
            sdp.sS = -1;
            sdp.nScratch = 1;
            sdp.tInterval = 240;
            sdp.sT = 4;
        } else if (scaleFactor >= 0.5 && scaleFactor < 1.5) {
            sdp.sL = 4;
            sdp.sM = 2;
            sdp.sT = 4;
            sdp.sS = 0;
            sdp.nScratch = 2;
            sdp.tInterval = 120;
            sdp.sT = 4;
        } else if (scaleFactor >= 1.5 && scaleFactor < 4) {
            sdp.sL = 6;
            sdp.sM = 3;
            sdp.sT = 6;
            sdp.sS = 0;
            sdp.nScratch = 6;
            sdp.tInterval = 60;
            sdp.sT = 6;
        } else if (scaleFactor >= 4 && scaleFactor < 8) {
            sdp.sL = 6;
            sdp.sM = 3;
            sdp.sT = 6;
            sdp.sS = 0;
            sdp.nScratch = 12;
            sdp.tInterval = 30;
            sdp.sT = 6;
        } else if (scaleFactor >= 8 && scaleFactor < 30) {
            sdp.sL = 10;
            sdp.sM = 5;
            sdp.sT = 10;
            sdp.sS = 0;
            sdp.nScratch = 60;
            sdp.tInterval = 10;
            sdp.sT = 10;
        } else if (scaleFactor >= 30 && scaleFactor < 75) {
            sdp.sL = 10;
            sdp.sM = 2;
            sdp.sT = 10;
            sdp.sS = 0;
            sdp.nScratch = 120;
            sdp.tInterval = 5;
            sdp.sT = 10;
        } else {
            sdp.sL = 6;
            sdp.sM = 3;
            sdp.sT = 6;
            sdp.sS = 0;
            sdp.nScratch = 360;
            sdp.tInterval = 1;
            sdp.sT = 6;
        }

        return sdp;
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawPaint(mPaintBkg);
    }

    /**
     * Draws one day's ticks and labels between left and right; step is pixels per hour, so ticks
     * fall step / nScratch apart. Labels count up from midnight of the day of mCameraTime in
     * mTimeZone, so each day shows the same clock times.
     */
    private void drawDayScale(float left, float right, double step, ScaleDrawingParams sdp, Canvas canvas) {

        int dotH = (int) (12 * mDensScaleFactor);
        int dotHM = (int) (9 * mDensScaleFactor);
        int dotHS = (int) (6 * mDensScaleFactor);
        int barY = (int) (SCALE_BOTTOM * mDensScaleFactor);
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeZone(mTimeZone);
        date.setTimeInMillis(mCameraTime);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        int stampH = (int) (2 * mDensScaleFactor);

        if (bDebug) {
            CLLog.d(VIEW_LOG_TAG, "drawDayScale left : " + left
                    + " right : " + right
                    + " step : " + step
                    + " scaleStep : " + (step / sdp.nScratch));
            CLLog.d(VIEW_LOG_TAG, "drawDayScale scaledrawingparams sl : " + sdp.sL
                    + " sM : " + sdp.sM
                    + " sT : " + sdp.sT
                    + " nScratch : " + sdp.nScratch);
        }
        int curDotH = 0;
        String stamp = null;
        int dotN = 0;
        // With nScratch 360 a tick is 10 seconds apart; at 240 view widths per day on a 1080-pixel
        // view, pixPerHour is 10800 and ticks are 30 pixels apart.
        double scaleStep = step / sdp.nScratch;

        // Baseline runs half a scale unit past each end so neighbouring days join without a gap.
        canvas.drawLine((float) (left - 0.5 * mScaleFactor), this.mViewH - barY, (float) (right + 0.5 * mScaleFactor), this.mViewH - barY, mPaintScratch);

        // The 0.001 slack keeps the tick on the right edge despite rounding in the repeated
        // additions.
        for (double scratchX = left + OFFSET * mDensScaleFactor, right2 = right - OFFSET * mDensScaleFactor + 0.001;
                scratchX <= right2;
                scratchX += scaleStep, ++dotN) {
            // Off-screen ticks still advance the label clock every sT ticks so visible labels stay
            // in step with their positions.
            if (scratchX < 0 || scratchX > this.mViewW) {
                if (dotN % sdp.sT == 0) {
                    date.add(Calendar.MINUTE, sdp.tInterval);
                }
                continue;
            }

            // Tick 0 and every sL-th tick are long, then every sM-th medium, then every sS-th
            // short; a tick matching none keeps the height of the previous one.
            if (dotN == 0 || dotN % sdp.sL == 0) {
                curDotH = dotH;
            } else if (sdp.sM == 0 || dotN % sdp.sM == 0) {
                curDotH = dotHM;
            } else if (sdp.sS == 0 || dotN % sdp.sS == 0) {
                curDotH = dotHS;
            }
            canvas.drawLine((float) scratchX, this.mViewH - barY,
                    (float) scratchX, this.mViewH - barY + curDotH / 2, mPaintScratch);

            if (dotN % sdp.sT == 0) {

                stamp = DateTimeHelper.formatTimeShort().format(date.getTime());

                // The last label of a day shows midnight of the next day
                if (scratchX + scaleStep > right - OFFSET * mDensScaleFactor && b24Hour) {
                    stamp = "00:00";
                }

                // Converts the formatted text to 12-hour form when its first part before ':'
                // parses as an hour; any failure keeps the formatted text.
                if (!b24Hour) {
                    try {
                        String[] lst = stamp.split(":");
                        int h = Integer.valueOf(lst[0]);
                        // Hour 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 lose 12 and become PM,
                        // and a 24 (such as the end-of-day label) becomes 12 AM.
                        if (h < 1) {
                            h += 12;
                            stamp = h + ":" + lst[1] + " AM";
                        } else if (h >= 13 && h < 24) {
                            h -= 12;
                            stamp = h + ":" + lst[1] + " PM";
                        } else if (h == 12) {
                            stamp = h + ":" + lst[1] + " PM";
                        } else if (h == 24) {
                            h -= 12;
                            stamp = h + ":" + lst[1] + " AM";
                        } else {
                            stamp = h + ":" + lst[1] + " AM";
                        }
                    } catch (Exception e) {
                        stamp = DateTimeHelper.formatTimeShort().format(date.getTime());
                    }
                }


                // Label is centered on its tick, just above the bottom edge.
                canvas.drawText(stamp, (float) scratchX - mPaintScratch.measureText(stamp) / 2, this.mViewH - stampH, mPaintScratch);

                date.add(Calendar.MINUTE, sdp.tInterval);
            }
        }

        return;
    }

    /**
     * Draws each section overlapping the window as a full-height gray block; a section starting
     * before the cutoff is clipped to start there.
     */
    private void drawSectionRecords(float left, float right, Canvas canvas) {
        int barY = (int) (SCALE_BOTTOM * mDensScaleFactor);

        int cnt = mSectionList.size();

        if (cnt > 0) {
            long current = getCurrentTimestamp();
            // Window is DAY_MAX_COUNT days ending with the current day; the same bounds recur in
            // every time-to-pixel method, so they must stay in step.
            Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
            Long dayEnd = DateTimeHelper.getDayEndMark(current);

            double realLeft = left + OFFSET * mDensScaleFactor;
            double realRight = right - OFFSET * mDensScaleFactor;
            double pixPerMilli = (realRight - realLeft)
                    / (dayEnd - dayStart);

            for (int i = 0; i < cnt; ++i) {
                SectionInfo sInfo = mSectionList.get(i);
                // Cutoff comes from the wall clock, not from mLimDate, so sections older than
                // DAY_MAX_COUNT - 1 days before now are never drawn.
                if (sInfo.getEndTime() < getCutOffTime())
                    continue;
                double sl = 0;
                double sr = 0;

                sl = realLeft + ((sInfo.getStartTime() < getCutOffTime() ? getCutOffTime() : sInfo.getStartTime()) - dayStart) * pixPerMilli;
                sr = realLeft + (sInfo.getEndTime() - dayStart) * pixPerMilli;

                // Visible when either end lies in the view or the section covers it entirely.
                if (((sl >= 0 && sl < this.mViewW) || (sr > 0 && sr <= this.mViewW) || (sl <= 0 && sr >= this.mViewW))) {

                    // Narrower than SCALE_RANGE_MIN (1) pixel becomes a one-pixel line so short
                    // sections still show.
                    if (sr - sl >= SCALE_RANGE_MIN) {
                        canvas.drawRect((int) sl, 0, (int) (sr + 0.5), this.mViewH - barY, mPaintSection);
                    } else {
                        canvas.drawLine((int) sl, 0, (int) sl, this.mViewH - barY, mPaintSection);
                    }
                }

            }
        }


    }

    /**
     * Computes the same window mapping as for sections and hands the list to drawEventInfo;
     * nothing is drawn when the list is empty.
     */
    private void drawEventRecords(float left, float right, Canvas canvas) {
        int barY = (int) (SCALE_BOTTOM * mDensScaleFactor);

        if (mEventList.size() > 0) {
            long current = getCurrentTimestamp();
            Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
            Long dayEnd = DateTimeHelper.getDayEndMark(current);

            double realLeft = left + OFFSET * mDensScaleFactor;
            double realRight = right - OFFSET * mDensScaleFactor;
            double pixPerMilli = (realRight - realLeft) / (dayEnd - dayStart);

            drawEventInfo(canvas, mEventList, realLeft, dayStart, barY, pixPerMilli);
        }
    }

    /**
     * Null entries, events ending before the cutoff and types with no paint are skipped; the rest
     * fill from the top down to the label strip.
     */
    private void drawEventInfo(Canvas canvas, List<EventInfo> eList, double realLeft, long dayStart, int barY, double pixPerMilli) {
        for (EventInfo eInfo : eList) {
            if (eInfo == null || eInfo.getEndTime() < getCutOffTime())
                continue;

            Paint paint = mEventPaintMap.get(eInfo.getEventType());
            if (paint == null) {
                CLLog.d(VIEW_LOG_TAG, String.format("Unsupported event type: %s", eInfo.getEventType().name()));
                continue;
            }

            double sl = realLeft + ((eInfo.getStartTime() < getCutOffTime() ? getCutOffTime() : eInfo.getStartTime()) - dayStart) * pixPerMilli;
            double sr = realLeft + (eInfo.getEndTime() - dayStart) * pixPerMilli;

            if (((sl >= 0 && sl < this.mViewW) || (sr > 0 && sr <= this.mViewW) || (sl <= 0 && sr >= this.mViewW))) {
                // Start is rounded and the width truncated, so adjacent events can leave or
                // overlap one pixel.
                int s = (int) (0.5 + sl);
                canvas.drawRect(s, 0, s + (int) (sr - sl), this.mViewH - barY, paint);
            }
        }
    }

    /**
     * Draws scales only for days within DAY_CACHE of the focus day, including one day before and
     * after the window. Each day is mFrameW / DAY_MAX_COUNT wide.
     */
    private void drawScaleDays(Canvas canvas) {
        for (int i = -1; i < DAY_MAX_COUNT + 1; ++i) {
            if (i <= mFocusDayIndex + DAY_CACHE && i >= mFocusDayIndex - DAY_CACHE) {

                double pixPerHour = ((this.mFrameW / DAY_MAX_COUNT
                        - OFFSET * 2 * mDensScaleFactor)) / 24;
                // Maps mScaleFactor 1..240 onto 0..100 percent; e.g. 24 gives 23 / 239 * 100 =
                // 9.6, the one-minute-tick band.
                ScaleDrawingParams sdp = calcScaleParams((mScaleFactor - SCALE_RANGE_MIN) / 239.0 * 100);

                float fleft = this.mFrameX + this.mFrameW / DAY_MAX_COUNT * i;
                float fright = fleft + this.mFrameW / DAY_MAX_COUNT;
                drawDayScale(fleft, fright, pixPerHour, sdp, canvas);
            }
        }

        return;
    }

    /**
     * Maps mSliderTime to x inside the given frame edges using the same window as drawing.
     */
    private double getSliderX(float fleft, float fright) {
        long current = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(current);

        double realLeft = fleft + OFFSET * mDensScaleFactor;
        double realRight = fright - OFFSET * mDensScaleFactor;
        return realLeft + (realRight - realLeft) * (mSliderTime - dayStart) / (dayEnd - dayStart);
    }

    private void updateRefPositon() {
        mRefPos = (float) getSliderX(mFrameX, mFrameX + mFrameW);
    }

    /**
     * Draws the fixed center bar, then the player marker as an upward triangle on the baseline
     * with a vertical line, in mPaintCenterSlider.
     */
    private void drawSlider(float frameLeft, float frameRight, Canvas canvas) {

        if (bDebug) {
            CLLog.d(VIEW_LOG_TAG, "drawSlider paramFloat1 : " + frameLeft + " paramFloat2 : " + frameRight);
        }
        int barY = (int) (SCALE_BOTTOM * mDensScaleFactor);

        long current = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(current);

        float triH = 10 * mDensScaleFactor;
        float triW = 10 * mDensScaleFactor;

        float lineW = 1 * mDensScaleFactor;


        // Center bar is 2 * lineW wide and always drawn, marking the time that selections report.
        canvas.drawRect(this.mViewW / 2 - lineW, 0, this.mViewW / 2 + lineW, this.mViewH - barY, mPaintSlider);

        if (!mIsExpired) {

            if (mSliderTime >= dayStart && mSliderTime <= dayEnd) {
                double realLeft = frameLeft + OFFSET * mDensScaleFactor;
                double realRight = frameRight - OFFSET * mDensScaleFactor;
                double sx = 0;
                // While scrolling the marker tracks the moving frame; otherwise it uses the cached
                // mRefPos.
                if (mSwipeGestureListener == null || mSwipeGestureListener.isScrolling()) {
                    sx = realLeft + (realRight - realLeft) * (mSliderTime - dayStart) / (dayEnd - dayStart);
                } else {
                    sx = mRefPos;
                }

                // Marker is skipped when it falls outside the view.
                if (sx >= 0 && sx <= this.mViewW) {
                    Path path = new Path();
                    path.moveTo((float) (sx - triW), this.mViewH - barY);
                    path.lineTo((float) (sx + triW), this.mViewH - barY);
                    path.lineTo((float) sx, this.mViewH - barY - triH);
                    path.close();
                    canvas.drawPath(path, mPaintCenterSlider);

                    canvas.drawLine((float) sx, 0,
                            (float) sx, this.mViewH - barY, mPaintCenterSlider);
                }
            }

        } else {
            // Expired mode pins the marker to the center line regardless of mSliderTime.
            Path path = new Path();
            path.moveTo(this.mViewW / 2 - triW, this.mViewH - barY);
            path.lineTo(this.mViewW / 2 + triW, this.mViewH - barY);
            path.lineTo(this.mViewW / 2, this.mViewH - barY - triH);
            path.close();
            canvas.drawPath(path, mPaintCenterSlider);

            canvas.drawLine(this.mViewW / 2, 0, this.mViewW / 2, this.mViewH - barY, mPaintCenterSlider);
        }


    }

    /**
     * Called before a leftward drag step (negative delta). If the step would carry the latest
     * time, the later of camera time and now, left of center, the frame is snapped so that time
     * sits exactly at center, any fling is stopped and true is returned.
     */
    private boolean scrollToRightBoundary(float mouseDelta) {
        float timeLineX = getTimeLineX(Math.max(mCameraTime, System.currentTimeMillis()));
        if ((int) timeLineX <= this.mViewW / 2 - mouseDelta) {
            // Shifts the frame by center - timeLineX, e.g. center 540, timeLineX 500 moves the
            // frame right by 40.
            mFrameX = this.mViewW / 2 - timeLineX + mFrameX;
            stopScrolling();
            onScrollToEnd(true);
            return true;
        }
        return false;
    }

    /**
     * Mirror of the right check for a rightward step: stops at the time DAY_MAX_COUNT - 1 days
     * before the later of camera time and now.
     */
    private boolean scrollToLeftBoundary(float mouseDelta) {
        float timeLineX = getTimeLineX(Math.max(mCameraTime, System.currentTimeMillis()) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY);
        if ((int) timeLineX >= this.mViewW / 2 - mouseDelta) {
            this.mFrameX = this.mViewW / 2 - timeLineX + mFrameX;
            stopScrolling();
            onScrollToEnd(true);
            return true;
        }
        return false;
    }

    /**
     * Time-to-x inside the current frame; times before the window clamp to the frame's left edge
     * and after it to the right edge.
     */
    private float getTimeLineX(long time) {
        long current = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(current);

        if (time >= dayStart && time <= dayEnd) {
            float realLeft = mFrameX + OFFSET * mDensScaleFactor;
            float realRight = mFrameX + mFrameW - OFFSET * mDensScaleFactor;

            return realLeft + ((realRight - realLeft) * (time - dayStart) / (dayEnd - dayStart));
        } else if (time < dayStart) {
            return mFrameX;
        } else {
            return mFrameX + mFrameW;
        }
    }

    /**
     * Adds mDayIndex days to a copy of mLimDate so the anchor is not modified.
     */
    public long getCurrentTimestamp() {
        GregorianCalendar halfDay = (GregorianCalendar) mLimDate.clone();

        halfDay.add(Calendar.DATE, this.mDayIndex);
        long d = halfDay.getTimeInMillis();
        return d;
    }

    /**
     * Inverse of getTimeLineX for the center line: time at x mViewW / 2.
     */
    public long getCurrentPosition() {
        float pos = (this.mViewW / 2);
        CLLog.d(VIEW_LOG_TAG, "getCenterTime pos : " + pos
                + " mFrameX : " + mFrameX
                + " mFrameW : " + mFrameW
                + " mDensScaleFactor : " + mDensScaleFactor);
        long current = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(current);

        double realLeft = mFrameX + OFFSET * mDensScaleFactor;
        double realRight = mFrameX + mFrameW - OFFSET * mDensScaleFactor;

        // E.g. a center that lies halfway along the frame gives dayStart plus half the window.
        long t = (long) (dayStart + (dayEnd - dayStart) * (pos - realLeft) / (realRight - realLeft));

        return t;
    }

    /**
     * Wall-clock based; drawing hides anything ending before it.
     */
    private long getCutOffTime() {
        long time = System.currentTimeMillis() - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        return time;
    }

    /**
     * True while zoom-in room remains below SCALE_RANGE_MAX.
     */
    public boolean ZoomInEnabled() {

        return mScaleFactor < SCALE_RANGE_MAX ? true : false;
    }

    public boolean ZoomOutEnabled() {
        return mScaleFactor > SCALE_RANGE_MIN ? true : false;
    }

    public double getCurrentScale() {

        return mScaleFactor;
    }

    public double getMinZoomScale() {
        return SCALE_RANGE_MIN;
    }

    public double getMaxZoomScale() {
        return SCALE_RANGE_MAX;
    }

    /**
     * Must run before layout: creates paints, scroller, detectors and the action handler that all
     * touch paths call. If building the scale detector or handler throws, the error is printed and
     * those members stay null.
     */
    private void init(Context context) {
        CLLog.d(VIEW_LOG_TAG, "timeline init");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensScaleFactor = dm.scaledDensity;

        mLimDate = new GregorianCalendar(mTimeZone);
        mDayIndex = 0;
        mSliderTime = System.currentTimeMillis();
        mCameraTime = System.currentTimeMillis();

        mDisplayFlags |= 0x1;

        // Fling limits come from the platform so the fling distance scales with device density.
        MIN_FLING_VELOCITY = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        MAX_FLING_VELOCITY = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        VELOCITY_DEFAULT = VELOCITY_DEFAULT * MAX_FLING_VELOCITY / 6000;
        AUTO_SCROLL_STEP = (int) (AUTO_SCROLL_STEP * dm.scaledDensity);

        initPainters();


        mScroller = new Scroller(context);
        mSwipeGestureListener = new SwipeGestureListener();

        mSwipeDetector = new GestureDetector(context, mSwipeGestureListener);
        try {

            mScaleGestureListener = new ScaleGestureListener();
            mScaleDetector = new ScaleGestureDetector(context, mScaleGestureListener);

            // Owns every frame change: swiping shifts it, scaling stretches it around a point, and
            // adjustFramePosition keeps the center line inside it.
            mActionHandler = new TimelineActionHandler() {
                @Override
                public void onSwiping(float mouseDelta) {
                    // Rejects the whole step when the frame's left edge would pass right of center
                    // or its right edge left of center.
                    if (mFrameX + mouseDelta > mViewW / 2.0f || mFrameX + mFrameW + mouseDelta < mViewW / 2.0f) {
                        return;
                    }
                    // Negative delta drags toward later times, so only the right boundary is
                    // checked; positive drags toward earlier times.
                    if (mouseDelta < 0) {
                        boolean isReleased = !scrollToRightBoundary(mouseDelta);
                        if (!isReleased) {
                            return;
                        }
                    } else if (mouseDelta > 0) {
                        if (scrollToLeftBoundary(mouseDelta)) {
                            return;
                        }
                    }

                    mFrameX += mouseDelta;
                    invalidate();
                }

                @Override
                public void onSelection(float pos, boolean needNotify) {
                    CLLog.d(VIEW_LOG_TAG, "onSelection pos : " + pos
                            + " mFrameX : " + mFrameX
                            + " mFrameW : " + mFrameW
                            + " mDensScaleFactor : " + mDensScaleFactor);
                    long current = getCurrentTimestamp();
                    Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
                    Long dayEnd = DateTimeHelper.getDayEndMark(current);

                    double realFrameL = mFrameX + OFFSET * mDensScaleFactor;
                    double realFrameR = mFrameX + mFrameW - OFFSET * mDensScaleFactor;

                    long selection = (long) (dayStart + (dayEnd - dayStart) * (pos - realFrameL) / (realFrameR - realFrameL));

                    notifyAfterDateChange(selection);

                    CLLog.d(VIEW_LOG_TAG, "timeline onTouchEvent selection:" + selection);
                    // COMPLETE is sent only for a time inside the visible range that differs by
                    // more than 500 ms from the time at touch-down, so a tap without movement does
                    // not report completion.
                    if (selection > getCutOffTime()) {
                        if (Math.abs(selection - mPositionWhenOnTouchDown) > 500) {
                            if (mOnScrollListener != null) {
                                mOnScrollListener.onScrollStateChanged(TimelineView.this, OnScrollListener.SCROLL_STATE_COMPLETE);
                            }
                        }
                    }
                }

                @Override
                public void onScaling(float pos, double scaleFactor) {
                    double step = scaleFactor / mScaleFactor;
                    mScaleFactor = scaleFactor;
                    if (mScaleFactor > SCALE_RANGE_MAX) {
                        step = step * SCALE_RANGE_MAX / mScaleFactor;
                        mScaleFactor = SCALE_RANGE_MAX;
                    } else if (mScaleFactor < SCALE_RANGE_MIN) {
                        step = step * SCALE_RANGE_MIN / mScaleFactor;
                        mScaleFactor = SCALE_RANGE_MIN;
                    }
                    // Cache depends on the new factor, so it is recomputed before redraw.
                    reComputeCache();
                    mFrameW = (float) (mFrameW * step);
                    // Keeps the time under pos fixed: its distance from the frame's left edge is
                    // multiplied by step.
                    mFrameX = (float) (pos - step * (pos - mFrameX));
                    adjustFramePosition();
                    onScaledFinished();
                    invalidate();
                }

                @Override
                public void onScaling(float pos, float step) {

                    if ((step > 0 && mScaleFactor < SCALE_RANGE_MAX)
                            || (step < 0 && mScaleFactor > SCALE_RANGE_MIN)) {

                        // Zooming speeds up as the scale grows
                        double stepIncre = (mScaleFactor - SCALE_RANGE_MIN) * 4 / (SCALE_RANGE_MAX - SCALE_RANGE_MIN);

                        // E.g. factor 24, view 1080, span +20: stepIncre = 23 * 4 / 239 = 0.385,
                        // dayScale = 1 + 20 / 1080 * 1.385 = 1.0256, new factor about 24.6.
                        double dayScale = SCALE_RANGE_MIN + step / mViewW * (SCALE_RANGE_MIN + stepIncre);
                        mScaleFactor = mScaleFactor * dayScale;
                        if (mScaleFactor > SCALE_RANGE_MAX) {
                            // Scales dayScale back so the frame grows only up to the clamped
                            // factor.
                            dayScale = SCALE_RANGE_MAX * dayScale / mScaleFactor;
                            mScaleFactor = SCALE_RANGE_MAX;
                        } else if (mScaleFactor < SCALE_RANGE_MIN) {
                            dayScale = SCALE_RANGE_MIN * dayScale / mScaleFactor;
                            mScaleFactor = SCALE_RANGE_MIN;
                        }
                        reComputeCache();
                        mFrameW = (float) (mFrameW * dayScale);
                        mFrameX = (float) (pos - dayScale * (pos - mFrameX));
                        adjustFramePosition();
                        onScaledFinished();
                        invalidate();
                    }
                }

                @Override
                public void adjustFramePosition() {
                    if (mFrameX + mFrameW < mViewW / 2.0f) {
                        mFrameX = mViewW / 2.0f - mFrameW;
                    }
                    if (mFrameX > mViewW / 2.0f) {
                        mFrameX = mViewW / 2.0f;
                    }
                }

                public void onScaledFinished() {
                    updateRefPositon();
                }

                @Override
                public void onInteractionFinished() {
                    updateRefPositon();
                    adjustFramePosition();
                    invalidate();
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets mIsClosed so queued handler messages are ignored, then drops the data.
     */
    public void close() {
        mIsClosed = true;
        clear();
    }

    public void clear() {
        mEventList.clear();
        mSectionList.clear();
    }

    /**
     * More zoom makes days wider, so fewer neighbouring days need scales. E.g. with 60 days,
     * factor 1 gives (24 - 1) * 60 / 24 + 2 = 59.5, cut to 59; factor 24 gives 2.
     */
    private void reComputeCache() {
        if (mScaleFactor > 100) {
            DAY_CACHE = 1;
        } else if (mScaleFactor > 24) {
            DAY_CACHE = 2;
        } else {
            DAY_CACHE = (int) ((24 - mScaleFactor) * DAY_MAX_COUNT / 24 + 2);
        }
        CLLog.d(VIEW_LOG_TAG, "recompute DAY_CACHE : " + DAY_CACHE);
    }

    /**
     * Reports the time under pos to the listener without the COMPLETE check of onSelection.
     */
    private void updateDate(float pos) {
        long current = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(current);

        double realFrameL = mFrameX + OFFSET * mDensScaleFactor;
        double realFrameR = mFrameX + mFrameW - OFFSET * mDensScaleFactor;

        long selection = (long) (dayStart + (dayEnd - dayStart) * (pos - realFrameL) / (realFrameR - realFrameL));

        CLLog.d(VIEW_LOG_TAG, "updateDate : current:" + current
                + " dayStart:" + dayStart + " dayEnd:" + dayEnd);
        CLLog.d(VIEW_LOG_TAG, "updateDate : left:" + realFrameL
                + " right:" + realFrameR + " selectTime:" + selection);

        notifyAfterDateChange(selection);
    }

    /**
     * Creates the background gradient, one paint per built-in event type, and the section, slider
     * and tick paints.
     */
    private void initPainters() {
        mPaintBkg = new Paint();
        mPaintBkg.setAntiAlias(true);
        Shader shader = new LinearGradient(0, 0, 0, mViewH, 0xfff8f8f9, 0xffffffff, Shader.TileMode.REPEAT);
        mPaintBkg.setShader(shader);
        mPaintBkg.setAlpha(mAlfpha);

        Paint mPaintMotion = new Paint();
        mPaintMotion.setColor(0xccfb794b);
        mPaintMotion.setStyle(Paint.Style.FILL);
        mPaintMotion.setStrokeWidth(0);

        Paint mPaintFace = new Paint();
        mPaintFace.setColor(0xccfbd258);
        mPaintFace.setStyle(Paint.Style.FILL);
        mPaintFace.setStrokeWidth(0);

        Paint mPaintSound = new Paint();
        mPaintSound.setColor(0xcc91d6d9);
        mPaintSound.setStyle(Paint.Style.FILL);
        mPaintSound.setStrokeWidth(0);

        Paint mPaintMQRing = new Paint();
        mPaintMQRing.setColor(0xcc212aaf);
        mPaintMQRing.setStyle(Paint.Style.FILL);
        mPaintMQRing.setStrokeWidth(0);

        Paint mPaintMQManual = new Paint();
        mPaintMQManual.setColor(0xcc21af3d);
        mPaintMQManual.setStyle(Paint.Style.FILL);
        mPaintMQManual.setStrokeWidth(0);

        Paint mPaintMQPIR = new Paint();
        mPaintMQPIR.setColor(0xccd12735);
        mPaintMQPIR.setStyle(Paint.Style.FILL);
        mPaintMQPIR.setStrokeWidth(0);

        mEventPaintMap.put(EventInfo.EventType.Motion, mPaintMotion);
        mEventPaintMap.put(EventInfo.EventType.Face, mPaintFace);
        mEventPaintMap.put(EventInfo.EventType.Sound, mPaintSound);
        mEventPaintMap.put(EventInfo.EventType.MQRing, mPaintMQRing);
        mEventPaintMap.put(EventInfo.EventType.MQManualRecord, mPaintMQManual);
        mEventPaintMap.put(EventInfo.EventType.MQPIR, mPaintMQPIR);

        // Deleted and Updating events are painted with the background paint, covering what lies
        // beneath them.
        mEventPaintMap.put(EventInfo.EventType.Deleted, mPaintBkg);
        mEventPaintMap.put(EventInfo.EventType.Updating, mPaintBkg);

        mPaintSection = new Paint();
        mPaintSection.setColor(0xffb0b0b0);
        mPaintSection.setStyle(Paint.Style.FILL);
        mPaintSection.setStrokeWidth(0);

        mPaintSlider = new Paint();
        mPaintSlider.setColor(0xff3295ff);
        mPaintSlider.setStyle(Paint.Style.FILL);
        mPaintSlider.setStrokeWidth(0);

        mPaintCenterSlider = new Paint();
        mPaintCenterSlider.setColor(0xff006ee8);
        mPaintCenterSlider.setStyle(Paint.Style.FILL);
        mPaintCenterSlider.setStrokeWidth(0);

        mPaintScratch = new Paint();
        mPaintScratch.setColor(0xff737373);
        mPaintScratch.setStyle(Paint.Style.FILL);
        mPaintScratch.setAntiAlias(true);
        mPaintScratch.setStrokeWidth(2);
        mPaintScratch.setTextSize(10 * mDensScaleFactor);
    }

    /**
     * A selection of 0 is ignored; otherwise the focus day is updated before the listener hears
     * the time.
     */
    private void notifyAfterDateChange(long selection) {
        if (selection != 0) {
            computerFocusDayIndex(selection);
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(this, selection);
            }
        }
    }

    /**
     * Integer day index of selection in the window; e.g. noon of the last of 60 days gives about
     * 60 * 59.5 / 60, truncated to 59.
     */
    private void computerFocusDayIndex(long selection) {
        long current = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(current) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(current);

        mFocusDayIndex = DAY_MAX_COUNT * (selection - dayStart) / (dayEnd - dayStart);
        CLLog.d(VIEW_LOG_TAG, "computerFocusDayIndex : " + mFocusDayIndex);
    }

    /**
     * Zooms around the center line; ignored while the view is disabled.
     */
    public void zoomTo(double zoomFactor) {
        if (!mIsEnabled) {
            return;
        }
        float x = mViewW / 2.0f;
        mActionHandler.onScaling(x, zoomFactor);
    }

    public long date() {
        return getCurrentTimestamp();
    }

    /**
     * Paint order matters: background, sections, events, marker, then ticks and labels on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bDebug)
            CLLog.d(VIEW_LOG_TAG, "onDraw!!!!!!!!!!!!!!!");

        super.onDraw(canvas);

        drawBackground(canvas);
        drawSectionRecords(mFrameX, mFrameX + mFrameW, canvas);
        drawEventRecords(mFrameX, mFrameX + mFrameW, canvas);
        drawSlider(mFrameX, mFrameX + mFrameW, canvas);
        drawScaleDays(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        CLLog.d(VIEW_LOG_TAG, "timeline size changed width : " + w + " oldwidth : " + oldw + " height : " + h);
        this.mViewW = w;
        this.mViewH = h;
        reset(w, oldw);
    }

    /**
     * Turns each Scroller step into a swipe of the remaining distance divided by AUTO_SCROLL_STEP,
     * so the frame slows as the fling ends. The view's own scroll is not moved.
     */
    public void computeScroll() {

        if (mScroller.computeScrollOffset()) {
            // Each fling frame pushes back the delayed scroll-end, so it fires 5 s after the last
            // frame.
            this.mHandler.removeMessages(SEND_ENABLE_SCROLL);
            this.mHandler.sendEmptyMessageDelayed(SEND_ENABLE_SCROLL, SEND_ENABLE_SCROLLDELAY);

            int totalX = mScroller.getFinalX() - mScroller.getStartX();

            // The subtraction and division are both int, so x is a whole number of pixels. E.g.
            // start 0, final 3159, current 1000, step 18 gives 119.
            float x = (totalX - mScroller.getCurrX()) / AUTO_SCROLL_STEP;
            CLLog.d(VIEW_LOG_TAG, "computeScroll getFinalX() : " + mScroller.getFinalX() + " getStartX() : "
                    + " getCurrX() : " + mScroller.getCurrX()
                    + " totalX : " + totalX
                    + " swipe : " + x);

            // Near the end (within 1.1 px) the fling is finished once: select the center time,
            // settle the frame, and clear scrolling so the END state fires.
            if (Math.abs(mScroller.getCurrX() - mScroller.getFinalX()) > 1.1) {
                mActionHandler.onSwiping(x);
                mSwipeGestureListener.setScrolling(true);
            } else {
                if (mSwipeGestureListener.isScrolling()) {
                    mActionHandler.onSelection(mViewW / 2, true);
                    mActionHandler.onInteractionFinished();

                    mSwipeGestureListener.setScrolling(false);
                }
            }

            // Reports the center time on every fling frame, even after it ends.
            updateDate(mViewW / 2);

            postInvalidate();
        }
    }

    /**
     * Tick layout for one zoom band, filled by calcScaleParams.
     */
    private class ScaleDrawingParams {
        /**
         * Every sL-th tick is long.
         */
        public int sL;
        /**
         * Every sM-th remaining tick is medium; 0 makes all remaining ticks medium.
         */
        public int sM;
        /**
         * Every sS-th remaining tick is short; 0 makes all remaining ticks short.
         */
        public int sS;
        /**
         * A label is drawn every sT ticks.
         */
        public int sT;
        /**
         * Ticks per hour.
         */
        public int nScratch;
        /**
         * Minutes added to the label clock per label.
         */
        public int tInterval;

        public ScaleDrawingParams() {
            this.nScratch = 1;
        }
    }

    /**
     * Frame operations shared by touch handling, fling frames and the public scroll and zoom
     * calls.
     */
    private interface TimelineActionHandler {
        void adjustFramePosition();

        void onInteractionFinished();

        void onScaling(float pos, double scaleFactor);

        void onScaling(float pos, float step);

        void onSelection(float pos, boolean needNotify);

        void onSwiping(float mouseDelta);
    }

    /**
     * Turns drags into frame swipes and flings into Scroller runs; mIsScroling also decides
     * whether the marker follows the frame or uses mRefPos.
     */
    private class SwipeGestureListener implements GestureDetector.OnGestureListener {

        private float mPrevX;
        private boolean mIsScroling;

        @Override
        public boolean onDown(MotionEvent e) {
            CLLog.d(VIEW_LOG_TAG, "timeline onDown....");
            mPrevX = e.getX();
            mIsScroling = true;

            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(TimelineView.this, OnScrollListener.SCROLL_STATE_START);
            }

            updateDate(mViewW / 2);

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > VELOCITY_THRESHOLD) {
                mHandler.removeMessages(SEND_SELECT);
                // E.g. view 1080, velocity 3000, minimum 75, VELOCITY_DEFAULT 1000: 1080 * 2925 /
                // 1000 = 3159 pixels.
                int delta_x = (int) (mViewW * (velocityX - MIN_FLING_VELOCITY) / VELOCITY_DEFAULT);

                CLLog.d(VIEW_LOG_TAG, "timeline onFling.... velocityX : " + velocityX
                        + " delta : " + delta_x
                        + " MIN_FLING_VELOCITY : " + MIN_FLING_VELOCITY
                        + " MAX_FLING_VELOCITY : " + MAX_FLING_VELOCITY
                        + " mDensScaleFactor : " + mDensScaleFactor);

                mScroller.startScroll(getScrollX(), 0, delta_x, 0, AUTO_SCROLL_TIME);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            CLLog.d(VIEW_LOG_TAG, "timeline onScroll....");
            if (mIsScroling) {
                float s = e2.getX() - mPrevX;
                mPrevX = e2.getX();

                mActionHandler.onSwiping(s);
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            CLLog.d(VIEW_LOG_TAG, "timeline onShowPress....");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            CLLog.d(VIEW_LOG_TAG, "timeline onSingleTapUp....");
            mIsScroling = false;

            return false;
        }

        public boolean isScrolling() {
            return mIsScroling;
        }

        /**
         * Sends END on every call with false, even when the flag was already false.
         */
        public void setScrolling(boolean isScroling) {
            mIsScroling = isScroling;
            if ((mOnScrollListener != null) && (!isScroling)) {
                mOnScrollListener.onScrollStateChanged(TimelineView.this, OnScrollListener.SCROLL_STATE_END);
            }
        }
    }

    /**
     * Turns pinch span changes into relative zoom around the view center.
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float mSpanPrev;
        private boolean mIsScaling;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float span = detector.getCurrentSpan();
            float delta = span - mSpanPrev;
            mSpanPrev = span;

            float pos = mViewW / 2.0f;
            mActionHandler.onScaling(pos, delta);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            CLLog.d(VIEW_LOG_TAG, "Timeline scale begin!!!!!!!!!!!");
            mSpanPrev = detector.getCurrentSpan();
            mSwipeGestureListener.setScrolling(false);
            mIsScaling = true;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            CLLog.d(VIEW_LOG_TAG, "Timeline scale end!!!!!!!!!!!");
            mSwipeGestureListener.setScrolling(false);
            mIsScaling = false;
        }

        public boolean isScaling() {
            return mIsScaling;
        }

        public void setIsScaling(boolean isScaling) {
            mIsScaling = isScaling;
        }
    }

    private void onScrollToEnd(boolean scrollToEnd) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled view still consumes touches so nothing below reacts.
        if (!this.mIsEnabled) {
            return true;
        }

        boolean flag = false;
        try {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Time at touch-down for onSelection's moved-far-enough check; any running fling
                // is stopped.
                mPositionWhenOnTouchDown = getCurrentPosition();
                CLLog.d(VIEW_LOG_TAG, "timeline onTouchEvent down:" + mPositionWhenOnTouchDown);
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // A new sequence starts only when none is pending.
                if (mImaginaryMoveSequence == null) {
                    mImaginaryMoveSequence = new StringBuilder(Integer.toString(action));
                }
            } else if (action == MotionEvent.ACTION_UP) {
                CLLog.d(VIEW_LOG_TAG, "timeline onTouchEvent up");
                if (mImaginaryMoveSequence != null) {
                    mImaginaryMoveSequence.append(Integer.toString(action));
                    String event = mImaginaryMoveSequence.toString();
                    // A tap schedules a selection 20 ms later and settles the frame.
                    boolean match = Pattern.matches(mImaginaryMovePattern, event);
                    if (match) {
                        CLLog.d(VIEW_LOG_TAG, "timeline ontouchEvent x : " + ev.getX());
                        mImaginaryMoveSequence = null;
                        mHandler.sendEmptyMessageDelayed(SEND_SELECT, SEND_SELECT_DELAY);
                        mActionHandler.onInteractionFinished();
                    }
                }
                // Any UP ends scrolling and scaling.
                this.mSwipeGestureListener.setScrolling(false);
                this.mScaleGestureListener.setIsScaling(false);
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (mImaginaryMoveSequence != null) {
                    CLLog.d(VIEW_LOG_TAG, "timeline onTouchEvent move");
                    // A MOVE during scaling or past MAX_IMG_MOVE characters drops the sequence, so
                    // the gesture no longer counts as a tap.
                    if (mScaleGestureListener != null && !mScaleGestureListener.isScaling() && mImaginaryMoveSequence.toString().length() <= MAX_IMG_MOVE)
                        mImaginaryMoveSequence.append(Integer.toString(action));
                    else
                        mImaginaryMoveSequence = null;
                }
            }
            CLLog.d(VIEW_LOG_TAG, "timeline onTouchEvent flag 11111 : " + flag);
            // A fling makes the swipe detector return true, so the scale detector does not see
            // that event.
            flag = mSwipeDetector.onTouchEvent(ev);
            CLLog.d(VIEW_LOG_TAG, "onTouchEvent flag 22222 : " + flag);
            if (!flag) {
                flag = mScaleDetector.onTouchEvent(ev);
            }
            CLLog.d(VIEW_LOG_TAG, "onTouchEvent flag 33333 : " + flag);
        } catch (Exception ex) {
        }
        return flag;
    }

    /**
     * First layout builds the frame for the chosen initial scale; a later size change scales frame
     * and marker x by width / oldWidth. Both paths recompute the cache and clamp the frame.
     */
    private void reset(int width, int oldWidth) {
        CLLog.d(VIEW_LOG_TAG, "timeline reset width : " + width + " oldw : " + oldWidth);
        if (oldWidth == 0) {
            if (mScaleType == InitScale.Hour) {
                long current = getCurrentTimestamp();
                long dayStart = DateTimeHelper.getDayStartMark(current) + (-(DAY_MAX_COUNT - 1)) * (MILLIS_PER_DAY);
                long dayEnd = DateTimeHelper.getDayEndMark(current);
                // Puts the time 35 minutes before current at x 0. Taking the window as
                // DAY_MAX_COUNT whole days and a day as 24 view widths, the view spans one hour
                // and the center sits 5 minutes before current.
                this.mFrameX = (-24 * width * DAY_MAX_COUNT * (current - dayStart - 35 * MILLIS_PER_MINUTE) / (dayEnd - dayStart));
                this.mFrameW = (24 * width * DAY_MAX_COUNT);
                this.mScaleFactor = 24;
            } else {
                // Day scale puts the last day exactly across the view.
                this.mFrameX = (width * (1 - DAY_MAX_COUNT));
                this.mFrameW = (width * DAY_MAX_COUNT);
                this.mScaleFactor = 1;
            }
            this.mRefPos = (this.mViewW / 2);
        } else {
            // Same frame fraction at the new width, e.g. mFrameX -2000 at width 1000 becomes -1600
            // at 800.
            this.mFrameX = (width * this.mFrameX / oldWidth);
            this.mFrameW = (width * this.mFrameW / oldWidth);
            this.mRefPos = (width * this.mRefPos / oldWidth);
        }
        reComputeCache();
        this.mActionHandler.adjustFramePosition();
        invalidate();
    }

    /**
     * Sets the window length to day + DAY_MARGIN days with focus on the last day; e.g. 7 gives 8
     * days and focus index 7. Negative input counts as 0.
     */
    public void setDays(int day) {
        CLLog.d(VIEW_LOG_TAG, "timeline initScaleDays mViewW : " + mViewW + " days : " + day);
        if (day <= 0) {
            day = 0;
        }
        DAY_MAX_COUNT = day + DAY_MARGIN;
        mFocusDayIndex = day;

        if (mViewW > 0) {
            // Same old and new width, so the frame is only clamped and redrawn, not rebuilt for
            // the new day count.
            reset(mViewW, mViewW);
        }
    }

    public void setLiveMode(boolean isLive) {
        if (bLiveMode != isLive) {
            bLiveMode = isLive;
        }
    }

    /**
     * A null zone or one with the same ID is ignored; the window anchor moves to the new zone too.
     */
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null || timeZone.getID().equals(mTimeZone.getID())) {
            return;
        }
        mTimeZone = timeZone;
        mLimDate.setTimeZone(timeZone);
    }

    public void setIs24Hour(boolean is24Hour) {
        b24Hour = is24Hour;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    private void stopScrolling() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mActionHandler.onInteractionFinished();
            mSwipeGestureListener.setScrolling(false);
        }
    }

    /**
     * Moves the frame so the player time lands on the center line, then reports that time.
     */
    public void scrollToPlayerTime() {
        stopScrolling();
        mRefPos = (int) (mViewW / 2);
        long curTime = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(curTime) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(curTime);
        if(mSliderTime >= dayStart && mSliderTime <= dayEnd) {
            double realLeft = mFrameX + OFFSET * mDensScaleFactor;
            double realRight = mFrameX + mFrameW - OFFSET * mDensScaleFactor;
            double sliderX = realLeft + (realRight - realLeft) * (mSliderTime - dayStart) / (dayEnd - dayStart);
            // onSwiping may refuse or clip this shift at the frame or time boundaries.
            mActionHandler.onSwiping((float) (mViewW / 2) - (float) sliderX);
        }

        notifyAfterDateChange(mSliderTime);
    }

    /**
     * Moves millis to the cached marker x; ignored during a user drag or pinch so program updates
     * do not fight the finger.
     */
    public void scrollTo(long millis) {
        if ((mSwipeGestureListener != null) && (mSwipeGestureListener.isScrolling())) {
            return;
        }
        if ((mScaleGestureListener != null) && (mScaleGestureListener.isScaling())) {
            return;
        }

        long curTime = getCurrentTimestamp();
        Long dayStart = DateTimeHelper.getDayStartMark(curTime) - (DAY_MAX_COUNT - 1) * MILLIS_PER_DAY;
        Long dayEnd = DateTimeHelper.getDayEndMark(curTime);

        if(millis >= dayStart && millis <= dayEnd) {
            double realLeft = mFrameX + OFFSET * mDensScaleFactor;
            double realRight = mFrameX + mFrameW - OFFSET * mDensScaleFactor;
            double sliderX = realLeft + (realRight - realLeft) * (millis - dayStart) / (dayEnd - dayStart);
            mActionHandler.onSwiping(mRefPos - (float) sliderX);
        }
        updateDate(mViewW / 2);
    }

    /**
     * Updates the marker; in live mode a positive time also moves the camera time and the window
     * anchor, and marks the view prepared.
     */
    public void setPlayerCurrentTime(long millis) {
        mSliderTime = millis;

        if(bLiveMode && mSliderTime > 0) {
            mCameraTime = mSliderTime;
            mLimDate.setTimeInMillis(mSliderTime);
            bPrepared = true;
        }
        invalidate();
    }

    public long getPlayerCurrentTime() {
        return mSliderTime;
    }

    public long getCameraTime() {
        return mCameraTime;
    }

    public boolean isPrepared() {
        return bPrepared;
    }

    /**
     * Runs delayed selection and scroll-end messages on the thread that created the view; does
     * nothing after close.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mIsClosed) return;
            switch (msg.what) {
                case SEND_SELECT:
                    mActionHandler.onSelection(mViewW / 2, true);
                    break;
                case SEND_ENABLE_SCROLL:
                    mSwipeGestureListener.setScrolling(false);
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isScrolling() {
        return (mSwipeGestureListener != null) && (mSwipeGestureListener.isScrolling());
    }

    public void setIsScaling(boolean isScaling) {
        if (mScaleGestureListener != null) {
            mScaleGestureListener.setIsScaling(isScaling);
        }
    }

    /**
     * Receives the selected time via onScroll and gesture state changes: START on touch-down, END
     * when scrolling clears, COMPLETE after a selection that moved.
     */
    public interface OnScrollListener {
        public static final int SCROLL_STATE_START = 1;
        public static final int SCROLL_STATE_END = 2;
        public static final int SCROLL_STATE_COMPLETE = 3;

        void onScroll(TimelineView view, long mCurrentDate);

        void onScrollStateChanged(TimelineView view, int state);
    }
}
