/*
 * Talks to a device on the local network over UDP broadcast to fetch its Wi-Fi scan list and to
 * hand it Wi-Fi credentials. initBroadcastIP must run first: it finds this host's IPv4 address and
 * stores the matching .255 broadcast address in the static BROADCAST_IP, which every request
 * targets on DES_PORT. Each exchange builds a small JSON object with a numeric "request" code,
 * sends it through a fresh UDPSender held in mUdpSender, and stops and clears that sender both
 * before and after. addToWifi first runs the code-1 key exchange in getEncryptKey, then
 * AES-encrypts the secret fields with the returned key and IV before sending code 3.
 */
package com.v2.clsdk.ap;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.v2.clsdk.apdevice.CLXApDeviceCallback;
import com.v2.clsdk.udp.UDPSender;
import com.v2.clsdk.utils.CLXEncryptUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class APManager {
    public static String TAG = APManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile APManager ourInstance = null;
    /**
     * Sender for the exchange in progress; each request method stops it and sets it to null before
     * creating a new one, and again in its finally block.
     */
    private UDPSender mUdpSender;
    /**
     * Static and shared by all instances; it holds no usable address until initBroadcastIP returns
     * true, and clear resets it to null.
     */
    public static String BROADCAST_IP = null;
    public static final int DES_PORT = 20188;
    private static final int MAX_SEND_COUNT = 5;

    public static APManager getInstance() {
        if (ourInstance == null) {
            synchronized (APManager.class) {
                if (ourInstance == null) {
                    ourInstance = new APManager();
                }
            }
        }
        return ourInstance;
    }

    private APManager() {
    }

    /**
     * Drops the singleton and the broadcast address, so the next getInstance builds a new manager
     * and initBroadcastIP must be called again before any request.
     */
    public static void clear() {
        ourInstance = null;
        BROADCAST_IP = null;
    }

    public boolean initBroadcastIP() {
        BROADCAST_IP = getLocalIpAddress();
        if (!TextUtils.isEmpty(BROADCAST_IP)) {
            String[] IPs = BROADCAST_IP.split("\\.");
            BROADCAST_IP = IPs[0] + "." + IPs[1] + "." + IPs[2] + ".255";
        }

        return !TextUtils.isEmpty(BROADCAST_IP);
    }

    /**
     * Returns the integer "result" from the device's reply, or -1 when no key could be obtained,
     * no reply arrived, or any step threw. The callback receives the request JSON, with its secret
     * fields already encrypted, before it is sent.
     */
    public int addToWifi(WiFiInfo wifiInfo, String password, String user, String token, String locale, String strQKey, int regType, CLXApDeviceCallback<String> ApDeviceCallback) {
        try {
            // The key exchange must finish first, since ssid, password, user and token below are
            // encrypted with its key and IV.
            EncryptKey encryptKey = getEncryptKey();
            if (encryptKey == null) {
                Log.e(TAG, "encryptKey is null");
                return -1;
            }

            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }

            JSONObject wifiJson = new JSONObject();
            wifiJson.putOpt("request", 3);
            // getEncryptData returns null for an empty value or a failed encryption, and putOpt
            // does nothing for a null value, so such fields are left out of the request rather
            // than sent empty.
            wifiJson.putOpt("ssid", getEncryptData(encryptKey, wifiInfo.ssid));
            wifiJson.putOpt("password", getEncryptData(encryptKey, password));
            wifiJson.putOpt("mode", wifiInfo.mode);
            wifiJson.putOpt("user", getEncryptData(encryptKey, user));
            wifiJson.putOpt("token", getEncryptData(encryptKey, token));

            // locale, qkey and regtype go in plain text; regtype is sent as a string, e.g. 2
            // becomes "2".
            wifiJson.putOpt("locale", locale);
            wifiJson.putOpt("qkey", strQKey);
            wifiJson.putOpt("regtype", String.valueOf(regType));
            Log.d(TAG, "addToWifi input string is prepared");
            if (null != ApDeviceCallback) {
                ApDeviceCallback.onResponse(wifiJson.toString());
            }

            byte[] sendBytes = wifiJson.toString().getBytes();

            mUdpSender = new UDPSender(sendBytes, sendBytes.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            // An empty or null reply skips parsing and the method falls through to return -1.
            String str = mUdpSender.sendData();

            if (!TextUtils.isEmpty(str)) {
                JSONObject rlt = new JSONObject(str);
                // optInt yields 0 when "result" is missing or not a number, so a reply without it
                // reads as 0, not -1.
                return rlt.optInt("result");
            } else {
                if (null != mUdpSender) {
                    mUdpSender.stop();
                    mUdpSender = null;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "" + "Exception " + e.toString());
        } finally {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }

        return -1;
    }

    /**
     * Sends request code 1 and returns the key and IV only when the reply's mode is 1; any other
     * mode, an unparsable reply or an exception yields null.
     */
    private EncryptKey getEncryptKey() {
        EncryptKey rlt = null;
        try {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }

            JSONObject requestJson = new JSONObject();
            requestJson.putOpt("request", 1);
            requestJson.putOpt("public", "slonmarfg");
            byte[] sendBytes = requestJson.toString().getBytes();

            mUdpSender = new UDPSender(sendBytes, sendBytes.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String str = mUdpSender.sendData();

            JSONObject rltJson = new JSONObject(str);
            rlt = new EncryptKey();
            rlt.reply = rltJson.optString("reply");
            rlt.mode = rltJson.optInt("mode");
            if (rlt.mode == 1) {
                // key and iv arrive Base64-encoded; after decoding, byteArrayToString cuts each at
                // its first zero byte and reads the rest as UTF-8 text.
                byte[] keyBytes = Base64.decode(rltJson.optString("key"), Base64.NO_WRAP);
                rlt.key = byteArrayToString(keyBytes, 0, keyBytes.length, "utf-8");
                byte[] ivBytes = Base64.decode(rltJson.optString("iv"), Base64.NO_WRAP);
                rlt.iv = byteArrayToString(ivBytes, 0, ivBytes.length, "utf-8");
            } else {
                // only mode 1 carries a usable key
                rlt = null;
                if (null != mUdpSender) {
                    mUdpSender.stop();
                    mUdpSender = null;
                }
            }
        } catch (Exception e) {
            rlt = null;
            Log.d(TAG, "" + "Exception " + e.toString());
        } finally {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }
        return rlt;
    }

    /**
     * Sends request code 5 and returns the reply parsed as JSON with no further checks; null when
     * nothing came back or parsing failed.
     */
    public JSONObject getWiFiListJson() {
        JSONObject rlt = null;
        try {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }

            JSONObject wifiJson = new JSONObject();
            wifiJson.putOpt("request", 5);
            byte[] sendBytes = wifiJson.toString().getBytes();

            mUdpSender = new UDPSender(sendBytes, sendBytes.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String str = mUdpSender.sendData();

            if (!TextUtils.isEmpty(str)) {
                rlt = new JSONObject(str);
            } else {
                if (null != mUdpSender) {
                    mUdpSender.stop();
                    mUdpSender = null;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "" + "Exception " + e.toString());
        } finally {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }

        return rlt;
    }

    /**
     * Sends the same code-5 request as getWiFiListJson but turns each "wifilist" entry into a
     * WiFiInfo. A reply with a missing or empty array gives an empty list, while no reply or any
     * exception gives null.
     */
    public ArrayList<WiFiInfo> getWiFiList() {
        ArrayList<WiFiInfo> list = null;
        try {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }

            JSONObject wifiJson = new JSONObject();
            wifiJson.putOpt("request", 5);
            byte[] sendBytes = wifiJson.toString().getBytes();

            mUdpSender = new UDPSender(sendBytes, sendBytes.length, BROADCAST_IP, DES_PORT, MAX_SEND_COUNT);
            String str = mUdpSender.sendData();

            if (!TextUtils.isEmpty(str)) {
                JSONObject rlt = new JSONObject(str);
                list = new ArrayList<WiFiInfo>();
                JSONArray jsonArray = rlt.optJSONArray("wifilist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WiFiInfo wiFiInfo = new WiFiInfo();
                        // The opt getters turn missing keys into empty strings for bssid, ssid and
                        // signal and 0 for mode.
                        wiFiInfo.bssid = jsonArray.optJSONObject(i).optString("bssid");
                        wiFiInfo.ssid = jsonArray.optJSONObject(i).optString("ssid");
                        wiFiInfo.mode = jsonArray.optJSONObject(i).optInt("mode");
                        wiFiInfo.signal = jsonArray.optJSONObject(i).optString("signal");
                        list.add(wiFiInfo);
                    }
                }
            } else {
                if (null != mUdpSender) {
                    mUdpSender.stop();
                    mUdpSender = null;
                }
            }
        } catch (Exception e) {
            list = null;
            Log.d(TAG, "" + "Exception " + e.toString());
        } finally {
            if (null != mUdpSender) {
                mUdpSender.stop();
                mUdpSender = null;
            }
        }

        return list;
    }

    /**
     * One scanned network as the device reports it; addToWifi sends its ssid encrypted and its
     * mode unchanged.
     */
    public static class WiFiInfo {
        public String ssid;
        public String bssid;
        public int mode;
        public String signal;
    }

    /**
     * Result of the key exchange; key and iv are filled only when mode is 1 and feed the AES
     * calls.
     */
    public static class EncryptKey {
        public String reply;
        public int mode;
        public String key;
        public String iv;
    }

    /**
     * Decodes bytes from offset up to offset + limit, or to the array end when limit is negative,
     * stopping early at the first zero byte. For example {65, 66, 0, 67} with offset 0 and limit 4
     * stops at index 2 and yields "AB". Returns null when no bytes precede the stop, such as an
     * empty array or a leading zero, or when decoding throws.
     */
    private static String byteArrayToString(byte[] src, int offset, int limit, String charsetName) {
        int end = offset < 0 ? 0 : offset;
        try {
            // limit < 0 means nothing to limit
            int max = limit < 0 ? src.length : Math.min(limit + offset, src.length);

            // stop at the first 0 value
            while (end < max && src[end] != 0) {
                end++;
            }

            if (end > 0) {
                return new String(src, Math.max(offset, 0), end - Math.max(offset, 0), charsetName);
            } else {
                return null;
            }

        } catch (Exception ex) {
            Log.e(TAG, "ByteUtils byteArrayToString error");
            return null;
        }
    }

    /**
     * Returns the first non-loopback address on the interface whose text matches the dotted
     * pattern and splits into four numbers each from 0 to 255, or an empty string if none does.
     */
    private static String getIPAddress(NetworkInterface NIFace) {
        Enumeration<InetAddress> ips = NIFace.getInetAddresses();
        while (ips.hasMoreElements()) {
            InetAddress ip = ips.nextElement();
            if (!ip.isLoopbackAddress()) {
                String address = ip.getHostAddress().toString();
                String rexp = "[0-9]{1,3}+.[0-9]{1,3}+.[0-9]{1,3}+.[0-9]{1,3}";

                Pattern pat = Pattern.compile(rexp);
                Matcher mat = pat.matcher(address);
                if (!mat.matches()) {
                    continue;
                } else {
                    boolean isIPAddress = false;
                    String[] ipArray = address.split("\\.");
                    if (ipArray.length == 4) {
                        for (int i = 0; i < 4; i++) {
                            // i reaches 3 only after octets 0 to 2 passed, so setting the flag
                            // there means all four are in range; an out-of-range octet breaks out
                            // with the flag still false.
                            if (Integer.parseInt(ipArray[i]) >= 0 && Integer.parseInt(ipArray[i]) < 256) {
                                if (i == 3) {
                                    isIPAddress = true;// the IP is correct
                                }
                            } else {
                                break;// the IP is not correct
                            }
                        }
                    }

                    if (isIPAddress) {
                        return address;
                    }
                }

            }
        }
        return "";
    }

    /**
     * Scans interfaces and returns wlan0's address as soon as it has one, otherwise keeping eth0's
     * address as the result; names are compared in lower case. Errors are printed and whatever was
     * found so far is returned, an empty string if nothing.
     */
    private static String getLocalIpAddress() {
        String hostIP = "";
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                if (ni.getName().toLowerCase().equals("wlan0")) {
                    hostIP = getIPAddress(ni);
                    if (hostIP != "") {
                        return hostIP;
                    }
                } else if (ni.getName().toLowerCase().equals("eth0")) {
                    hostIP = getIPAddress(ni);
                }
            }
        } catch (Exception e) {
            System.out.println(String.format("Exception, [%s]", e.toString()));
        }
        return hostIP;
    }

    /**
     * Encrypts with CLXEncryptUtils using the given key and IV, then Base64-encodes the bytes and
     * reads them back as UTF-8 text.
     */
    private static String aesEncrypt(String str, String strKey, String strIV) throws Exception {
        byte[] str2 = CLXEncryptUtils.base64Encode(CLXEncryptUtils.encrypt(str, strKey, strIV));
        String encrypt = byteArrayToString(str2, 0, str2.length, "utf-8");
        return encrypt;
    }

    /**
     * Reverses aesEncrypt by Base64-decoding and then decrypting; an empty input returns null
     * without decrypting.
     */
    private static String aesDecrypt(String str, String key, String strIV) throws Exception {
        if (str.isEmpty())
            return null;
        String decrypt = CLXEncryptUtils.decrypt(CLXEncryptUtils.base64Decode(str), key, strIV);
        return decrypt;
    }

    /**
     * Returns null instead of encrypting when the key is missing or the value is null or empty,
     * and also when encryption throws, so callers see one signal for all three cases.
     */
    private String getEncryptData(EncryptKey encryptKey, String val) {
        if (encryptKey != null && !TextUtils.isEmpty(val)) {
            try {
                return aesEncrypt(val, encryptKey.key, encryptKey.iv);
            } catch (Exception e) {
                Log.e(TAG, "Exception" + e.toString());
                return null;
            }
        }

        return null;
    }

}
