/*
 * Implements IDns by forwarding each server and domain lookup to the matching static method of
 * CLDNS, so callers that only know the IDns interface get the values CLDNS holds. The class keeps
 * no state of its own, every getter is a one-line pass-through, and instances come only from
 * createInstance because the constructor is private.
 */
package com.v2.clsdk;

import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clsdk.dns.CLDNS;

public class Dns implements IDns {
    /**
     * Returns a new instance on each call; since the class has no fields, any two instances behave
     * the same.
     */
    public static IDns createInstance() {
        return new Dns();
    }

    /**
     * Private so that createInstance is the only way to obtain an instance.
     */
    private Dns() {

    }

    @Override
    public String getAlgCloudServer() {
        return CLDNS.getAlgCloudServer();
    }

    @Override
    public String getNewStunServer() {
        return CLDNS.getNewStunServer();
    }

    @Override
    public String getNewReTurnServer() {
        return CLDNS.getNewReTurnServer();
    }

    @Override
    public String getCloudServer() {
        return CLDNS.getCloudServer();
    }

    @Override
    public String getCdsServer() {
        return CLDNS.getCdsServer();
    }

    @Override
    public String getCasServer() {
        return CLDNS.getCasServer();
    }

    @Override
    public String getMqttServer() {
        return CLDNS.getMqttServer();
    }

    @Override
    public String getIotDomain() {
        return CLDNS.getIotDomain();
    }

    @Override
    public String getIotH5Domain() { return CLDNS.getIotH5Domain(); }

    /**
     * The purchase server comes from CLDNS.getLecamPurchaseServer, the one getter whose CLDNS
     * method name differs from the interface method it serves.
     */
    @Override
    public String getPurchaseServer() {
        return CLDNS.getLecamPurchaseServer();
    }

    @Override
    public String getUpdateServer() {
        return CLDNS.getUpdateServer();
    }

    @Override
    public String getSmbNoticeCenterUrl() {
        return CLDNS.getSmbNoticeCenterUrl();
    }

    @Override
    public String getSmbH5PageUrl() {
        return CLDNS.getSmbH5PageUrl();
    }

    @Override
    public String getSMBDomain() {
        return CLDNS.getSMBDomain();
    }

    @Override
    public String getUpnsDomain() {
        return CLDNS.getUpnsDomain();
    }

    @Override
    public String getLookupServer() {
        return CLDNS.getLookupServer();
    }

    @Override
    public String getPayServer() {
        return CLDNS.getPayServer();
    }

    @Override
    public String getAdsServer() {
        return CLDNS.getAdsServer();
    }

    @Override
    public String getOperateServer() {
        return CLDNS.getOperateServer();
    }

    @Override
    public String getAndLinkServer() {
        return CLDNS.getAndLinkServer();
    }

    @Override
    public String getArgusServer() { return CLDNS.getArgusServer(); }

    @Override
    public String getLookupServerBase() {
        return CLDNS.getLookupServerBase();
    }

    @Override
    public String getGBAPIServer() {
        return CLDNS.getGBAPIServer();
    }

    @Override
    public String getGatewayServer() {
        return CLDNS.getGatewayServer();
    }

    @Override
    public String getXmppDomain() {
        return CLDNS.getXmppDomain();
    }

    /**
     * Like the other getters, nothing is cached here, so each call returns whatever CLDNS yields
     * at that moment.
     */
    @Override
    public String getDnsServer() {
        return CLDNS.getDnsServer();
    }
}
