/*
 * Holds client, authentication, transport and service settings as a plain mutable bean. Every
 * String field starts as an empty string and every int field starts at -1 or 0, so getters return
 * those values until a setter runs. Each getter returns its field and each setter stores its
 * argument unchanged, with no validation, trimming or null check, so a setter given null makes the
 * matching getter return null. No method locks anything, so an instance shared across threads
 * needs outside synchronization.
 */
package com.open.opensdk.api;

public class RestApiConfig {
    /*global config*/
    private String host = "";
    /**
     * Starts at -1, which lies outside the TCP port range 0 to 65535, so a port that was never set
     * can be told apart from any real one.
     */
    private int port = -1;
    private String clientType = "";
    private String clientID = "";

    private String clientVersion = "";
    private String project = "";
    private String pushID = "";

    /**
     * The user name and password fields are kept exactly as given; nothing in this class hashes,
     * encodes or checks them.
     */
    private String authUserName = "";
    private String authPwdMd5 = "";

    private String clientOV = "";
    private String clientOS = "";
    private String terminalModel = "";

    /**
     * Empty until setTerminalID runs; nothing in this class generates a value for it.
     */
    private String terminalID = "";
    private String language = "";
    private String clientProtoVersion = "";
    /*设置app key*/
    private String appID = "";
    /*是否走https*/
    private int isHTTPS = 0;
    /*https时，设置ca证书路径*/
    private String caPath = "";
    /*https时，设置是否使用ca证书*/
    private int isUseCA = 0;


    /*安全码参数*/
    private String lcopen_safe_code = "";
    /*sdk版本号*/
    private String lcopen_sdk_version = "";
    /*api版本号*/
    private String lcopen_api_version = "";
    /*系统版本号*/
    private String lcopen_os_version = "";
    /*用户终端类型*/
    private String lcopen_type = "";
    /*用户设备mac地址*/
    private String lcopen_mac = "";

    /*指定服务器ip*/
    private String lcopen_host = "";
    /*指定服务器端口*/
    private int lcopen_port = -1;
    /*指定证书路径*/
    private String lcopen_ca_path = "";
    /*指定应用id*/
    private String lcopen_appId = "";
    /*指定应用密钥*/
    private String lcopen_appSecret = "";
    /*指定服务器前缀url名*/
    private String lcopen_prefix = "";

    private String openUserId = "";
    private String appSource = "";
    private String clientUaInfo = "";

    // cos使用字段
    private String cosReqVer = "";
    /**
     * The sign key and auth value sit beside cosReqVer; all three are stored independently, and no
     * signing or formatting happens here.
     */
    private String cosSignKey = "";
    private String cosAuth = "";


    /**
     * Stored verbatim; this class adds no scheme prefix or encoding to the authorization value.
     */
    private String authorization = "";

    private String terminalCompanyId = "";

    /**
     * The dolynk token and device id are independent strings; setting one leaves the other at its
     * empty default.
     */
    private String dolynkToken = "";

    private String dolynkDeviceId = "";

    private String appVersion = "";

    private String phoneId = "";

    /**
     * Like every String field here, the token is returned exactly as stored, so an unset token
     * reads as an empty string, not null.
     */
    private String iotAccessToken = "";

