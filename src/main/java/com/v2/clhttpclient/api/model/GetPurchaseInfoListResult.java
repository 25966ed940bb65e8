package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Locale;

public class GetPurchaseInfoListResult {
    /**
     * Defaults to -1 until set, so an unassigned flag can be told apart from an explicit 0.
     */
    int failflag = -1;
    String failmsg;
    List<PurchaseInfo> servicelist;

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

    public List<PurchaseInfo> getServicelist() {
        return servicelist;
    }

    public void setServicelist(List<PurchaseInfo> servicelist) {
        this.servicelist = servicelist;
    }

    @Override
    public String toString() {
        // Formats with the default locale, unlike the Locale.CHINA used by PurchaseInfo.toString,
        // so the %d rendering of the flag follows the running system's locale. A null list is
        // passed as null and printed as the text null instead of throwing.
        return String.format("[failflag=%d, failmsg=%s, servicelist=%s]",
                failflag, failmsg, servicelist == null ? null : servicelist.toString());
    }

    /**
     * A non-static inner class, so creating one directly needs an enclosing
     * GetPurchaseInfoListResult instance, as in outer.new PurchaseInfo().
     */
    public class PurchaseInfo {
        /**
         * Prices are doubles, so values such as 0.1 are held as binary approximations. toString
         * shows them with six decimals.
         */
        double price;
        double originalprice;
        /**
         * Integer fields default to 0 when never set, so 0 cannot be told apart from a value that
         * was never assigned.
         */
        int serviceid;
        String couponcode;
        String coupon1;
        String coupon2;
        /**
         * currency is a free string kept alongside price and originalprice. No conversion or
         * validation happens in this class.
         */
        String currency;
        int dvrday;
        int limited;
        int interval;
        int timelength;
        String productid;
        String servicename;
        String servicetime;
        String servicetype;
        int status;
        int type;
        String productkey;
        String savedclips;
        String renewproductid;
        String renewtype;
        /**
         * order, orderitem and ordertag are stored as given. Nothing in this class sorts the list
         * by them.
         */
        int order;
        String orderitem;
        int ordertag;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getOriginalprice() {
            return originalprice;
        }

        public void setOriginalprice(double originalprice) {
            this.originalprice = originalprice;
        }

        public int getServiceid() {
            return serviceid;
        }

        public void setServiceid(int serviceid) {
            this.serviceid = serviceid;
        }

        public String getCouponcode() {
            return couponcode;
        }

        public void setCouponcode(String couponcode) {
            this.couponcode = couponcode;
        }

        public String getCoupon1() {
            return coupon1;
        }

        public void setCoupon1(String coupon1) {
            this.coupon1 = coupon1;
        }

        public String getCoupon2() {
            return coupon2;
        }

        public void setCoupon2(String coupon2) {
            this.coupon2 = coupon2;
        }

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

        public String getProductid() {
            return productid;
        }

        public void setProductid(String productid) {
            this.productid = productid;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getProductkey() {
            return productkey;
        }

        public void setProductkey(String productkey) {
            this.productkey = productkey;
        }

        public String getSavedclips() {
            return savedclips;
        }

        public void setSavedclips(String savedclips) {
            this.savedclips = savedclips;
        }

        public String getRenewproductid() {
            return renewproductid;
        }

        public void setRenewproductid(String renewproductid) {
            this.renewproductid = renewproductid;
        }

        public String getRenewtype() {
            return renewtype;
        }

        public void setRenewtype(String renewtype) {
            this.renewtype = renewtype;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getOrderitem() {
            return orderitem;
        }

        public void setOrderitem(String orderitem) {
            this.orderitem = orderitem;
        }

        public int getOrdertag() {
            return ordertag;
        }

        public void setOrdertag(int ordertag) {
            this.ordertag = ordertag;
        }

        @Override
        public String toString() {
            // Each %f prints six decimals under Locale.CHINA, so a price of 4.99 appears as
            // 4.990000. Ints go through %d except ordertag, which %s renders as its plain decimal
            // text, and null strings print as null. When a field is added, its argument must go in
            // the same position as its placeholder, or the values shift and a type mismatch throws
            // IllegalFormatConversionException.
            return String.format(Locale.CHINA, "[price=%f, originalprice=%f, serviceid=%d, couponcode=%s, coupon1=%s, coupon2=%s," +
                            " currency=%s, dvrday=%d, limited=%d, interval=%d, timelength=%d, productid=%s, servicename=%s, servicetime=%s," +
                            " servicetype=%s, status=%d, type=%d, productkey=%s, savedclips=%s, renewproductid=%s, renewtype=%s," +
                            " order=%d, orderitem=%s, ordertag=%s]", price, originalprice, serviceid, couponcode, coupon1, coupon2,
                    currency, dvrday, limited, interval, timelength, productid, servicename, servicetime,
                    servicetype, status, type, productkey, savedclips, renewproductid, renewtype,
                    order, orderitem, ordertag);
        }
    }
}
