/*
 * Holds three user string fields with getters and setters. It serialises them into a JSON object
 * whose keys match the field names.
 */
package com.open.common.params;

import com.open.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放平台用户信息
 */

public class OpenUserInfo {
    // 用户平台授权码
    private String playCode;
    private String sourceType;
    private String token;

    public String getPlayCode() {
        return playCode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getToken() {
        return token;
    }

    public void setPlayCode(String playCode) {
        this.playCode = playCode;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * With org.json, putting a null value removes the key, so unset fields are left out of the
     * output rather than written as null.
     */
    public JSONObject toJSONObject(){
        JSONObject jsonInfo=new JSONObject();
        try {
            jsonInfo.put("playCode",playCode);
            jsonInfo.put("sourceType",sourceType);
            jsonInfo.put("token",token);
        } catch (JSONException e) {
            // Keys are constants, so a failure here is only logged and the partly filled object is
            // still returned.
            Logger.d("OpenUserInfo",e.toString());
        }
        return jsonInfo;
    }

    public String toJson(){
        return toJSONObject().toString();
    }
}
