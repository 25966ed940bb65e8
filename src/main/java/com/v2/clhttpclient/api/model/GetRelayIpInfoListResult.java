package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Locale;

public class GetRelayIpInfoListResult {
    /**
     * Unlike the int flags in the other result classes here, this flag is a String with no
     * default, so it is null until set.
     */
    String failflag;
    String failmsg;
    String username;
    List<RelayIpInfo> iplist;

    public String getFailflag() {
        return failflag;
    }

    public void setFailflag(String failflag) {
        this.failflag = failflag;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<RelayIpInfo> getIplist() {
        return iplist;
    }

    public void setIplist(List<RelayIpInfo> iplist) {
        this.iplist = iplist;
    }

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "[failflag=%s, failmsg=%s, username=%s, iplist=%s]",
                failflag, failmsg, username, iplist == null ? null : iplist.toString());
    }

    /**
     * A non-static inner class, so building one needs an enclosing GetRelayIpInfoListResult
     * instance. Its setters store values without any checks.
     */
    public class RelayIpInfo {
        String deviceid;
        String channelNo;
        String channelname;
        String privateip;
        String relayhost;
        /**
         * Held as text, such as "8080". Converting it with Integer.parseInt throws
         * NumberFormatException on null or non-numeric input.
         */
        String relayport;

        public String getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getChannelNo() {
            return channelNo;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public String getChannelname() {
            return channelname;
        }

        public void setChannelname(String channelname) {
            this.channelname = channelname;
        }

        public String getPrivateip() {
            return privateip;
        }

        public void setPrivateip(String privateip) {
            this.privateip = privateip;
        }

        public String getRelayhost() {
            return relayhost;
        }

        public void setRelayhost(String relayhost) {
            this.relayhost = relayhost;
        }

        public String getRelayport() {
            return relayport;
        }

        public void setRelayport(String relayport) {
            this.relayport = relayport;
        }

        @Override
        public String toString() {
            // The six %s placeholders match the six fields in declaration order, and null fields
            // print as null.
            return String.format(Locale.CHINA, "[deviceid=%s, channelNo=%s, channelname=%s," +
                            "privateip=%s, relayhost=%s, relayport=%s]",
                    deviceid, channelNo, channelname, privateip, relayhost, relayport);
        }
    }
}
