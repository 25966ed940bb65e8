/*
 * Holds the result of a request as a numeric flag, a message and a list of ShareDeviceInfo
 * entries, with a one-line text form for logs.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Locale;

public class GetPrivateShareListResult {
    /**
     * Starts at -1, so an instance whose flag was never assigned reads as -1 rather than 0.
     */
    int failflag = -1;
    String failmsg;
    List<ShareDeviceInfo> sharelist;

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

    public List<ShareDeviceInfo> getSharelist() {
        return sharelist;
    }

    public void setSharelist(List<ShareDeviceInfo> sharelist) {
        this.sharelist = sharelist;
    }

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "[failflag=%d, failmsg=%s, sharelist=%s]", failflag, failmsg, sharelist == null ? null : sharelist.toString());
    }
}
