/*
 * Holds one recording segment's time span, file name, m3u text and region. It serialises them into
 * a JSON object keyed by the field names.
 */
package com.open.common.params;

import com.open.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像文件信息
 */
public class RecordFile {
    // 开始时间
    private int beginTime;
    // 结束时间
    private int endTime;
    // 录像片段文件名
    private String fileName;
    private String m3u;
    // 区域信息
    private String region;

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getM3u() {
        return m3u;
    }

    public String getRegion() {
        return region;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setM3u(String m3u) {
        this.m3u = m3u;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public JSONObject toJSONObject(){
        JSONObject jsonInfo=new JSONObject();
        try {
            // The int fields are always written and default to 0 when unset, while null String
            // fields are omitted by put.
            jsonInfo.put("beginTime",beginTime);
            jsonInfo.put("endTime",endTime);
            jsonInfo.put("fileName",fileName);
            jsonInfo.put("m3u",m3u);
            jsonInfo.put("region",region);
        } catch (JSONException e) {
            // A failure is logged at debug level, and whatever was added before it is still
            // returned.
            Logger.d("RecordFile",e.toString());
        }
        return jsonInfo;
    }

    /**
     * A new JSONObject is built on each call, so the output reflects the current field values.
     */
    public String toJson(){
        return toJSONObject().toString();
    }
}
