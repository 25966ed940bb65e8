/*
 * Registers P2P devices with the native login layer. `addDevices` checks the server config and
 * fetches a key. It decrypts each device's play token into a `Device` and builds a JSON array of
 * connection entries. It logs in to at most two stream servers through `ModifyLoginStream`, then
 * passes the array to `LoginManager`. `getP2PPort` sends a single entry built straight from its
 * argument. The static block loads the native library before any method of the class can run.
 */
package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.opensdk.NativeLibLoader;
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util;
import com.lorreno.opensdk.utils.LCOpenSDK_Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCOpenSDK_LoginManager {
    public static final String tag = "LCOpenSDK_LoginManager";
    public static boolean isFirst = false;

    static {
        // Runs once, when the class is first initialized, so every static method below can rely on
        // the native library being loaded.
        NativeLibLoader.load();
    }

    public LCOpenSDK_LoginManager() {
    }

    /**
     * Returns -2 when the server config check fails, 0 when the key is empty or parsing throws, -1
     * when native registration fails, and 1 on success.
     */
    public static int addDevices(String serverConfig, List<LCOpenSDK_P2PDeviceInfo> deviceInfos) {
        boolean result = RunnableRest.checkServerConfig(serverConfig);
        if (!result) {
            Logger.e("LCOpenSDK_LoginManager", "get serverConfig failed");
            return -2;
        } else {
            String key = LCOpenSDK_Strore.getInstance().getKey();
            // An empty key stops here with 0, before any device is touched or registered.
            if (key.length() == 0) {
                Logger.e("LCOpenSDK_LoginManager", "get playToken key failed");
                return 0;
            } else {
                JSONArray jsonArray = new JSONArray();
                // An empty list skips decryption but still registers, sending "[]" to
                // `LoginManager`.
                if (deviceInfos.size() > 0) {
                    try {
                        HashSet<String> strams = new HashSet();

                        for (int i = 0; i < deviceInfos.size(); ++i) {
                            LCOpenSDK_P2PDeviceInfo p2PDevInfo = deviceInfos.get(i);
                            // Devices without a play token are skipped silently and get no entry.
                            if (TextUtils.isEmpty(p2PDevInfo.playToken)) {
                                continue;
                            }

                            Device device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(p2PDevInfo.playToken, p2PDevInfo.did, key);
                            if (device == null) {
                                // A token that fails to decrypt only drops that device; the others
                                // are still registered.
                                Logger.e("LCOpenSDK_LoginManager", "decrypt playToken failed");
                            } else {
                                // A platForm value of 0 or 1 gives Type 0 and any other value
                                // gives Type 1; for example, platForm 2 gives Type 1.
                                int type = device.platForm != 1 && device.platForm != 0 ? 1 : 0;
                                JSONObject dev = new JSONObject();
                                dev.put("Sn", p2PDevInfo.did);
                                dev.put("Type", type);
                                dev.put("Port", device.p2pPort);
                                dev.put("User", device.getDevLoginName());
                                dev.put("Pwd", device.getDevLoginPassword());
                                dev.put("Pid", device.getProductId());
                                jsonArray.put(dev);
                                // The size is checked before each add, so at most two distinct
                                // addresses are kept; a duplicate does not count toward the limit.
                                if (strams.size() < 2) {
                                    strams.add(device.streamInfo.streamAddr);
                                }
                            }
                        }

                        // Stream login runs only when at least one address was collected, and it
                        // happens before native registration.
                        if(strams.size()>0)
                        loginStream(strams,serverConfig);
                    } catch (Exception e) {
                        // Any exception, including one from `JSONObject.put`, ends the call with
                        // 0, so `LoginManager.addDevices` is never reached.
                        Logger.e("LCOpenSDK_LoginManager", "parase playToken failed, error info below: ");
                        e.printStackTrace();
                        return 0;
                    }
                }

                boolean res = LoginManager.getInstance().addDevices(jsonArray.toString());
                if (!res) {
                    return -1;
                } else {
                    // only the count is logged, the entries carry device credentials
                    Logger.e("LCOpenSDK_LoginManager", "devices：" + jsonArray.length());
                    // Reached only when the native call reports success.
                    return 1;
                }
            }
        }
    }

    /**
     * Type is always 1 here, whatever the device platform; the value from
     * `LoginManager.getP2PPort` is returned unchanged.
     */
    public static long getP2PPort(LCOpenSDK_P2PPortInfo info, int timeoutSecs) {
        JSONObject dev = new JSONObject();

        try {
            dev.put("Sn", info.Sn);
            dev.put("Type", 1);
            dev.put("Port", info.Port);
            dev.put("User", info.User);
            dev.put("Pwd", info.Pwd);
            dev.put("Pid", info.Pid);
        } catch (JSONException e) {
            // A failed put is only printed, so the native call still gets whatever fields were
            // already set.
            e.printStackTrace();
        }

        return LoginManager.getInstance().getP2PPort(dev.toString(), timeoutSecs);
    }

    /**
     * Returns null if any argument is null or if UTF-8 decoding throws.
     */
    private static String decryptPlayToken(String playToken, String did, String key) {
        if (playToken != null && did != null && key != null) {
            // A fixed 500000-byte output buffer; `length` goes in holding that capacity and is
            // read back as the byte count to decode.
            byte[] buffer = new byte[500000];
            int[] length = new int[]{buffer.length};
            LCOpenSDK_Utils.decryptPlayToken(playToken, playToken.length(), did, did.length(), key, key.length(), buffer, length);

            try {
                return new String(buffer, 0, length[0], "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Creates a new `ModifyLoginStream` for each call.
     */
    public static void loginStream(HashSet<String> streamInfo, String serverConfig) {
        ModifyLoginStream modifyLoginStream = new ModifyLoginStream();
        modifyLoginStream.loginStreams(streamInfo, serverConfig);
    }

    /**
     * Takes only entries with exactly one colon, as in "host:port", and resolves the part before
     * it. The first `UnknownHostException` ends the whole loop, so later hosts are not resolved.
     */
    private void resolveHosts(HashSet<String> hostsSet) {
        if (!hostsSet.isEmpty()) {
            try {
                HashMap<String, String> hostsMap = new HashMap();
                Iterator<String> hostIterator = hostsSet.iterator();

                while (hostIterator.hasNext()) {
                    String host = hostIterator.next();
                    if (!TextUtils.isEmpty(host)) {
                        String[] aryHostsInfo = host.split(":");
                        if (aryHostsInfo.length == 2) {
                            InetAddress[] hostAddrs = InetAddress.getAllByName(aryHostsInfo[0]);
                            // Picks one resolved address at random; with 3 addresses and a random
                            // value of 0.7, 0.7 × 3 = 2.1 truncates to index 2.
                            String randomHostAddr = hostAddrs[(int) (Math.random() * hostAddrs.length)].getHostAddress();
                            hostsMap.put(host, randomHostAddr);
                        }
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

        }
    }
}
