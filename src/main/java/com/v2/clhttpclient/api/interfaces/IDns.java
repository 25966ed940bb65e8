/*
 * Each method takes no argument and returns one server or domain address as a String, so callers
 * choose an endpoint by method rather than by key.
 */
package com.v2.clhttpclient.api.interfaces;

/**
 * The server address book the request classes are given (com.v2.clsdk.Dns over CLDNS).
 */
public interface IDns {
    String getAlgCloudServer();

    String getNewStunServer();

    String getNewReTurnServer();

    String getCloudServer();

    String getCdsServer();

    String getCasServer();

    String getMqttServer();

    String getIotDomain();

    String getIotH5Domain();

    String getPurchaseServer();

    String getUpdateServer();

    String getSmbNoticeCenterUrl();

    String getSmbH5PageUrl();

    String getSMBDomain();

    String getUpnsDomain();

    String getLookupServer();

    String getPayServer();

    String getAdsServer();

    String getOperateServer();

    String getAndLinkServer();

    String getArgusServer();

    String getLookupServerBase();

    String getGBAPIServer();

    String getGatewayServer();

    String getXmppDomain();

    String getDnsServer();
}
