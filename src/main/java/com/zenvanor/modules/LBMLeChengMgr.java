/*
 * Keeps one shared instance that routes calls from the script side to per-device camera objects,
 * keyed by device id. initialize sets up the camera SDK once. prepare must then run for a device
 * id before the control, capture, playback-speed, reset and stop-download calls do anything,
 * because each of them answers false through the callback when the id is unknown. Downloads start
 * on the UI thread with a freshly registered SDK listener; progress and state are forwarded as
 * events tagged with the device id, and a finished file is handed to the album. Results go back by
 * callback id, except sync_encryptPassword, which returns an array directly.
 */
package com.zenvanor.modules;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.mslict;
import com.lorreno.opensdk.api.InitParams;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.device.LCOpenSDK_DeviceInit;
import com.lorreno.opensdk.listener.LCOpenSDK_DownloadListener;
import com.lorreno.opensdk.media.LCOpenSDK_Download;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.imou.EncryptUtils;
import com.zenvanor.modules.imou.LeCamera;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LBMLeChengMgr {

    static final String TAG = "LBMHttpConnection";
    /**
     * Created lazily by getInstance and never reset in this class, so the camera map and the SDK
     * flag last as long as the process.
     */
    private static LBMLeChengMgr s_instance = null;
    /**
     * Screen width in pixels, read once in the constructor; every camera created by prepare is
     * this wide, and a later rotation does not change it.
     */
    private int windowWidth;
    private Context context;
    private final int SEARCH_TIME_OUT = 60;
    /**
     * One camera per device id, filled only by prepare and never emptied here, so a second prepare
     * for the same id keeps the size chosen first.
     */
    private Map<String, LeCamera> cameras;
    /**
     * Set only after SDK setup returns without throwing, so a failed initialize can be retried and
     * a successful one is not repeated.
     */
    private boolean initedSDK = false;

    private LBMLeChengMgr() {
        context = MslIctApplication.getApplication();
        cameras = new HashMap<String, LeCamera>();
        final mslict instance = mslict.getMslIctInstance();
        Point p = new Point();
        instance.getWindowManager().getDefaultDisplay().getSize(p);
        windowWidth = p.x;

        final View contentView = instance.getContentView();
        // post defers setting the flag until the content view's message queue runs it, which
        // happens on the UI thread whatever thread built this object.
        contentView.post(() -> instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED));
    }

    public static LBMLeChengMgr getInstance() {
        if (s_instance == null) {
            s_instance = new LBMLeChengMgr();
        }
        return s_instance;
    }

    public void initialize(int callbackId, String appUrl, String appId) {
        // Once the SDK is set up, later calls skip straight to reporting true, even when they pass
        // a different appUrl or appId.
        if (!initedSDK) {
            try {
                InitParams params = new InitParams(context, appUrl.replace("https://", ""), appId);
                LCOpenSDK_Api.initOpenApi(params);
                LCOpenSDK_DeviceInit.getInstance();
                initedSDK = true;
            } catch (Throwable t) {
                Log.e(TAG, "initialize() exception:", t);
                ZenvaNor.ReturnCallerSuccess(callbackId, false);
                return;
            }
        }
        ZenvaNor.ReturnCallerSuccess(callbackId, true);
    }

    /* 初始化 */
    public void prepare(int luaCallbackId, String deviceId, double showWidth, double showHeight) {
        // The height keeps the requested aspect ratio at full screen width: with windowWidth 1080,
        // showWidth 375 and showHeight 211, the height is (int)(211*1080/375) = (int)607.68 = 607.
        if (!cameras.containsKey(deviceId)) {
            cameras.put(deviceId, new LeCamera(deviceId, windowWidth, (int) (showHeight * windowWidth / showWidth)));
        }
        ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
    }

    /* 实时视频控制 */
    public void videoControl(int luaCallbackId, String deviceId, boolean play, Map<String, Object> properties) {
        // An unknown device id answers false at once; otherwise the camera object answers the same
        // callback id itself, and the other camera methods below follow this pattern.
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).videoControl(luaCallbackId, play, properties);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 实时声音控制 */
    public void audioControl(int luaCallbackId, String deviceId, boolean play) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).audioControl(luaCallbackId, play);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 麦克风控制 */
    public void microphoneControl(int luaCallbackId, String deviceId, boolean speak, Map<String, Object> properties) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).microphoneControl(luaCallbackId, speak, properties);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 播放本地录像 */
    public void tfVideoControl(int luaCallbackId, String deviceId, boolean play, Map<String, Object> properties) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).playLocalVideo(luaCallbackId, play, properties);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 播放云录像 */
    public void cloudVideoControl(int luaCallbackId, String deviceId, boolean play, Map<String, Object> properties) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).cloudVideoControl(luaCallbackId, play, properties);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 播放本地录像声音 */
    public void tfAudioControl(int luaCallbackId, String deviceId, boolean play) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).playLocalAudio(luaCallbackId, play);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 播放本地录像或云录像速度控制 */
    public void setPlaySpeed(int luaCallbackId, String deviceId, double speed) {
        if (cameras.containsKey(deviceId)) {
            // The speed is truncated toward zero before it reaches the camera, so 1.5 plays at 1
            // and 0.5 becomes 0.
            cameras.get(deviceId).setPlaySpeed(luaCallbackId, (int) speed);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 下载回放录像 */
    public void downloadVideo(int luaCallbackId, String deviceId, Map<String, Object> properties) {
        // The device id only gates the call. The record to fetch comes entirely from properties,
        // whose own deviceId entry may differ from the routing id.
        if (cameras.containsKey(deviceId)) {
            // The caller gets true as soon as the task is queued on the UI thread, before the SDK
            // has started or refused the download.
            mslict.getMslIctInstance().runOnUiThread(() -> {
                // A new listener is registered on the static download class for each call before
                // the download is started at index 0, the same index stopDownload uses.
                LCOpenSDK_Download.setListener(new LCOpenSDK_DownloadListener() {
                    @Override
                    public void onDownloadReceiveData(int iReceiveSize, int iTotalSize) {
                        super.onDownloadReceiveData(iReceiveSize, iTotalSize);
                        ZenvaNor.OnEvent(deviceId, "DownLoadVideo", "onDownloadReceiveData", iReceiveSize, iTotalSize);
                    }

                    @Override
                    public void onDownloadState(int state, String code, int iMsg) {
                        super.onDownloadState(state, code, iMsg);
                        ZenvaNor.OnEvent(deviceId, "DownLoadVideo", "onDownloadState", state, code, iMsg);
                        // Either of these two iMsg/code pairs counts as completion here: the
                        // download at index 0 is stopped and the file at properties' path is added
                        // to the album.
                        if ((iMsg == 0 && code.equals("5")) || (iMsg == 5 && code.equals("2000"))) {
                            LCOpenSDK_Download.stopDownload(0);
                            LBMLeChengMgr.updatePhotoVideo((String) properties.get("path"));
                        }
                    }
                });
                final String deviceToken = (String) properties.get("token");
                final String playToken = (String) properties.get("playToken");
                final String recordDeviceId = (String) properties.get("deviceId");
                final String savePath = (String) properties.get("path");
                final String recordId = (String) properties.get("recordId");
                final String encryptKey = (String) properties.get("encryptKey");
                final String productId = (String) properties.get("productId");
                LCOpenSDK_Download.startDeviceDownload(0, deviceToken, playToken, recordDeviceId, savePath, recordId, encryptKey, 0, 1, 1.0F, productId, false);
            });
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 下载云视频 */
    public void downloadCloudVideo(int luaCallbackId, String deviceId, Map<String, Object> properties) {
        if (cameras.containsKey(deviceId)) {
            mslict.getMslIctInstance().runOnUiThread(() -> {
                LCOpenSDK_Download.setListener(new LCOpenSDK_DownloadListener() {
                    @Override
                    public void onDownloadReceiveData(int iReceiveSize, int iTotalSize) {
                        super.onDownloadReceiveData(iReceiveSize, iTotalSize);
                        ZenvaNor.OnEvent(deviceId, "DownLoadVideo", "onDownloadReceiveData", iReceiveSize, iTotalSize);
                    }

                    @Override
                    public void onDownloadState(int state, String code, int iMsg) {
                        super.onDownloadState(state, code, iMsg);
                        ZenvaNor.OnEvent(deviceId, "DownLoadVideo", "onDownloadState", state, code, iMsg);
                        // A cloud download is treated as complete only on iMsg 1 with code "2", a
                        // different pair from the device download above.
                        if (iMsg == 1 && code.equals("2")) {
                            LCOpenSDK_Download.stopDownload(0);
                            LBMLeChengMgr.updatePhotoVideo((String) properties.get("path"));
                        }
                    }
                });
                final String savePath = (String) properties.get("path");
                final String deviceToken = (String) properties.get("token");
                final String recordId = (String) properties.get("recordId");
                final String recordDeviceId = (String) properties.get("deviceId");
                final String encryptKey = (String) properties.get("encryptKey");
                final String productId = (String) properties.get("productId");
                LCOpenSDK_Download.startCloudDownload(0, savePath, deviceToken, recordId, recordDeviceId, "0", encryptKey, 1000, 5000, productId);
            });
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    private static void updatePhotoVideo(String path) {
        // A missing "path" entry skips the album step without error.
        if (path == null) return;
        mslict.addVideoToAlbum(path);
    }

    private static void delete(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    /* 密码加密 */
    public Object[] sync_encryptPassword(String pwd, String deviceId, String key) {
        // The argument order differs from this method's: key is passed before deviceId. The result
        // is {ok, value}, and ok is false for a null or empty string, so the caller can test the
        // first element alone.
        String encryptPwd = EncryptUtils.encryptPassword(pwd, key, deviceId);
        return new Object[]{!TextUtils.isEmpty(encryptPwd), encryptPwd};
    }

    /* 停止下载回放录像 */
    public void stopDownloadVideo(int luaCallbackId, String deviceId) {
        if (cameras.containsKey(deviceId)) {
            // Stops whatever runs at index 0; both device and cloud downloads start there. The
            // device id only gates the call.
            LCOpenSDK_Download.stopDownload(0);
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 播放本地录像重置速率 */
    public void resetLocalPlaySpeed(int luaCallbackId, String deviceId) {
        if (cameras.containsKey(deviceId)) {
            // The reset runs synchronously on the calling thread, and this method reports true
            // itself instead of leaving the answer to the camera.
            cameras.get(deviceId).resetLocalPlaySpeed();
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    public void addDeviceByBluetooth(int luaCallbackId, String deviceId, String productId, String wifiSsid, String wifiPwd) {
        // Passes the callback id straight to LBMUtilSys with no check that the device was
        // prepared.
        LBMUtilSys.getInstance().startLeCameraBluetooth(luaCallbackId, deviceId, productId, wifiSsid, wifiPwd);
    }

    /* 截屏 */
    public void capture(int luaCallbackId, String deviceId, boolean highSpeed) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).capture(luaCallbackId, highSpeed);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

    /* 截屏到SD卡或云存储 */
    public void captureSDOrCloud(int luaCallbackId, String deviceId, boolean highSpeed) {
        if (cameras.containsKey(deviceId)) {
            cameras.get(deviceId).captureSDOrCloud(luaCallbackId, highSpeed);
        } else {
            ZenvaNor.ReturnCallerSuccess(luaCallbackId, false);
        }
    }

}
