/*
 * Provisions an IoT device reached through its own hotspot. startIotApConfig records the caller's
 * handler, restarts a 60-second timer and reads the phone's gateway IP, which it uses as the
 * device address. It then runs the device calls on ThreadPool: read the device info, push the
 * Wi-Fi credentials, and post what 1 with the info or what 2 with an exception. Every outcome
 * cancels the shared timer first, so the timer and the worker never both report. If the timer
 * finishes first, it posts what 2 itself.
 */
package com.lorreno.opensdk.softap;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lorreno.common.log.Logger;
import com.lorreno.common.net.BusinessException;
import com.lorreno.common.net.LCBusinessHandler;
import com.lorreno.common.net.OpenApiManager;
import com.lorreno.common.net.ThreadPool;
import com.lorreno.opensdk.data.IotDeviceInfo;
import com.lorreno.opensdk.utils.NetWorkUtil;

public class IotSoftApHelper {
    private static IotSoftApHelper instance;
    /**
     * 60 * 1000 = 60000 ms; this is how long one configuration may run before the timeout message
     * is posted.
     */
    private static final int CONFIG_TIMEOUT_MS = 60 * 1000;

    public static IotSoftApHelper getInstance() {
        if (instance == null) {
            instance = new IotSoftApHelper();
        }
        return instance;
    }

    private IotSoftApHelper() {
    }

    private static final String LOG_TAG = "IotSoftApHelper";
    private Handler handler;
    /**
     * Ticks every 1000 ms, but onTick does nothing; only onFinish has an effect.
     */
    private CountDownTimer timeoutTimer = new CountDownTimer(CONFIG_TIMEOUT_MS, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.i(LOG_TAG, "CountDownTimer onFinish");
            // Cancels the timer, then posts what 2 to the handler stored by the most recent
            // startIotApConfig call.
            disconnect();
            if (handler != null) {
                Exception e = new Exception("config network timeout");
                handler.obtainMessage(2, e).sendToTarget();
            }
        }
    };

    public void startIotApConfig(Context context, String ssid, String pwd, final LCBusinessHandler
            handler) {
        Logger.i(LOG_TAG, "startIotApConfigWifi" + " mContext:" + context + ",ssid:" + ssid + "," +
                "pwd:***" + ",handle:" + handler);

        // A null context returns silently and sends no message, and no timer is started.
        if (context == null) {
            return;
        }
        // Overwritten on each call, so a timeout always reports to the latest caller's handler.
        this.handler = handler;
        // Cancel before start so a timer still running from an earlier call restarts with the full
        // 60 s.
        timeoutTimer.cancel();
        timeoutTimer.start();
        String gatewayIp = NetWorkUtil.getGatewayIp(context);
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    IotDeviceInfo iotDeviceInfo = OpenApiManager
                            .getIotDeviceInfoByHotsPort(gatewayIp);
                    if (iotDeviceInfo != null) {
                        // Credentials are pushed only after device info was read, and the success
                        // message follows this call.
                        OpenApiManager.setIotNetworkInfo(gatewayIp, ssid, pwd, "5");
                        // Cancelled before posting, so the timer cannot also post a timeout result
                        // for this run.
                        timeoutTimer.cancel();
                        handler.obtainMessage(1, iotDeviceInfo)
                                .sendToTarget();
                    } else {
                        timeoutTimer.cancel();
                        Exception e = new Exception("数据解析失败，请重试");
                        handler.obtainMessage(2, e).sendToTarget();
                    }
                } catch (BusinessException e) {
                    e.printStackTrace();
                    timeoutTimer.cancel();
                    handler.obtainMessage(2, e).sendToTarget();
                }
            }
        });
    }

    public void disconnect() {
        Logger.i(LOG_TAG, "disconnect");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }
}
