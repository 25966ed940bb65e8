package com.open.opensdk.login;

/**
 * The client id that the stream reports carry.
 */
public class ReportService {
    private static String sClientId = "";

    public static void setClientId(String clientId) {
        sClientId = clientId == null ? "" : clientId;
    }
}
