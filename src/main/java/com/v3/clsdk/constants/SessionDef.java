/*
 * Collects session constants and small helpers: peer id prefixes and a camera id pattern, stream
 * names, bit flags for stream features, face registration step codes, and builders for the live
 * view URLs handed to players. It also holds the channel mode enum, whose ordinals
 * CLXSessionConsole uses as channel codes, and two callback interfaces for logon server details
 * and stream retries. The helpers are static and keep no state of their own; formatOldP2PUrl is
 * the only one that reads other singletons.
 */
package com.v3.clsdk.constants;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ClSDKUtils;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.model.LogonIPAndPort;
import com.v3.clsdk.model.LogonPrivsInfo;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.session.LogonSessionProxy;

public class SessionDef {
    private final static String TAG = "SessionDef";

    /**
     * 用户Class_KeyS_ = 特征码,Key
     */
    public static final String PrefixP2PCamera = "xxxxS_";
    /**
     * 网络模式：网络摄像机
     */
    public static final String PATTERN_CAMERA_P2P = "\\w{4}+S_.*";

    /**
     * 局域网模式：LANODY用户ID
     */
    public static final String PrefixLANCamera = "CAMLS_";

    /**
     * 局域网模式：LANODY用户ID
     */
    public static final String PrefixLANAndroid = "ANDLC_";

    public static final String CHANNELNAME_QVGA = "qvga";

    /**
     * Full relay and P2P use the same stream name; formatOldP2PUrl embeds CHANNELNAME_P2P.
     */
    public static final String CHANNELNAME_FULLRELAY = "720p";

    public static final String CHANNELNAME_P2P = "720p";

    public static final int RESOUCE_ID_LEN = 18;

    /// 设备流属性
    /// 支持中继传输
    public static final int Session_Feature_Relay = 0x00000001; // 1
    /// 支持旧P2P加密方式
    public static final int Session_Feature_OldP2P = 0x00000002; // 2
    /// 支持新P2P加密方式
    public static final int Session_Feature_NewP2P = 0x00000004; // 4
    /// 支持AP模式
    public static final int Session_Feature_Ap = 0x00000008; // 8

    /// 支持设备令牌验证
    public static final int SUPPORT_INSTANCE_VALIDATE = 0x00000004; // 4
    /// 支持中心查询
    public static final int SUPPORT_LOOKUP_SERVER = 0x00000002; // 2
    /// 当作报文通道来用
    public static final int USE_AS_MESSAGE_WRAPPER = 0x00000080; // 128
    /// 支持直播控制
    public static final int SUPPORT_LIVE_CONTROL = 0x00000200; // 512
    /// 支持直播预连接
    public static final int SUPPORT_PRE_CONNECT = 0x00000800; // 2048
    /// 支持新P2P引擎
    public static final int USE_NEW_P2P_ENGINE = 0x00001000; // 4096
    /// 支持AP模式
    public static final int USE_IN_AP_MODE = 0x00002000; //8192
    /// 支持视频通话
    public static final int USE_IN_VIDEO_CALL = 0x00004000; //16384

    /**
     * 查询日志、视频安全传输使用此特征码, 使用TCP通道传输
     */
    public static final int ESD_INIT_WITH_CAFILE = 0x00000040;
    /**
     * 应答设备时使用, 传递设备的端口信息给流，以生成共享路由
     */
    public static final int USE_PORT_FROM_ESD = 0x00000020;

    /**
     * 人脸采集输入
     */
    public static final int FaceRegistrationStep_Start = 9;
    /**
     * Face registration steps use consecutive codes from 9 (start) to 13 (save video).
     */
    public static final int FaceRegistrationStep_Stop = 10;
    public static final int FaceRegistrationStep_Cancel = 11;
    public static final int FaceRegistrationStep_Prepare = 12;
    public static final int FaceRegistration_SaveVideo = 13;


    /**
     * 获取当前SRCID
     *
     * @param context 上下文
     * @return 返回当前SRCID
     */
    public static String getSelfSrcId(Context context) {
        // The device's own source id is the tid from ClSDKUtils.
        return ClSDKUtils.getTid(context);
    }

    /**
     * 获取中继视频Url格式
     *
     * @param hRelayLocal 本地中继句柄
     * @return URL
     */
    public static String formatPlayLiveUrl(long hRelayLocal) {
        // The local relay handle goes into the URL as a decimal number after tcphandle=.
        return "tcpliveview://tcphandle=" + hRelayLocal;
    }

    /**
     * 获取旧版P2P视频连接Url格式
     *
     * @param cameraSrcId 摄像头id
     * @return URL
     */
    public static String formatOldP2PUrl(String cameraSrcId) {
        long handle = LogonSessionProxy.getInstance().getHandle();
        // The online check is only logged and does not change the URL.
        CLLog.d(TAG, String.format("[%s] is logon online: [%s]", cameraSrcId, CLMessageManager.getInstance().isCameraOnline(cameraSrcId)));
        // The URL carries the camera's full peer id from the message manager, the logon session
        // handle and the 720p stream name, joined by ampersands.
        return String.format("rtpliveview://%s&%s&param=streamname=%s", CLMessageManager.getInstance().getFullPeerId(cameraSrcId), handle, CHANNELNAME_P2P);
    }

    /**
     * 获取新版P2P视频连接Url格式
     *
     * @param handle 句柄
     * @return URL
     */
    public static String formatNewP2PUrl(long handle) {
        // Same shape as the relay URL but with the rtpliveview scheme.
        return "rtpliveview://tcphandle=" + handle;
    }


    /**
     * 判断是否为摄像头Id
     *
     * @param srcId 摄像头id
     * @return true：是摄像头，false：不是摄像头
     */
    public static boolean isCameraSrcId(String srcId) {
        // Null or empty ids return false without running the pattern.
        if (!TextUtils.isEmpty(srcId)) {
            return srcId.matches(PATTERN_CAMERA_P2P);
        }
        return false;
    }

    /**
     * CLXSessionConsole stores and returns these values by ordinal, so reordering the constants
     * changes the channel codes it produces.
     */
    public enum EuChannelMode {
        /**
         * 中继模式
         */
        CHANNELMODE_RELAY,
        /**
         * P2P动态模式
         */
        CHANNELMODE_P2P_DYNAMIC,
        /**
         * P2P直接模式
         */
        CHANNELMODE_P2P_DIRECT,
        /**
         * P2P回源模式
         */
        CHANNELMODE_P2P_RETURN,
    }


    public interface IGetLogonServerInfo {
        public LogonIPAndPort getLogonServerInfo();

        public LogonPrivsInfo getLogonPrivsInfo();

        String getRelayIpPort(String point, String uid, int nSecurityLevel, String acctoken, String username);

        int getP2PChannel();
    }


    public interface IStreamRetryCallback {
        void onRetry(CLStreamSession session, long startTime);

        boolean switchChannel();

        boolean isPlaySDCard();

        boolean isMultiChannel();

        long getStartTime();
    }
}
