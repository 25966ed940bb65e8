/*
 * Holds one page of a time-bounded section listing: start and end times, page size, a more-pages
 * flag, a server string and the list of SectionInfo entries, all exposed through plain accessors.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Response result class
 */
public class SectionListV3Result {

    /**
     * Both times are longs and read as 0 when never set.
     */
    private long start_time;
    private long end_time;
    private int page_size;
    /**
     * Reads as false when never set.
     */
    private boolean has_more;
    private String vds_server;
    /**
     * Null until set, and handed back by reference, not copied.
     */
    private List<SectionInfo> section_list;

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

    public List<SectionInfo> getSection_list() {
        return section_list;
    }

    public void setSection_list(List<SectionInfo> section_list) {
        this.section_list = section_list;
    }

    @Override
    public String toString() {
        // Concatenates the fields into one line, printing a null list as null, e.g.
        // SectionListV3Result{start_time=0, end_time=0, page_size=0, has_more=false,
        // section_list=null}.
        return "SectionListV3Result{" +
                "start_time=" + start_time +
                ", end_time=" + end_time +
                ", page_size=" + page_size +
                ", has_more=" + has_more +
                ", section_list=" + (section_list == null ? null : section_list.toString()) +
                '}';
    }
}
