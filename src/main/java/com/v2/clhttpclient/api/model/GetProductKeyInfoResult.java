package com.v2.clhttpclient.api.model;

import com.google.gson.JsonElement;

import java.util.Locale;

public class GetProductKeyInfoResult {
    int failflag = -1;
    String failmsg;
    /**
     * May be an object, array, primitive or JsonNull. toString prints its JSON text, or null when
     * the field is unset.
     */
    JsonElement attributes;


    public int getFailflag() {
        return failflag;
    }

    public void setFailflag(int failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public JsonElement getAttributes() {
        return attributes;
    }

    public void setAttributes(JsonElement attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "[failflag=%d, failmsg=%s, attributes=%s]",
                failflag, failmsg, attributes == null ? null : attributes.toString());
    }
}
