/*
 * Abstract base for a recorded event. The constructor stores the download server and channel, then
 * turns the string event code into an EventType that stays fixed unless a subclass writes the
 * protected field. Subclasses supply the event's id, key, name, tag, time span, person ids and
 * thumbnail count through the abstract getters; TimelineEventInfo does this by delegating to a
 * wrapped server model. parseEventType runs inside the constructor before subclass fields are set,
 * which works because it reads only its argument.
 */
package com.v2.clsdk.model;

public abstract class EventInfo {

    /**
     * Event codes are compared as strings. This code and the next both map to Motion, and any code
     * not listed here maps to Unknown.
     */
    private static final String EVENT_TYPE_MOTION = "1";
    private static final String EVENT_TYPE_GB_MOTION = "1502";
    private static final String EVENT_TYPE_SOUND = "2";
    //person
    private static final String EVENT_TYPE_PEOPLE = "4";
    //face
    private static final String EVENT_TYPE_FACE = "3";
    private static final String EVENT_TYPE_SHUTTER_OPENED = "100";
    private static final String EVENT_TYPE_SHUTTER_CLOSED = "101";
    private static final String EVENT_TYPE_POWER_MODE = "102";
    private static final String EVENT_TYPE_BATTERY_MODE = "103";
    private static final String EVENT_TYPE_TAMPER = "11";
    private static final String EVENT_TYPE_PIR = "13";
    private static final String EVENT_TYPE_DELETED = "120";
    private static final String EVENT_TYPE_UPDATING = "121";
    private static final String EVENT_TYPE_PIR_MOTION = "131";
    private static final String EVENT_TYPE_OFF_BY_FR = "6";
    private static final String EVENT_TYPE_OFF_BY_MANUAL = "7";
    private static final String EVENT_TYPE_OFF_BY_SCHEDULE = "8";

    private static final String EVENT_TYPE_NORMAL_SOUND="14";
    private static final String EVENT_TYPE_MQ_RING="16";
    private static final String EVENT_TYPE_MQ_MANUAL_RECORD="17";
    private static final String EVENT_TYPE_MQ_PIR="22";

    private static final String EVENT_TK_RING_LIVING = "15";
    private static final String EVENT_TK_RING_CALLING = "18";
    private static final String EVENT_TK_RING_MISSED = "19";

    public static final String EVENT_SUFFIX = ".mp4";

    /**
     * Channel values passed to the constructor; TimelineEventInfo always uses Channel_720p.
     */
    public static final long Channel_Qvga = 1;
    public static final long Channel_720p = 2;

    protected EventType eventType;

    protected long channelid;
    protected String downloadServer;

    /**
     * The event code is parsed last, after the server and channel are stored.
     */
    public EventInfo(String event, String server, long channel) {
        downloadServer = server;
        channelid = channel;
        parseEventType(event);
    }

    /**
     * Walks the codes in order and stops at the first match. Calling equalsIgnoreCase on a
     * constant returns false for a null argument, so a null code ends in the Unknown branch.
     * Example: "1502" yields Motion, "121" yields Updating, and "999" yields Unknown.
     */
    private void parseEventType(String eventType) {
        if (EVENT_TYPE_MOTION.equalsIgnoreCase(eventType) || EVENT_TYPE_GB_MOTION.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.Motion;
        } else if (EVENT_TYPE_SOUND.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.Sound;
        } else if (EVENT_TYPE_FACE.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.Face;
        } else if (EVENT_TYPE_PEOPLE.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.PEOPLE;
        } else if (EVENT_TYPE_SHUTTER_OPENED.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.ShutterOpened;
        } else if (EVENT_TYPE_SHUTTER_CLOSED.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.ShutterClosed;
        } else if (EVENT_TYPE_POWER_MODE.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.PowerMode;
        } else if (EVENT_TYPE_BATTERY_MODE.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.BatteryMode;
        } else if (EVENT_TYPE_TAMPER.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.Tamper;
        } else if (EVENT_TYPE_PIR.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.PIR;
        } else if (EVENT_TYPE_DELETED.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.Deleted;
        } else if (EVENT_TYPE_UPDATING.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.Updating;
        } else if (EVENT_TYPE_PIR_MOTION.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.PIRMotion;
        } else if (EVENT_TYPE_OFF_BY_FR.equals(eventType)) {
            this.eventType = EventType.OffByFR;
        } else if (EVENT_TYPE_OFF_BY_MANUAL.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.OffByManaul;
        } else if (EVENT_TYPE_OFF_BY_SCHEDULE.equalsIgnoreCase(eventType)) {
            this.eventType = EventType.OffBySchedule;
        } else if (EVENT_TYPE_NORMAL_SOUND.equalsIgnoreCase(eventType)){
            this.eventType = EventType.NormalSound;
        } else if (EVENT_TYPE_MQ_RING.equalsIgnoreCase(eventType)){
            this.eventType = EventType.MQRing;
        } else if (EVENT_TYPE_MQ_MANUAL_RECORD.equalsIgnoreCase(eventType)){
            this.eventType = EventType.MQManualRecord;
        } else if (EVENT_TYPE_MQ_PIR.equalsIgnoreCase(eventType)){
            this.eventType = EventType.MQPIR;
        } else if (EVENT_TK_RING_LIVING.equalsIgnoreCase(eventType)){
            this.eventType = EventType.TK_RING_LIVING;
        } else if (EVENT_TK_RING_CALLING.equalsIgnoreCase(eventType)){
            this.eventType = EventType.TK_RING_CALLING;
        } else if (EVENT_TK_RING_MISSED.equalsIgnoreCase(eventType)){
            this.eventType = EventType.TK_RING_MISSED;
        } else {
            this.eventType = EventType.Unknown;
        }
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Returns the channel given at construction, for example Channel_720p (2) for timeline events.
     */
    public long getChannleId() {
        return channelid;
    }

    public String getServer() {
        return downloadServer;
    }

    /**
     * Text values the subclass reports for the event; the base class stores none of them.
     */
    public abstract String getTag();

    public abstract String getName();

    public abstract String getEventId();

    public abstract String getC_Key();

    /**
     * Start and end of the event as longs, in whatever unit the subclass's source provides.
     */
    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract String getPersonIds();

    public abstract int getThumbnailCount();

    /**
     * Every parseEventType result is one of these values, with Unknown for any unmatched code; the
     * declaration order does not follow the numeric codes.
     */
    public enum EventType {
        BatteryMode,
        Deleted,
        Face,
        PEOPLE,
        Motion,
        NormalSound,
        OffByFR,
        OffByManaul,
        OffBySchedule,
        PIR,
        PIRMotion,
        PowerMode,
        ShutterClosed,
        ShutterOpened,
        Sound,
        Tamper,
        Updating,
        MQRing,
        MQManualRecord,
        MQPIR,
        TK_RING_LIVING,
        TK_RING_CALLING,
        TK_RING_MISSED,
        Unknown
    }
}
