/*
 * Turns service domains held by ServerConfigWrapper into base URLs and refreshes those domains
 * from a source the caller supplies. init must run first: it sets the app files directory, which
 * the cert and config path getters need, and the server environment, which picks http or https in
 * a few getters. updateGlobalDomains fetches a DnsDomain list on a ThreadManager worker, retrying
 * with growing sleeps, and passes it to updateConfigFile. That method loads the list into
 * ServerConfigWrapper as a name-to-url map, which the getters then read and pass through buildUrl.
 */
package com.v2.clsdk.dns;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ThreadManager;
import com.v2.clsdk.model.DnsDomain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLDNS {


    public static final String ChannelName_qvga = "qvga";
    private static final String TAG = "CLDNS";

    /**
     * Set by init and null until then, which makes getCertFilePath and getConfigFilePath return
     * null.
     */
    private static String mAppFilesDir;
    private static final String LOOKUP_PORT = "50921";
    private static final String CHANNELNAME_FULLRELAY = "720p";
    private static final String CHANNELNAME_P2P = "720p";

    public enum ServerEnv {
        Pro,
        Stg,
        ProInt,
        StgInt
    }

    /**
     * Shared by all getters and defaults to Pro; where a getter depends on the environment, Pro or
     * ProInt choose https.
     */
    protected static ServerEnv mServerEnv = ServerEnv.Pro;

    public static void init(String appFileDir, ServerEnv serverEnv) {
        mAppFilesDir = appFileDir;
        mServerEnv = serverEnv;
    }

    /**
     * With a null data source nothing happens, and with DNS disabled onResult(true, null) runs on
     * the caller's thread. Otherwise the fetch runs on a ThreadManager worker and onResult is
     * called from there.
     */
    public static void updateGlobalDomains(boolean enableDNS, int retryTimes, final CLDNSDataSource dataSource) {
        CLLog.d(TAG, String.format("updateGlobalDomains, enable dns = %s", enableDNS));
        if (dataSource == null) {
            return;
        } else if (!enableDNS) {
            dataSource.onResult(true, null);
        } else {
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // With retryTimes of zero or less there is one attempt and no null check; a
                    // null list reaches updateConfigFile, which returns false.
                    if(retryTimes <= 0){
                        List<DnsDomain> ret = dataSource.getDnsDomains();
                        CLLog.e(TAG, "updateGlobalDomains result is null ? " + (ret == null));
                        boolean success = updateConfigFile(ret, false);
                        dataSource.onResult(success, ret);
                        return;
                    }

                    // retry counts down from retryTimes to 0 inclusive, so there are retryTimes +
                    // 1 attempts. With retryTimes 2, failures sleep 500, 1000 and then 1500 ms,
                    // and only then is onResult(false, null) called.
                    for (int retry = retryTimes; retry >= 0; retry--) {
                        List<DnsDomain> ret = dataSource.getDnsDomains();
                        CLLog.e(TAG, "updateGlobalDomains retry times is " + (retryTimes - retry)
                                + " ,result is null ? " + (ret == null));

                        if (ret != null) {
                            boolean success = updateConfigFile(ret, false);
                            dataSource.onResult(success, ret);
                            return;
                        } else {
                            try {
                                // back off a little longer after each failed attempt
                                Thread.sleep((retryTimes - retry + 1) * 500);
                            } catch (InterruptedException e) {
                                // An interrupt ends the retries at once and reports failure.
                                CLLog.d(TAG, "updateGlobalDomains thread interrupt, dataSource onResult false");
                                dataSource.onResult(false, null);
                                e.printStackTrace();
                                return;
                            }
                        }
                    }

                    CLLog.d(TAG, "updateGlobalDomains retry err , dataSource onResult false");
                    dataSource.onResult(false, null);
                }
            });
        }
    }

    /**
     * Always false; the no-argument getCertFilePath() does not consult it and passes true.
     */
    public static boolean verifySsl() {
        return false;
    }

    public static void setServerEnv(ServerEnv env) {
        mServerEnv = env;
    }

    public static ServerEnv getServerEnv() {
        return mServerEnv;
    }

    private static String buildUrl(String domain, String path, boolean useHttps) {
        if (TextUtils.isEmpty(domain)) {
            CLLog.d(TAG, String.format("domain is empty, path = %s", path));
            return null;
        }

        if (!domain.startsWith("https://") && !domain.startsWith("http://")) {
            domain = useHttps ? "https://" + domain : "http://" + domain;
        }

        if (!TextUtils.isEmpty(path)) {
            domain = domain + path;
        }

        return domain;
    }

    /**
     * The STUN, TURN and MQTT getters return the stored domain unchanged, with no scheme prefix
     * and no null-on-empty rule from buildUrl.
     */
    public static String getNewStunServer() {
        return com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getNewStunDomain();
    }

    public static String getAlgCloudServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getAlgDomain(), null, true);
    }
    public static String getNewReTurnServer() {
        return com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getNewReTurnDomain();
    }

    public static String getCloudServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getApiDomain(), null, true);
    }

    public static String getCdsServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getCdsDomain(), null, true);
    }

    public static String getCasServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getCasDomain(), null, true);
    }

    public static String getMqttServer() {
        return com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getMqttDomain();

    }

    public static String getIotDomain() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getIotDomain(), null, true);
    }

    public static String getIotH5Domain() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getIotH5Domain(), null, true);
    }

    public static String getLecamPurchaseServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getLeCamPurchaseDomain(), null, true);
    }

    public static String getUpdateServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getUpdateDomain(), null, true);
    }

    public static String getSmbNoticeCenterUrl() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getSMBNoticeCenterServer(), "/stores/app/v1/messageCenter", true);
    }

    /**
     * Only Pro and ProInt use https; the empty path adds nothing.
     */
    public static String getSmbH5PageUrl() {
        String domain = com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getSmbH5Server();
        if (getServerEnv() == ServerEnv.Pro || getServerEnv() == ServerEnv.ProInt) {
            return buildUrl(domain, "", true);
        }
        return buildUrl(domain, "", false);
    }


    public static String getSMBDomain() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getSmbDomain(), "", true);
    }

    public static String getUpnsDomain() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getUpnsDomain(), "", true);
    }


    public static String getXmppDomain() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getXmppDomain(), "", true);
    }

    /**
     * Uses the same domain as getLecamPurchaseServer with the relay-list path appended, and is
     * always https, unlike getLookupServerBase, whose scheme follows the environment.
     */
    public static String getLookupServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getLeCamPurchaseDomain(), "/lecam/service/device/getRelayIPList", true);
    }

    public static String getLookupServerBase() {
        String server = com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getLeCamPurchaseDomain();
        if (getServerEnv() == ServerEnv.Pro
                || getServerEnv() == ServerEnv.ProInt) {
            return buildUrl(server, null, true);
        }
        return buildUrl(server, null, false);
    }

    public static String getLookupPort() {
        return LOOKUP_PORT;
    }

    public static String getFullRelayChannel() {
        return CHANNELNAME_FULLRELAY;
    }

    public static String getP2pChannel() {
        return CHANNELNAME_P2P;
    }

    public static String getPayServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getPayDomain(), null, true);
    }

    public static String getAdsServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getAdsDomain(), null, true);
    }

    public static String getOperateServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getOperateDomain(), null, true);
    }

    public static String getAndLinkServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getAndLinkDomain(), null, true);
    }

    public static String getArgusServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getArgusDomain(), null, true);
    }

    public static String getPurchaseServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getPurchaseDomain(), "", true);
    }

    /**
     * Outside Pro and ProInt the URL uses http; buildUrl treats the null and empty paths the same
     * way.
     */
    public static String getDnsServer() {
        String server = com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getDnsDomain();
        if (mServerEnv == ServerEnv.Pro
                || mServerEnv == ServerEnv.ProInt) {
            return buildUrl(server, null, true);
        }
        return buildUrl(server, "", false);
    }

    public static String getGBAPIServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getGBAPIDomain(), "", true);
    }

    public static String getGatewayServer() {
        return buildUrl(com.v2.clsdk.dns.ServerConfigWrapper.getInstance().getGatewayDomain(), "", true);
    }

    /**
     * Passes true, so the path is returned whenever init set a files directory, whatever
     * verifySsl() returns.
     */
    public static String getCertFilePath() {
        return getCertFilePath(true);
    }

    /**
     * With verifySsl false, or before init, the result is null; otherwise it is ca.crt inside the
     * app files directory.
     */
    public static String getCertFilePath(boolean verifySsl) {
        if (!verifySsl) return null;
        if (TextUtils.isEmpty(mAppFilesDir)) {
            CLLog.e(TAG, "error: mAppFilesDir is null, confirm CLDNS inited");
            return null;
        }
        else
            return new File(mAppFilesDir, "ca.crt").getAbsolutePath();
    }

    /**
     * cloud.ini inside the app files directory, or null before init.
     */
    public static String getConfigFilePath() {
        if (TextUtils.isEmpty(mAppFilesDir)) {
            CLLog.e(TAG, "error: mAppFilesDir is null, confirm CLDNS inited");
            return null;
        }
        else
            return new File(mAppFilesDir, "cloud.ini").getAbsolutePath();
    }

    /**
     * Collects the distinct values of cloud.ini in first-seen order. A missing file leaves the
     * list empty and a read error leaves it partly filled; the reader is closed whenever it was
     * opened.
     */
    public static List<String> getDomainList() {
        List<String> stringList = new ArrayList();
        File f = new File(getConfigFilePath());
        if (f.exists()) {
            BufferedReader br = null;

            try {
                br = new BufferedReader(new FileReader(f));
                String line = br.readLine();

                while (line != null) {
                    // Only a '#' in the very first column marks a comment; an indented one is read
                    // as data.
                    if (!line.startsWith("#")) {
                        // split cuts at every '=', so only the text between the first and second
                        // '=' is kept, and "a=b=c" yields "b". A line without '=', or with only
                        // blanks after it, adds nothing.
                        String[] keyValue = line.split("=");
                        String value = null;
                        if (keyValue != null && keyValue.length > 1 && null != keyValue[1]) {
                            value = keyValue[1].trim();
                        }

                        if (!TextUtils.isEmpty(value) && !stringList.contains(value))
                            stringList.add(value);
                    }

                    line = br.readLine();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            CLLog.e(TAG, "getDomainList config file does not exist");
        }

        return stringList;
    }

    /**
     * A null or empty list returns false without touching ServerConfigWrapper; otherwise true is
     * returned after updateDomain.
     */
    public static boolean updateConfigFile(List<DnsDomain> gdoms, boolean verify) {
        if (gdoms == null || gdoms.isEmpty()) {
            CLLog.e(TAG, "error: Invalid config");
            return false;
        } else {

            Map<String, String> domainMap = new HashMap<>();
            // Entries with the same name collapse to one and the later url wins, so the logged
            // size can be smaller than the list.
            for (DnsDomain domain : gdoms) {
                domainMap.put(domain.getName(), domain.getUrl());
            }
            CLLog.d(TAG, "updateConfigFile map size is " + domainMap.size());
            com.v2.clsdk.dns.ServerConfigWrapper.getInstance().updateDomain(domainMap);
            return true;

        }
    }


    /**
     * Supplies domains and receives the outcome. getDnsDomains is called on a worker thread,
     * possibly several times, and a null return counts as a failed attempt. onResult gets the
     * success flag and the fetched list, or null when nothing was fetched or DNS is disabled.
     */
    public interface CLDNSDataSource {
        void onResult(boolean success, List<DnsDomain> domains);

        List<DnsDomain> getDnsDomains();
    }


}
