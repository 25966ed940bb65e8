/*
 * Plain data holder for an event-list result: a server address, device id, time range, page size,
 * a has_more flag and a list of EventInfo. Each value is exposed through a getter and setter that
 * store and return it unchanged, with no checks.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class EventListV5Result {
    private String vds_server;
    private String device_id;
    private long start_time;
    private long end_time;
    private int page_size;
    private boolean has_more;
    /**
     * This stays null until it is set, and the getter returns the same list object that was
     * stored.
     */
    private List<EventInfo> event_list;

    public String getVds_server() {
        return vds_server;
    }

    public void setVds_server(String vds_server) {
        this.vds_server = vds_server;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public List<EventInfo> getEvent_list() {
        return event_list;
    }

    public void setEvent_list(List<EventInfo> event_list) {
        this.event_list = event_list;
    }

    @Override
    public String toString() {
        // vds_server is left out of this text, and a null event list prints as null instead of
        // throwing.
        return "EventListV5Result{" +
                "device_id='" + device_id + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", page_size=" + page_size +
                ", has_more=" + has_more +
                ", event_list=" + (event_list == null ? null : event_list.toString()) +
                '}';
    }
}
