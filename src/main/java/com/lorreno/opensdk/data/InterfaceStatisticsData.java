/*
 * Counts calls per interface name in one shared instance. setCalls adds one per Call and getMap
 * hands out a copy, both synchronized on the instance, while the begin and end times are plain
 * strings set apart from the counts.
 */
package com.lorreno.opensdk.data;

import java.util.HashMap;
import java.util.Map;

/**
 * How often each public SDK interface was called between a window's init and uninit.
 */
public class InterfaceStatisticsData {
    private static final InterfaceStatisticsData instance = new InterfaceStatisticsData();
    private final Map<String, Integer> map = new HashMap<>();
    private String beginTime = "";
    private String endTime = "";

    public static InterfaceStatisticsData getInstance() {
        return instance;
    }

    /**
     * The first call of a name stores 1 and each later call adds one, so three Calls named "play"
     * leave 3.
     */
    public synchronized void setCalls(Call call) {
        Integer count = map.get(call.getName());
        map.put(call.getName(), count == null ? 1 : count + 1);
    }

    public synchronized Map<String, Integer> getMap() {
        // A copy, so a caller can walk the counts while setCalls keeps changing the live map.
        return new HashMap<>(map);
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
