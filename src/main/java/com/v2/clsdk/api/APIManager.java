/*
 * A process-wide holder for the HTTP configuration and four request wrappers: ESD, P2P, DNS and
 * SMB product. init must run first. It builds one BaseConfiguration from the data source and
 * product credentials, creates a single Dns shared by every wrapper, and points each wrapper at
 * its domain from CLDNS. Before init, every getter returns null. Calling init again replaces all
 * of them.
 */
package com.v2.clsdk.api;

import android.os.Build;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clsdk.Dns;
import com.v2.clsdk.dns.CLDNS;

public class APIManager {

    private static APIManager mInstance;
    private BaseConfiguration mDefaultConfig;
    private EsdRequestAPI mEsdRequestAPI;
    private P2pRequestAPI mP2pRequestAPI;
    private DnsRequestAPI mDnsRequestAPI;
    private SmbProductAPI mSmbProductAPI;

    public static APIManager getInstance() {
        if (mInstance == null) {
            mInstance = new APIManager();
        }
        return mInstance;
    }

    public void init(BaseConfiguration.BaseConfigDataSource configDataSource,
                     String productKey, String productSecret, String pushId) {
        // Every wrapper below is built with this same configuration object, so setConfig changes
        // what all of them read.
        mDefaultConfig = BaseConfiguration.createConfig(configDataSource, productKey, productSecret, pushId);
        IDns dns = Dns.createInstance();
        mEsdRequestAPI = EsdRequestAPI.createEsdRequest(mDefaultConfig);
        mEsdRequestAPI.setRequestDomain(CLDNS.getLecamPurchaseServer(), dns);

        mP2pRequestAPI = P2pRequestAPI.createUpnsRequest(mDefaultConfig);
        mP2pRequestAPI.setRequestDomain(CLDNS.getLookupServerBase(), dns);

        mDnsRequestAPI = DnsRequestAPI.createDnsRequest(mDefaultConfig);
        mDnsRequestAPI.setRequestDomain(CLDNS.getDnsServer(), dns);

        mSmbProductAPI = SmbProductAPI.createSmbProductRequest(mDefaultConfig);
        mSmbProductAPI.setRequestDomain(CLDNS.getSMBDomain(), dns);
    }

    public BaseConfiguration getDefaultConfig() {
        return mDefaultConfig;
    }

    public EsdRequestAPI getEsdAPI() {
        return mEsdRequestAPI;
    }

    public P2pRequestAPI getP2pRequestAPI() {
        return mP2pRequestAPI;
    }

    public DnsRequestAPI getDnsRequestAPI() {
        return mDnsRequestAPI;
    }

    public SmbProductAPI getSmbProductAPI() {
        return mSmbProductAPI;
    }

    private String getUserAgent() {
        return "Android/3.0.0.54-daf8fa118"
                + "(" + Build.MODEL + ";"
                + Build.VERSION.SDK_INT + ";hemu_android)";
    }

    /**
     * Ignored silently if init has not run yet.
     */
    public void setConfig(String name, String value) {
        if (mDefaultConfig != null) {
            mDefaultConfig.setString(name, value);
        }
    }

}
