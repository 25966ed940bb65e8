/*
 * Exposes one process-wide facade over the native JDLink libraries. It groups Wi-Fi configuration
 * calls through JDConfig, BLE key exchange and framing through JDLinkBle, command and version
 * calls through JDLink, and SoftAP key, AES and CRC helpers through JDLinkSoftAp. The Wi-Fi calls
 * share a long handle: init creates it, and startWifiConfig, loop and release take it back. Apart
 * from the Wi-Fi group, every method catches what the native call throws and returns a fallback
 * (null, 0, an empty string or nothing), so callers must check results rather than expect
 * exceptions.
 */
package com.jd.smartcloudmobilesdk.adapter;

import com.jd.smart.jdlink.JDConfig;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.jdlink.JDLinkBle;
import com.jd.smart.jdlink.JDLinkSoftAp;
import com.jd.smart.jdlink.model.EccKeyInfo;

public class JDSmartConfig {

    public static final String TAG = "JDSmartConfig";
    static {
        System.loadLibrary("JDLinklib");
        String message = "loadLibrary --> JDLinklib: " + getInstance().version();
    }

    /**
     * Holder idiom: the JVM creates the single instance lazily and thread-safely the first time
     * getInstance touches this nested class.
     */
    public static class InstanceHolder {
        public static final JDSmartConfig instance = new JDSmartConfig();
    }

    public static JDSmartConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * wifi 配网
     */
    public String getVersion() {
        // The Wi-Fi methods catch nothing, so failures in JDConfig or its native code reach the
        // caller as exceptions.
        return JDConfig.getInstance().getVersionWrapper();
    }

    /**
     * wifi 配网
     */
    public long init(int channel, int configMode) {
        return JDConfig.getInstance().initWrapper(channel, configMode);
    }

    /**
     * wifi 配网
     */
    public void startWifiConfig(long instance, String ssid, int ssidLen, String pwd, int pwdLen, String authKey, int authKeyLen, byte[] extraData) {
        // Each string travels with an explicit length argument; nothing here derives or checks it,
        // so the caller must keep each length consistent with its string.
        JDConfig.getInstance().startWifiConfigWrapper(instance, ssid, ssidLen, pwd, pwdLen, authKey, authKeyLen, extraData);
    }

    /**
     * wifi 配网
     */
    public void loop(long instance) {
        JDConfig.getInstance().loopWrapper(instance);
    }

    /**
     * wifi 配网
     */
    public void release(long instance) {
        JDConfig.getInstance().releaseWrapper(instance);
    }

    /**
     * BLE Config
     */
    public void setLocalKey(String authKey) {
        JDLinkBle jdLinkBle = JDLinkBle.InstanceHolder.instance;
        // A failure is swallowed, so the caller gets no signal that the key was not set.
        try {
            jdLinkBle.setLocalKey(authKey);
        } catch (Throwable t) {

        }
    }

    /**
     * BLE Config
     */
    public byte[] getPublicKey() {
        JDLinkBle jdLinkBle = JDLinkBle.InstanceHolder.instance;
        try {
            return jdLinkBle.getPublicKey();
        } catch (Throwable t) {
        }
        // Reached only when the native call threw, so null means failure, not an empty key.
        return null;
    }

    /**
     * BLE Config
     */
    public int sharedSecret(byte[] devicePublicKey) {
        JDLinkBle jdLinkBle = JDLinkBle.InstanceHolder.instance;
        try {
            return jdLinkBle.sharedSecret(devicePublicKey);
        } catch (Throwable t) {
        }
        // 0 is also the fallback for a thrown call, so callers cannot tell it apart from a native
        // result of 0.
        return 0;
    }

    /**
     * BLE Config
     */
    public void initKey(String authKey, String randomKey) {
        JDLinkBle jdLinkBle = JDLinkBle.InstanceHolder.instance;
        try {
            jdLinkBle.initKey(authKey, randomKey);
        } catch (Throwable t) {
        }
    }

    /**
     * BLE Config
     */
    public byte[] encodeForJdJoylink2Ble(byte[] buf) {
        JDLinkBle jdLinkBle = JDLinkBle.InstanceHolder.instance;
        try {
            return jdLinkBle.encodeForJdJoylink2Ble(buf);
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * BLE Config
     */
    public byte[] decodeForJdJoylink2Ble(byte[] buf) {
        JDLinkBle jdLinkBle = JDLinkBle.InstanceHolder.instance;
        try {
            return jdLinkBle.decodeForJdJoylink2Ble(buf);
        } catch (Throwable t) {

        }
        return null;
    }

    public String cmdExec(String cmd) {
        JDLink jdLink = JDLink.InstanceHolder.instance;
        try {
            // Catches Error and Exception rather than Throwable; a failure yields an empty string,
            // the same fallback that version() uses.
            return jdLink.joylink2_cmd_exec(cmd);
        } catch (Error | Exception e) {

        }
        return "";
    }

    public String version() {
        JDLink jdLink = JDLink.InstanceHolder.instance;
        try {
            return jdLink.joylink2_get_version();
        } catch (Throwable t) {

        }
        return "";
    }

    /**
     * onestep config
     */
    public int oneStepConfig(byte[] buf) {
        // A null buffer is passed on with length 0 instead of throwing here: buf = null gives
        // joylink2_onestep_config(null, 0).
        int len = buf != null ? buf.length : 0;
        JDLink jdLink = JDLink.InstanceHolder.instance;
        try {
            return jdLink.joylink2_onestep_config(buf, len);
        } catch (Throwable t) {

        }
        return 0;
    }

    public void logSwitch(int loglevel) {
        JDLink jdLink = JDLink.InstanceHolder.instance;
        try {
            jdLink.joylink2_log_switch(loglevel);
        } catch (Throwable t) {

        }
    }

    public EccKeyInfo uEccMakeKey(EccKeyInfo keyInfo) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.uEccMakeKey(keyInfo);
        } catch (Throwable t) {

        }
        return null;
    }

    public byte[] secretKey(byte[] privateKey, byte[] publicKey) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.secretKey(privateKey, publicKey);
        } catch (Throwable t) {

        }
        return null;
    }

    public byte[] aesEncode(byte[] secretKey, byte[] data) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.aesEncode(secretKey, data);
        } catch (Throwable t) {

        }
        return null;
    }

    public byte[] aesDecode(byte[] secretKey, byte[] data) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.aesDecode(secretKey, data);
        } catch (Throwable t) {

        }
        return null;
    }

    public byte[] random32() {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.random32();
        } catch (Throwable t) {

        }
        return null;
    }

    public byte[] sessionKey(byte[] first, byte[] second) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.sessionKey(first, second);
        } catch (Throwable t) {

        }
        return null;
    }

    public short packCRC(byte[] frameStream, int length) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            // length comes from the caller, so the CRC may cover only a prefix of frameStream; a
            // failure returns 0, which a 16-bit CRC can also genuinely be.
            return jdLinkSoftAp.packCRC(frameStream, length);
        } catch (Throwable t) {

        }
        return 0;
    }

    public byte[] packCRCZoomIN(byte[] buf) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.packCRCZoomIN(buf);
        } catch (Throwable t) {

        }
        return null;
    }

    public byte[] packCRCZoomOUT(byte[] buf) {
        JDLinkSoftAp jdLinkSoftAp = JDLinkSoftAp.InstanceHolder.instance;
        try {
            return jdLinkSoftAp.packCRCZoomOUT(buf);
        } catch (Throwable t) {

        }
        return null;
    }
}
