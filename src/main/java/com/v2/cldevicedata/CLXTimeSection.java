/*
 * Holds one time window in milliseconds, built either from explicit start and end times or from a
 * start plus a TimelineInterval that fixes its length. The values are set only in a constructor
 * and read back through getters, and a window built the first way has a null interval.
 */
package com.v2.cldevicedata;

import java.security.InvalidParameterException;

public class CLXTimeSection {

    private long startTime  = -1;
    private long endTime    = -1;
    private TimelineInterval interval;

    private static final long TIME_LENGTH_7D = 7*24*60*60*1000l;

    /**
     * Only checks that the span is at most 7 days (604,800,000 ms); a span of exactly 7 days
     * passes, and an end before the start is also accepted.
     */
    public CLXTimeSection(long startTime, long endTime) throws InvalidParameterException {

        if (endTime - startTime > TIME_LENGTH_7D)
            throw new InvalidParameterException("Time region is invalid, endTime - startTime should less than 7D, " +
                    "check your startTime and endTime");

        this.startTime  = startTime;
        this.endTime    = endTime;
    }

    public CLXTimeSection(long startTime, TimelineInterval interval) throws InvalidParameterException {
        this.interval = interval;

        this.startTime  = startTime;
        this.endTime    = -1;

        // Adds the interval's length to startTime; for example, start 1,000 with
        // Timeline_Interval_6H gives end 1,000 + 21,600,000 = 21,601,000. A null interval throws
        // NullPointerException at the switch.
        switch (interval) {
            case Timeline_Interval_1H:
                this.endTime = this.startTime + 60*60*1000l;
                break;
            case Timeline_Interval_6H:
                this.endTime = this.startTime + 6 * 60*60*1000l;
                break;
            case Timeline_Interval_12H:
                this.endTime = this.startTime + 12 * 60*60*1000l;
                break;
            case Timeline_Interval_24H:
                this.endTime = this.startTime + 24 * 60*60*1000l;
                break;
            case Timeline_Interval_48H:
                this.endTime = this.startTime + 2 * 24 * 60*60*1000l;
                break;
            // Leaves endTime at -1, so a forward window reports an end of -1 from getEndTime.
            case Timeline_Interval_Foward:
                break;
            case Timeline_Interval_7D:
                this.endTime = this.startTime + 7 * 24 * 60*60*1000l;
                break;
            default:
                throw new InvalidParameterException("Time region is invalid, endTime - startTime should less than 7D, " +
                        "check your startTime and endTime");
        }
    }


    private CLXTimeSection() {

    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public TimelineInterval getInterval() {
        return interval;
    }
}
