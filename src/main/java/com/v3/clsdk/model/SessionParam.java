/*
 * Public-field bundle of credentials, product key and file paths for opening a session, which
 * TcpBufferParam extends with connection details.
 */
package com.v3.clsdk.model;

@SuppressWarnings("WeakerAccess")
public class SessionParam {
    public String token;
    public String unifiedId;
    public String account;
    public String password;
    public String productKey;
    public String iniFilePath;
    public String certFilePath;
    public String androidSrcId;
    public String roomId; // 房间Id
    /**
     * The STUN and TURN host and port fields are static and mutable, so one assignment changes
     * them for every instance in the process.
     */
    public static String stunServer = "203.0.113.1";
    public static int stunServerPort = 19302;
    public static String turnServer = "203.0.113.2";
    public static int turnServerPort = 5000;

    public SessionParam(){

    }

    public SessionParam(String androidSrcId, String productKey, String iniFilePath, String certFilePath) {
        this.androidSrcId = androidSrcId;
        this.productKey = productKey;
        this.iniFilePath = iniFilePath;
        this.certFilePath = certFilePath;
    }
}
