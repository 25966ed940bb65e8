/*
 * Keeps, in static fields, the client details and credentials that request code reads through the
 * getters; nothing here is per instance. init fills the application context, client type and OS
 * release, while the setters store the version triple, the certificate data, the safe code and a
 * system override. Many getters return a fixed "" and never read any field.
 */
package com.open.opensdk.api.client;

import android.content.Context;
import android.os.Build;

/**
 * The client facts and credentials that the REST requests put in their headers and signatures.
 * Every getter answers "" for a value never set (callers take lengths and bytes of them).
 */
public class ClientEnvironment {

    /**
     * Stays null until init runs, and is still null afterwards when the reflective lookup fails.
     */
    private static Context context;
    private static String apiVersion = "";
    private static String sdkVersion = "";
    private static String sysVersion = "";
    private static String clientType = "";
    private static String clientVersion = "";
    private static String clientSafeCode = "";
    /**
     * caType starts at 0 until setCaInfo stores a value.
     */
    private static int caType;
    private static String caContent = "";

    /** Takes the running application and the platform's own name and version. */
    public static void init() {
        try {
            // Reads the current Application through the platform's internal
            // ActivityThread.currentApplication by reflection, so no Context has to be passed in;
            // any failure is caught and leaves context null.
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            context = null;
        }
        // These overwrite whatever setSystem stored, so setSystem has to be called after init for
        // its values to last.
        clientType = "Android";
        clientVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Values are stored as passed; a null argument makes the matching getter return null instead
     * of "", and the same holds for setCaInfo, setClientSafeCode and setSystem.
     */
    public static void setLCVersion(String apiVer, String sdkVer, String sysVer) {
        apiVersion = apiVer;
        sdkVersion = sdkVer;
        sysVersion = sysVer;
    }

    public static void setCaInfo(int certType, String content) {
        caType = certType;
        caContent = content;
    }

    public static void setClientSafeCode(String safeCode) {
        clientSafeCode = safeCode;
    }

    /** The system name and version that the requests report as client type and OS. */
    public static void setSystem(String systemName, String systemVer) {
        clientType = systemName;
        clientVersion = systemVer;
    }

    public static Context getContext() {
        return context;
    }

    public static String getApiVersion() {
        return apiVersion;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getSysVersion() {
        return sysVersion;
    }

    public static String getClientType() {
        return clientType;
    }

    public static String getClientVersion() {
        return clientVersion;
    }

    public static String getClientSafeCode() {
        return clientSafeCode;
    }

    public static String getClientMac() {
        return "";
    }

    public static String getAppVersion() {
        return "";
    }

    public static String getAppSecret() {
        return "";
    }

    public static String getAppId() {
        return "";
    }

    public static String getOpenUserId() {
        return "";
    }

    public static String getAppSource() {
        return "";
    }

    public static String getDolynkDeviceId() {
        return "";
    }

    public static String getCosSignKey() {
        return "";
    }

    public static String getCosReqVer() {
        return "";
    }

    public static String getCosAuth() {
        return "";
    }

    public static String getAuthorization() {
        return "";
    }

    public static String getTerminalCompanyId() {
        return "";
    }

    public static String getPhoneId() {
        return "";
    }

    public static String getDolynkToken() {
        return "";
    }

    public static String getDcloudUser() {
        return "";
    }

    public static String getDclouPwd() {
        return "";
    }

    public static String getClientUaInfo() {
        // Build.MODEL is the device model; "" is returned when it is null.
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
