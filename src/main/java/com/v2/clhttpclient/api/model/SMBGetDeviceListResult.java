/*
 * Models a device-list response as a status code, a message and a list of per-device records. Each
 * record nests lists of thumbnail URLs, thumbnail file ids and relay address entries. Nearly every
 * member is a plain field with a getter and setter that store and return the same reference, so a
 * caller shares any list it passes in or reads out. Three device settings are held as Gson
 * JsonElement trees and read back only as compact JSON text through their getters. The record
 * types are inner (non-static) classes, so each instance is bound to an enclosing instance of the
 * class that declares it.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Top-level container: code and msg carry the outcome and data carries the records. The fields are
 * package-private, so code in the same package can read or write them without going through the
 * accessors.
 */
public class SMBGetDeviceListResult {
    /**
     * Plain int, so a result whose code was never set reads as 0.
     */
    int code;
    String msg;
    /**
     * Exposed only through getDevicelist and setDevicelist despite the field name, and stays null
     * until a list is set.
     */
    ArrayList<SMBEsdDeviceInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals show up in this object
     * and in toString.
     */
    public ArrayList<SMBEsdDeviceInfo> getDevicelist() {
        return data;
    }

    /**
     * Keeps the given reference as is; passing null leaves the result with no list.
     */
    public void setDevicelist(ArrayList<SMBEsdDeviceInfo> devicelist) {
        this.data = devicelist;
    }

    @Override
    public String toString() {
        // Builds a one-line bracketed summary, with Locale.CHINA passed as the formatter locale.
        // The list's own toString lists each record, and since SMBEsdDeviceInfo does not override
        // toString, each record appears as its class name and hash code. A null list is printed as
        // null, e.g. code 0, msg ok and no list give [failflag=0, failmsg=ok, devicelist=null].
        return String.format(Locale.CHINA, "[failflag=%s, failmsg=%s, devicelist=%s]",
                this.code, this.msg, this.data != null ? this.data.toString() : null);
    }

    /**
     * Per-device record holding identifiers, tokens, status, service, billing and sharing data,
     * nearly all as text. Being an inner class, it can only be created outside the outer class
     * from an existing result, as in result.new SMBEsdDeviceInfo().
     */
    public class SMBEsdDeviceInfo {
        /**
         * The three token fields are independent text values; nothing here derives one from
         * another.
         */
        String token;
        String CameraToken;
        String shortToken;
        String username;
        /**
         * Plain int, so an unset value reads as 0.
         */
        int hasService;
        /**
         * status, deviceStatus, onlineStatus and aliveStatus are separate text fields, each set
         * and read on its own.
         */
        String status;
        String serviceid;
        String autopayment;
        String deviceStatus;
        /**
         * The time fields here and the standby times below are kept as unparsed text; no
         * conversion or comparison happens in this class.
         */
        String createtime;
        String starttime;
        String endtime;
        String sysdate;
        String devicetitle;
        String deviceAddSource;
        String deviceid;
        String did;
        String servicename;
        String standby;
        String productkey;
        String modelId;
        String deviceTag;
        String channelNo;
        String comment;
        String downloadserver;
        String deviceSource;
        String onlineStatus;
        String aliveStatus;
        String serialNumber;
        String star;


        String deviceType;
        String devicename;
        String timeZone;
        /**
         * Its accessors are named getiDVRDays and setiDVRDays, keeping the lowercase i of the
         * field.
         */
        String iDVRDays;
        String shareStatus;
        String HDVideo;
        String videoQuality;
        String purchaseMethod;
        String purchaseStatus;
        String orderStatus;
        String limit;
        String rateStatus;

        String realmac;
        /**
         * billingamount, currentprice and devicePrice are held as text, so any arithmetic on them
         * needs parsing by the caller.
         */
        String billingamount;
        String currentprice;
        String region;
        String paymenttype;

        String devicePrice;
        String standbyServiceid;
        String standbyStarttime;
        String standbyEndtime;

        /**
         * These three are raw JSON trees, read back only as JSON text by the getters further down.
         */
        JsonElement settingValues;
        JsonElement supportValues;
        JsonElement whiteListConfig;

        String rateURL;
        String serviceStatus;               // 旧服务状态
        String serviceStatusNew;            // 新服务状态
        String remainingDaysToBeExpire;     // 过期天数
        String expireAllowPlayback;         // 过期允许回放
        String expireRecordingWhiteList;    // 过期云录白名单
        String privView;                    // 私密视频
        /**
         * Plain int, so a record whose status was never set reads as 0.
         */
        int checkedStatus; //0未校验，1已校验

        String shareid;
        String unifiedId;
        String shareToOtherCount;
        String storeId;
        String storeName;

        /**
         * The three lists stay null until set, and their getters hand back the same list object
         * rather than a copy.
         */
        ArrayList<ThumbnailUrl> thumbnailUrlList;
        ArrayList<ThumbnailFileId> thumbnailFileIdList;
        ArrayList<IpInfo> iplist;

        public int getHasService() {
            return hasService;
        }