    /**
     * The getters below only return their own field; none falls back to another, e.g. getClientID
     * returns an empty string even when terminalID is set.
     */
    public String getClientID() {
        return clientID;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public int getPort() {
        return port;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * Returns the raw int flag, 0 unless set; the setter accepts any int, so callers decide how
     * nonzero values are read.
     */
    public int getIsHTTPS() {
        return isHTTPS;
    }

    public String getHost() {
        return host;
    }

    public String getClientOV() {
        return clientOV;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public String getLanguage() {
        return language;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public String getAuthPwdMd5() {
        return authPwdMd5;
    }

    public String getClientType() {
        return clientType;
    }

    public String getClientProtoVersion() {
        return clientProtoVersion;
    }

    public String getCaPath() {
        return caPath;
    }

    /**
     * An int defaulting to 0 rather than a boolean; it and getCaPath are stored independently, so
     * neither setter checks or clears the other.
     */
    public int getIsUseCA() {
        return isUseCA;
    }

    public String getClientOS() {
        return clientOS;
    }

    public String getProject() {
        return project;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getPushID() {
        return pushID;
    }


    public String getLcopen_safe_code() {
        return lcopen_safe_code;
    }

    public String getLcopen_sdk_version() {
        return lcopen_sdk_version;
    }

    public String getLcopen_api_version() {
        return lcopen_api_version;
    }

    public String getLcopen_os_version() {
        return lcopen_os_version;
    }

    public String getLcopen_mac() {
        return lcopen_mac;
    }

    /**
     * Separate from getHost: the lcopen host and the general host are kept in different fields and
     * never merged.
     */
    public String getLcopen_host() {
        return lcopen_host;
    }

    public String getLcopen_type() {
        return lcopen_type;
    }

    /**
     * Separate from getPort: both start at -1 but are stored independently, so setting one never
     * changes the other.
     */
    public int getLcopen_port() {
        return lcopen_port;
    }

    public String getLcopen_ca_path() {
        return lcopen_ca_path;
    }

    public String getLcopen_appId() {
        return lcopen_appId;
    }

    public String getLcopen_appSecret() {
        return lcopen_appSecret;
    }

    public String getLcopen_prefix() {
        return lcopen_prefix;
    }

    public String getOpenUserId() {
        return openUserId;
    }

    public String getAppSource() {
        return appSource;
    }

    public String getClientUaInfo() {
        return clientUaInfo;
    }

    public String getCosReqVer() {
        return cosReqVer;
    }

    public String getCosSignKey() {
        return cosSignKey;
    }

    public String getCosAuth() {
        return cosAuth;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getTerminalCompanyId() {
        return terminalCompanyId;
    }

    public String getDolynkToken() {
        return dolynkToken;
    }

    public String getDolynkDeviceId() {
        return dolynkDeviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getIotAccessToken() {
        return iotAccessToken;
    }

    /**
     * The setters below store their argument as is; each returns void, so calls cannot be chained,
     * and no change notification is sent.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Accepts any int, including -1 or values above 65535; no range check happens here.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * Any int is stored, not just 0 or 1.
     */
    public void setIsHTTPS(int isHTTPS) {
        this.isHTTPS = isHTTPS;
    }

    public void setCaPath(String caPath) {
        this.caPath = caPath;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAuthPwdMd5(String authPwdMd5) {
        this.authPwdMd5 = authPwdMd5;
    }

    public void setClientProtoVersion(String clientProtoVersion) {
        this.clientProtoVersion = clientProtoVersion;
    }

    public void setClientOS(String clientOS) {
        this.clientOS = clientOS;
    }

    public void setClientOV(String clientOV) {
        this.clientOV = clientOV;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public void setIsUseCA(int isUseCA) {
        this.isUseCA = isUseCA;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }


    public void setLcopen_safe_code(String lcopen_safe_code) {
        this.lcopen_safe_code = lcopen_safe_code;
    }

    public void setLcopen_sdk_version(String lcopen_sdk_version) {
        this.lcopen_sdk_version = lcopen_sdk_version;
    }

    public void setLcopen_api_version(String lcopen_api_version) {
        this.lcopen_api_version = lcopen_api_version;
    }

    public void setLcopen_os_version(String lcopen_os_version) {
        this.lcopen_os_version = lcopen_os_version;
    }

    public void setLcopen_mac(String lcopen_mac) {
        this.lcopen_mac = lcopen_mac;
    }

    /**
     * Writes only lcopen_host; the general host set by setHost keeps its own value.
     */
    public void setLcopen_host(String lcopen_host) {
        this.lcopen_host = lcopen_host;
    }

    public void setLcopen_type(String lcopen_type) {
        this.lcopen_type = lcopen_type;
    }

    /**
     * Changes only lcopen_port; port keeps its own value.
     */
    public void setLcopen_port(int lcopen_port) {
        this.lcopen_port = lcopen_port;
    }

    public void setLcopen_ca_path(String lcopen_ca_path) {
        this.lcopen_ca_path = lcopen_ca_path;
    }

    public void setLcopen_appId(String lcopen_appId) {
        this.lcopen_appId = lcopen_appId;
    }

    public void setLcopen_appSecret(String lcopen_appSecret) {
        this.lcopen_appSecret = lcopen_appSecret;
    }

    public void setLcopen_prefix(String lcopen_prefix) {
        this.lcopen_prefix = lcopen_prefix;
    }

    public void setOpenUserId(String openUserId) {
        this.openUserId = openUserId;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public void setClientUaInfo(String clientUaInfo) {
        this.clientUaInfo = clientUaInfo;
    }

    public void setCosReqVer(String cosReqVer) {
        this.cosReqVer = cosReqVer;
    }

    public void setCosSignKey(String cosSignKey) {
        this.cosSignKey = cosSignKey;
    }

    public void setCosAuth(String cosAuth) {
        this.cosAuth = cosAuth;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setTerminalCompanyId(String terminalCompanyId) {
        this.terminalCompanyId = terminalCompanyId;
    }

    public void setDolynkToken(String dolynkToken) {
        this.dolynkToken = dolynkToken;
    }

    public void setDolynkDeviceId(String dolynkDeviceId) {
        this.dolynkDeviceId = dolynkDeviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setIotAccessToken(String iotAccessToken) {
        this.iotAccessToken = iotAccessToken;
    }
}
