/*
 * Parses a JSON response body into common status fields, then hands the payload object to a
 * subclass through parseData. Call setBody first, since parse reads getBody. parse reads status
 * from a "result" wrapper when one is present and from the top-level object otherwise. It unwraps
 * an optional httpStatus/httpResponse layer before the payload reaches parseData.
 */
package com.open.opensdk.api.client;

import com.open.opensdk.api.utils.BaseLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    protected String apiRetCode;
    protected String apiRetMsg;
    private String body;
    private int code;
    private String desc;
    private int httpStatus;
    /**
     * Set only when the body has result.page; otherwise it stays null.
     */
    protected Page page;
    /**
     * Filled only from a top-level "success" key when there is no "result" key; otherwise it keeps
     * its previous value.
     */
    private boolean success;

    public String getApiRetCode() {
        return apiRetCode;
    }

    public String getApiRetMsg() {
        return apiRetMsg;
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public Page getPage() {
        return page;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Status fields are read from "result" when present, else from the top-level object. Missing
     * msg becomes "" and missing code becomes "0". A "data" value that is not an object, a page
     * without size or total, or invalid JSON all return false. Fields set before the failure keep
     * their new values. reqId is not read here.
     */
    public boolean parse(int reqId) {
        try {
            JSONObject json = new JSONObject(getBody());

            JSONObject result = json;
            if (json.has("result")) {
                result = json.getJSONObject("result");
                if (result.has("page")) {
                    page = new Page(result.getJSONObject("page").getInt("size"), result.getJSONObject("page").getInt("total"));
                }
            } else if (json.has("success")) {
                this.success = json.getBoolean("success");
            }
            this.apiRetMsg = result.optString("msg");
            if (this.apiRetMsg == null) {
                this.apiRetMsg = "";
            }
            this.apiRetCode = result.optString("code", "0");
            if (this.apiRetCode == null) {
                this.apiRetCode = "0";
            }
            if (result.has("data")) {
                JSONObject data = result.getJSONObject("data");
                if (data != null) {
                    // A data object carrying httpStatus is a wrapper: the status is stored and
                    // only its httpResponse object reaches parseData.
                    if (data.has("httpStatus")) {
                        this.httpStatus = data.getInt("httpStatus");
                        data = data.getJSONObject("httpResponse");
                    }
                    parseData(data);
                }
            }
        } catch (JSONException e) {
            BaseLogger.e("ApiResponse parse fail(" + e.getMessage() + ")...");
            return false;
        }
        return true;
    }

    public abstract void parseData(JSONObject data);

    public void setApiRetCode(String apiRetCode) {
        this.apiRetCode = apiRetCode;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHttpStatus(int mHttpStatus) {
        this.httpStatus = mHttpStatus;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    protected class Page {
        public int size;
        public int total;

        public Page(int size, int total) {
            this.size = size;
            this.total = total;
        }
    }

}