        public void setHasService(int hasService) {
            this.hasService = hasService;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getServiceid() {
            return serviceid;
        }

        public void setServiceid(String serviceid) {
            this.serviceid = serviceid;
        }

        public String getAutopayment() {
            return autopayment;
        }

        public void setAutopayment(String autopayment) {
            this.autopayment = autopayment;
        }

        public String getDeviceStatus() {
            return deviceStatus;
        }

        public void setDeviceStatus(String deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getSysdate() {
            return sysdate;
        }

        public void setSysdate(String sysdate) {
            this.sysdate = sysdate;
        }

        public String getDevicetitle() {
            return devicetitle;
        }

        public void setDevicetitle(String devicetitle) {
            this.devicetitle = devicetitle;
        }

        public String getDeviceAddSource() {
            return deviceAddSource;
        }

        public void setDeviceAddSource(String deviceAddSource) {
            this.deviceAddSource = deviceAddSource;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getServicename() {
            return servicename;
        }

        public void setServicename(String servicename) {
            this.servicename = servicename;
        }

        public String getStandby() {
            return standby;
        }

        public void setStandby(String standby) {
            this.standby = standby;
        }

        public String getProductkey() {
            return productkey;
        }

        public void setProductkey(String productkey) {
            this.productkey = productkey;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDownloadserver() {
            return downloadserver;
        }

        public void setDownloadserver(String downloadserver) {
            this.downloadserver = downloadserver;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getiDVRDays() {
            return iDVRDays;
        }

        public void setiDVRDays(String iDVRDays) {
            this.iDVRDays = iDVRDays;
        }

        public String getShareStatus() {
            return shareStatus;
        }

        public void setShareStatus(String shareStatus) {
            this.shareStatus = shareStatus;
        }

        public String getDeviceSource() {
            return deviceSource;
        }

        public void setDeviceSource(String deviceSource) {
            this.deviceSource = deviceSource;
        }

        public String getOnlineStatus() {
            return onlineStatus;
        }

        public void setOnlineStatus(String onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public String getAliveStatus() {
            return aliveStatus;
        }

        public void setAliveStatus(String aliveStatus) {
            this.aliveStatus = aliveStatus;
        }

        public String getHDVideo() {
            return HDVideo;
        }

        public void setHDVideo(String HDVideo) {
            this.HDVideo = HDVideo;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getVideoQuality() {
            return videoQuality;
        }

        public void setVideoQuality(String videoQuality) {
            this.videoQuality = videoQuality;
        }

        public String getShareid() {
            return shareid;
        }

        public void setShareid(String shareid) {
            this.shareid = shareid;
        }

        public String getUnifiedId() {
            return unifiedId;
        }

        public void setUnifiedId(String unifiedId) {
            this.unifiedId = unifiedId;
        }

        public String getRealmac() {
            return realmac;
        }

        public void setRealmac(String realmac) {
            this.realmac = realmac;
        }

        public String getBillingamount() {
            return billingamount;
        }

        public void setBillingamount(String billingamount) {
            this.billingamount = billingamount;
        }

        public String getCurrentprice() {
            return currentprice;
        }

        public void setCurrentprice(String currentprice) {
            this.currentprice = currentprice;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getPaymenttype() {
            return paymenttype;
        }

        public void setPaymenttype(String paymenttype) {
            this.paymenttype = paymenttype;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public String getRateStatus() {
            return rateStatus;
        }

        public void setRateStatus(String rateStatus) {
            this.rateStatus = rateStatus;
        }

        public String getDevicePrice() {
            return devicePrice;
        }

        public void setDevicePrice(String devicePrice) {
            this.devicePrice = devicePrice;
        }

        public String getStandbyServiceid() {
            return standbyServiceid;
        }

        public void setStandbyServiceid(String standbyServiceid) {
            this.standbyServiceid = standbyServiceid;
        }

        public String getStandbyStarttime() {
            return standbyStarttime;
        }

        public void setStandbyStarttime(String standbyStarttime) {
            this.standbyStarttime = standbyStarttime;
        }

        public String getStandbyEndtime() {
            return standbyEndtime;
        }

        public void setStandbyEndtime(String standbyEndtime) {
            this.standbyEndtime = standbyEndtime;
        }

        public String getPurchaseStatus() {
            return purchaseStatus;
        }

        public void setPurchaseStatus(String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
        }

        public String getDeviceTag() {
            return deviceTag;
        }

        public void setDeviceTag(String deviceTag) {
            this.deviceTag = deviceTag;
        }

        public String getChannelNo() {
            return channelNo;
        }

        public void setChannelNo(String channelNo) {
            this.channelNo = channelNo;
        }

        public String getPurchaseMethod() {
            return purchaseMethod;
        }

        public void setPurchaseMethod(String purchaseMethod) {
            this.purchaseMethod = purchaseMethod;
        }

        public String getServiceStatus() {
            return serviceStatus;
        }

        public void setServiceStatus(String serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        public String getServiceStatusNew() {
            return serviceStatusNew;
        }

        public void setServiceStatusNew(String serviceStatusNew) {
            this.serviceStatusNew = serviceStatusNew;
        }

        public String getRemainingDaysToBeExpire() {
            return remainingDaysToBeExpire;
        }

        public void setRemainingDaysToBeExpire(String remainingDaysToBeExpire) {
            this.remainingDaysToBeExpire = remainingDaysToBeExpire;
        }

        public String getExpireAllowPlayback() {
            return expireAllowPlayback;
        }

        public void setExpireAllowPlayback(String expireAllowPlayback) {
            this.expireAllowPlayback = expireAllowPlayback;
        }

        public String getExpireRecordingWhiteList() {
            return expireRecordingWhiteList;
        }

        public void setExpireRecordingWhiteList(String expireRecordingWhiteList) {
            this.expireRecordingWhiteList = expireRecordingWhiteList;
        }

        public String getPrivView() {
            return privView;
        }

        public void setPrivView(String privView) {
            this.privView = privView;
        }

        public String getShareToOtherCount() {
            return shareToOtherCount;
        }

        public void setShareToOtherCount(String shareToOtherCount) {
            this.shareToOtherCount = shareToOtherCount;
        }

        public ArrayList<ThumbnailUrl> getThumbnailUrlList() {
            return thumbnailUrlList;
        }

        public void setThumbnailUrlList(ArrayList<ThumbnailUrl> thumbnailUrlList) {
            this.thumbnailUrlList = thumbnailUrlList;
        }

        public ArrayList<ThumbnailFileId> getThumbnailFileIdList() {
            return thumbnailFileIdList;
        }

        public void setThumbnailFileIdList(ArrayList<ThumbnailFileId> thumbnailFileIdList) {
            this.thumbnailFileIdList = thumbnailFileIdList;
        }

        public ArrayList<IpInfo> getIplist() {
            return iplist;
        }

        public void setIplist(ArrayList<IpInfo> iplist) {
            this.iplist = iplist;
        }

        public void setSettingValues(String settingValues) {}

        public void setSupportValues(String supportValues) {}

        public void setWhiteListConfig(String whiteListConfig) {}

        /**
         * Returns null both when the field is unset and when it holds a JSON null, whose text form
         * is null. Any other element comes back as compact JSON text, e.g. an object with key a
         * and value 1 gives {"a":1}.
         */
        public String getSettingValues() {
            if (settingValues == null || settingValues.toString().equalsIgnoreCase("null")) {
                return null;
            }
            return settingValues.toString();

        }

        /**
         * Same rule as getSettingValues: an unset field or a JSON null both yield null, anything
         * else its JSON text.
         */
        public String getSupportValues() {
            if (supportValues == null || supportValues.toString().equalsIgnoreCase("null")) {
                return null;
            }
            return supportValues.toString();
        }

        /**
         * Only a Java null field yields null here. A JSON null element is returned as the text
         * null, unlike the two getters above.
         */
        public String getWhiteListConfig() {
            if (whiteListConfig == null) {
                return null;
            }
            return whiteListConfig.toString();
        }

        public String getRateURL() {
            return rateURL;
        }

        public void setRateURL(String rateURL) {
            this.rateURL = rateURL;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getCameraToken() {
            return CameraToken;
        }

        /**
         * The parameter differs from the field only in the case of its first letter, so the plain
         * assignment reaches the field without this.
         */
        public void setCameraToken(String cameraToken) {
            CameraToken = cameraToken;
        }

        public String getShortToken() {
            return shortToken;
        }

        public void setShortToken(String shortToken) {
            this.shortToken = shortToken;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Returns the raw int with no range check, so any value a caller stored comes back
         * unchanged.
         */
        public int getCheckedStatus() {
            return checkedStatus;
        }

        public void setCheckedStatus(int checkedStatus) {
            this.checkedStatus = checkedStatus;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        /**
         * Inner class of the device record, so an instance needs an existing record, as in
         * device.new ThumbnailUrl().
         */
        public class ThumbnailUrl {
            String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            @Override
            public String toString() {
                // Uses the default locale. A null url prints as [url=null].
                return String.format("[url=%s]", this.url);
            }
        }

        /**
         * Also bound to an enclosing device record, and created the same way as ThumbnailUrl.
         */
        public class ThumbnailFileId {
            String fileId;

            public String getFileId() {
                return fileId;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId;
            }

            @Override
            public String toString() {
                // A null fileId prints as [fileId=null].
                return String.format("[fileId=%s]", this.fileId);
            }
        }

        /**
         * One relay entry per device channel. Host and port are both text, so a port such as 8080
         * has to be parsed by the caller before numeric use.
         */
        public class IpInfo {
            String deviceid;
            String channelname;
            String relayhost;
            String relayport;

            public String getDeviceid() {
                return deviceid;
            }

            public void setDeviceid(String deviceid) {
                this.deviceid = deviceid;
            }

            public String getChannelname() {
                return channelname;
            }

            public void setChannelname(String channelname) {
                this.channelname = channelname;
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
                // Prints all four fields in declaration order, with each unset field shown as
                // null.
                return String.format("[deviceid=%s, channelname=%s, relayhost=%s, relayport=%s]",
                        this.deviceid, this.channelname, this.relayhost, this.relayport);
            }
        }

    }
}
