/*
 * Replays a window by asking the server for a fresh stream address. The task fetches device
 * status, aborting silently on getBreakPoint. It builds a path from the play type, channel, stream
 * type, time range or record path, with suffixes chosen by the device's encryption and ability
 * strings. It resolves that path through getPlayAddress, picks the PlayerParam constructor that
 * matches the protocol abilities, and plays. The video parameters are cleared afterwards.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class RePlayLorrenoTask extends RunnableRest {

    private final static String TAG = "RePlayLorrenoRunnable";
    private WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public RePlayLorrenoTask(LCOpenSDK_PlayWindow window) {
        windowRef = new WeakReference<>(window);
    }

    @Override
    public void run(long interval) {
        // A collected window ends the task at once, before any network work.
        final LCOpenSDK_PlayWindow window = windowRef.get();
        if (window == null) {
            return;
        }
        //获取设备信息
        Device deviceStatus = getDeviceStatus(window.getVideoParameter().getToken(),
                window.getVideoParameter().getDeviceId(), "");
        // Stops here without reporting if a break is signalled while the status call was blocking.
        if (getBreakPoint(interval)) {
            return;
        }
        Logger.e(TAG, "RePlayEasy4ipRunnable mErrorCode:"+mErrorCode);
        // Any code other than "0" goes to the window listener with the window index, and the task
        // ends.
        if (!mErrorCode.equals("0")) {
            window.getWindowListener().onPlayerResult(window.getIndex(), mErrorCode, 99);
            return;
        }
        Logger.e(TAG, "RePlayEasy4ipRunnable getPlayType:"+window.getVideoParameter().getPlayType());
        // Live example: channel 0, stream type 1, an encrypted device with abilities RTSV2 and
        // TCM. The path becomes "/real/0/1/encrypt/RTSV1/TCM".
        String realType = "/real/";
        String durationType = "/playback" + "/";
        String address = "";
        if (window.getVideoParameter().getPlayType() == 1) {
            //实时视频
            address += realType;
            address += window.getVideoParameter().getChannelId();
            address += "/";
            address += window.getVideoParameter().getStreamType();
            if (deviceStatus.isEncrypt()) {
                address += "/encrypt";
            }
            // RTSV1 and RTSV2 both add the same "/RTSV1" segment.
            if (deviceStatus.getAbility().contains("RTSV1") || deviceStatus.getAbility().contains("RTSV2")) {
                address += "/RTSV1";
            }
            if (deviceStatus.getAbility().contains("TCM")) {
                address += "/TCM";
            }
        } else if (window.getVideoParameter().getPlayType() == 3) {
            //回放拼接
            address += durationType;
            address += window.getVideoParameter().getChannelId();
            address += "/";
            // Times are integer-divided by 1000. Start 90000 and end 150000 on channel 2 give
            // "/playback/2/90-150".
            String start = String.valueOf(window.getVideoParameter().getStartTime() / 1000);
            String end = String.valueOf(window.getVideoParameter().getEndTime() / 1000);
            String time = start + "-" + end;
            address += time;
            if (deviceStatus.isEncrypt()) {
                address += "/encrypt";
            }
            // PBSV1 and PBSV2 both append "/PBSV1", just as the live branch does for RTSV.
            if (deviceStatus.getAbility().contains("PBSV1") || deviceStatus.getAbility().contains("PBSV2")) {
                address += "/PBSV1";
            }
            if (deviceStatus.getAbility().contains("TCM")) {
                address += "/TCM";
            }
        } else {
            //其他播放类型
            address += durationType;
            address += window.getVideoParameter().getRecordPath();
            if (deviceStatus.isEncrypt()) {
                address += "/encrypt";
            }
            if (deviceStatus.getAbility().contains("PBSV1") || deviceStatus.getAbility().contains("PBSV2")) {
                address += "/PBSV1";
            }
            if (deviceStatus.getAbility().contains("TCM")) {
                address += "/TCM";
            }
        }
        //获取播放地址
        String rtspAddress = getPlayAddress(deviceStatus,
                address, window.getVideoParameter().getToken(),
                window.getVideoParameter().getDeviceId(), false, "first",
                -1, deviceStatus.getProductId());
        // A second break check after the address lookup, which also blocks.
        if (getBreakPoint(interval)) {
            return;
        }
        Logger.e(TAG, "RePlayEasy4ipRunnable rtspAddress:"+rtspAddress);
        // A null address is reported to the listener with the current mErrorCode.
        if (rtspAddress != null) {
            // The encrypt flag becomes 1 for an encrypted device. TCM then overrides it to 3, so
            // an encrypted TCM device gives 3, and so does an unencrypted one.
            int encrypt = 0;
            if (deviceStatus.isEncrypt()) {
                //如果能力级是加密 就加密
                encrypt = 1;
            }
            if (deviceStatus.getAbility().contains("TCM")) {
                encrypt = 3;
            }
            PlayerParam playerParam;
            // Any of the four protocol abilities selects the long constructor. In both
            // constructors the first argument is true for every play type except 1 (live).
            if (deviceStatus.getAbility().contains("PBSV1")
                    || deviceStatus.getAbility().contains("RTSV1")
                    || deviceStatus.getAbility().contains("PBSV2")
                    || deviceStatus.getAbility().contains("RTSV2")) {
                //RTSV1、PBSV1、RTSV2或PBSV2协议
                playerParam = new PlayerParam(
                        window.getVideoParameter().getPlayType() != 1,
                        rtspAddress,
                        "",
                        "",
                        encrypt,
                        window.getVideoParameter().getDeviceId(),
                        0.0,
                        window.getVideoParameter().getDeviceId(),
                        "",
                        0,
                        "",
                        false);
            } else {
                playerParam = new PlayerParam(
                        window.getVideoParameter().getPlayType() != 1,
                        rtspAddress,
                        encrypt,
                        window.getVideoParameter().getDeviceId(),
                        0.0);
            }
            playerParam.setContext(window.getCustomContext());
            // play receives the JSON form of the parameters. Its return value is not examined
            // here.
            window.getPlayWindow().play(playerParam.toJsonString());
        } else {
            //播放失败
            window.getWindowListener().onPlayerResult(window.getIndex(), mErrorCode, 99);
        }
        // Reached after both the play branch and the null-address branch. The early returns above
        // leave the parameters in place.
        window.setVideoParameter(null);
    }
}
