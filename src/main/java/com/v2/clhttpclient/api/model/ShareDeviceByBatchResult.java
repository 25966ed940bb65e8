/*
 * Holds the outcome of a batch share request: a failure flag, a message and the per-device
 * ShareDeviceInfo list, each with a plain getter and setter.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Locale;

/**
 * Response result class
 */
public class ShareDeviceByBatchResult {

    /**
     * Starts at -1, so an object whose flag is never set reports -1 rather than the int default 0.
     */
    int failflag = -1;
    String failmsg;
    List<ShareDeviceInfo> data;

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

    public List<ShareDeviceInfo> getData() {
        return data;
    }

    public void setData(List<ShareDeviceInfo> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Formats the flag with %d under Locale.CHINA. An untouched object prints [failflag=-1,
        // failmsg=null, data=null].
        return String.format(Locale.CHINA, "[failflag=%d, failmsg=%s, data=%s]",
                this.failflag, this.failmsg, this.data == null ? null : this.data.toString());
    }
}
