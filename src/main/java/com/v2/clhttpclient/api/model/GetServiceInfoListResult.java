package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Locale;

public class GetServiceInfoListResult {
    /**
     * Starts at -1, so an unset flag does not read as 0.
     */
    int failflag = -1;
    String failmsg;
    List<ServiceInfo> servicelist;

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

    public List<ServiceInfo> getServicelist() {
        return servicelist;
    }

    public void setServicelist(List<ServiceInfo> servicelist) {
        this.servicelist = servicelist;
    }

    @Override
    public String toString() {
        // Uses the default locale rather than Locale.CHINA. A null list prints as null instead of
        // throwing.
        return String.format("[failflag=%d, failmsg=%s, servicelist=%s]",
                failflag, failmsg, servicelist == null ? null : servicelist.toString());
    }

    /**
     * A non-static inner class, so constructing one needs an enclosing GetServiceInfoListResult
     * instance.
     */
    public class ServiceInfo {
        String currency;
        int dvrday;
        /**
         * limited, interval and timelength default to 0 when never set.
         */
        int limited;
        int interval;
        int timelength;
        int serviceid;
        String servicename;
        String servicetime;
        String servicetype;
        String savedclips;
        /**
         * Price is a String here, not a double as in PurchaseInfo, so any text passes through.
         * Arithmetic on it needs an explicit parse such as new BigDecimal(price), which throws on
         * non-numeric text.
         */
        String price;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getDvrday() {
            return dvrday;
        }

        public void setDvrday(int dvrday) {
            this.dvrday = dvrday;
        }

        public int getLimited() {
            return limited;
        }

        public void setLimited(int limited) {
            this.limited = limited;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getTimelength() {
            return timelength;
        }

        public void setTimelength(int timelength) {
            this.timelength = timelength;
        }

        public int getServiceid() {
            return serviceid;
        }

        public void setServiceid(int serviceid) {
            this.serviceid = serviceid;
        }

        public String getServicename() {
            return servicename;
        }

        public void setServicename(String servicename) {
            this.servicename = servicename;
        }

        public String getServicetime() {
            return servicetime;
        }

        public void setServicetime(String servicetime) {
            this.servicetime = servicetime;
        }

        public String getServicetype() {
            return servicetype;
        }

        public void setServicetype(String servicetype) {
            this.servicetype = servicetype;
        }

        public String getSavedclips() {
            return savedclips;
        }

        public void setSavedclips(String savedclips) {
            this.savedclips = savedclips;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        @Override
        public String toString() {
            // dvrday is an int formatted with %s, which prints the same digits as %d, so 30 gives
            // dvrday=30. Price also uses %s, so it prints exactly as stored rather than with fixed
            // decimals.
            return String.format(Locale.CHINA, "[currency=%s, dvrday=%s, limited=%d, interval=%d, " +
                    "timelength=%d, serviceid=%d, servicename=%s, servicetime=%s, servicetype=%s, " +
                    "savedclips=%s, price=%s]", currency, dvrday, limited, interval, timelength, serviceid, servicename,
                    servicetime, servicetype, savedclips, price);
        }
    }
}
