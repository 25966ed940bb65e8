/*
 * Extends SessionParam with everything needed to connect to one camera: device id, model, lookup
 * and relay endpoints, sharing mode and keys. The long constructor copies four base fields from an
 * existing SessionParam and decides relay mode from relaySrcId. getFlags then folds the key, AP,
 * model and relay state into a bit mask of connection flags. The static helpers choose a stream
 * channel name and map the share flag to a mode.
 */
package com.v3.clsdk.model;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.GlobalConfig;

@SuppressWarnings("unused")
public class TcpBufferParam extends SessionParam {
    private static final String TAG = "TcpBufferParam";

    /**
     * Values returned by getShareMode: isPrivateShare true maps to 1, false to 0.
     */
    private static final int CAMERA_MODE_SELF = 0;
    private static final int CAMERA_MODE_SHARED = 1;


    public String srcId;
    public int cameraModel;
    public String lookupServer;
    public String relayHost;
    public int relayPort;
    public boolean isPrivateShare;
    public String shareId;
    public String flowInfo;
    public boolean isMulti;
    public String arcConfigFilePath;
    public String iv2;
    public String key2;
    public String key3;
    public int channelNo;
    public boolean isRelayMode;   // 默认为false,走P2P先连, 若为true, 直接走中继.

    public TcpBufferParam() {
        super();
    }

    public TcpBufferParam(SessionParam p, String account, String password, String unifiedId, String token, String arcConfigFilePath,
                          String srcId, int cameraModel, String lookupServer, String relayHost, int relayPort,
                          boolean isPrivateShare, String shareId, String flowInfo, boolean isMulti, String iv2, String key2, String key3, String relaySrcId, int channelNo) {
        // Only androidSrcId, productKey, iniFilePath and certFilePath come from p, which must be
        // non-null. Account, password, unifiedId and token come from the separate arguments, and
        // roomId is left null.
        super(p.androidSrcId, p.productKey, p.iniFilePath, p.certFilePath);
        this.account = account;
        this.password = password;
        this.unifiedId = unifiedId;
        this.token = token;
        // A non-empty relaySrcId replaces srcId and switches isRelayMode on. With an empty or null
        // relaySrcId, the camera's own srcId is kept and relay mode is off.
        this.srcId = TextUtils.isEmpty(relaySrcId) ? srcId : relaySrcId;
        this.isRelayMode = !TextUtils.isEmpty(relaySrcId); //中继代码

        this.arcConfigFilePath = arcConfigFilePath;
        this.cameraModel = cameraModel;
        this.lookupServer = lookupServer;
        this.relayHost = relayHost;
        this.relayPort = relayPort;
        this.isPrivateShare = isPrivateShare;
        this.shareId = shareId;
        this.flowInfo = flowInfo;
        this.isMulti = isMulti;
        this.iv2 = iv2;
        this.key2 = key2;
        this.key3 = key3;
        this.channelNo = channelNo;
    }

    public int getFlags() {
        // The mask is built by ORs: a base of 0x6 when key3 is empty, 0x4 otherwise, plus 0x220.
        // For example, empty key3, empty iv2, a non-doorbell model, no relay and ALLOW_FULLRELAY
        // false give 0x6 | 0x220 | 0x1000 = 0x1226.
        int b = TextUtils.isEmpty(this.key3) ? 0x6 : 0x4;
        b |= 0x220;
        // 0x2220 overlaps the 0x220 already set, so the net change is 0x2000, e.g. 0x1226 becomes
        // 0x3226.
        if (!TextUtils.isEmpty(this.iv2)) {
            b |= 0x2220; // For APMode, add USE_IN_AP_MODE
            CLLog.d(TAG, "Device adds USE_IN_AP_MODE flag for P2P: " + this.srcId);
        }
        // Relay mode alone is enough for the 0x800 flag, so a relay connection gets it whatever
        // the camera model.
        if (this.cameraModel == CameraModel.MODEL_DOOR_BELL
                || this.cameraModel == CameraModel.MODEL_TK_DOOR_BELL
                || this.cameraModel == CameraModel.MODEL_TK_BATTERY_CAM
                || isRelayMode) {
            b |= 0x800; // PRE_CONNECT
            CLLog.d(TAG, "Doorbell device adds PRE_CONNECT flag for relay: " + this.srcId);
        }

        // This flag depends on GlobalConfig.ALLOW_FULLRELAY as read at each call, and is added
        // only while that is false.
        if (!GlobalConfig.ALLOW_FULLRELAY) {
            int FlagP2pEngine = 0x1000;
            b |= FlagP2pEngine;
            CLLog.d(TAG, "Product adds USE_NEW_P2P_ENGINE flag for P2P: " + this.srcId);
        }

        return b;
    }

    /**
     * Returns "qvga" only when the device lacks 720p and is a C20 or C21; every other case,
     * including a C12 without 720p, gets "720p".
     */
    public static String getStreamChannel(boolean notSupport720p, int cameraModel) {
        return needSwitchChannel(notSupport720p, cameraModel) ? "qvga" : "720p";
    }

    private static boolean needSwitchChannel(boolean notSupport720p, int cameraModel) {
        return notSupport720p &&
                (cameraModel == CameraModel.MODEL_C20 ||
                        cameraModel == CameraModel.MODEL_C21);
    }

    public int getShareMode() {
        return this.isPrivateShare ? CAMERA_MODE_SHARED : CAMERA_MODE_SELF;
    }

    /**
     * Prints only fields declared in this class; inherited fields such as account and token are
     * not included.
     */
    @Override public String toString() {
        return "TcpBufferParam{" +
                "srcId='" + srcId + '\'' +
                ", cameraModel=" + cameraModel +
                ", lookupServer='" + lookupServer + '\'' +
                ", relayHost='" + relayHost + '\'' +
                ", relayPort=" + relayPort +
                ", isPrivateShare=" + isPrivateShare +
                ", shareId='" + shareId + '\'' +
                ", flowInfo='" + flowInfo + '\'' +
                ", isMulti=" + isMulti +
                ", arcConfigFilePath='" + arcConfigFilePath + '\'' +
                ", iv2='" + iv2 + '\'' +
                ", key2='" + key2 + '\'' +
                ", key3='" + key3 + '\'' +
                ", channelNo=" + channelNo +
                ", isRelayMode=" + isRelayMode +
                '}';
    }
}
