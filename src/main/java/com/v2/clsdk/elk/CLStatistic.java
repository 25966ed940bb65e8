/*
 * Static entry point for analytics logging. init stores the context for global use and sets up
 * ProtoLogManager, whose brand string is built from the device model and SDK level. onEvent
 * forwards a log only when its contents are a DeviceAction.
 */
package com.v2.clsdk.elk;

import android.content.Context;
import android.os.Build;

import com.v2.clsdk.common.CLLog;

public class CLStatistic {
    private static final String TAG = "CLStatistic";
    /**
     * Null until init; CLGPManager.newEventMsg reads it to add the phone tid.
     */
    public static Context mContext;

    public static void init(Context context, String deviceNo, String clientId, int clientType, CLStatisticSender logManager) {
        mContext = context;
        // Brand is the model and the SDK level joined by a space, e.g. a model name followed by "
        // 30".
        ProtoLogManager.getInstance().init(context, deviceNo, clientId, Build.MODEL + " " + Build.VERSION.SDK_INT, clientType, logManager);
    }


    public static void onEvent(CLStatisticLog statisticLog) {
        if (statisticLog == null) {
            CLLog.e(TAG, "param log is null");
            return;
        }
        // Contents of any other type are dropped without a log message.
        if (statisticLog.getContents() instanceof RelayServerMessage.DeviceAction) {
            ProtoLogManager.getInstance().onEvent((RelayServerMessage.DeviceAction) statisticLog.getContents(), statisticLog.getReqId());
        }
    }

    public static CLStatisticLog getEventLog(Object cmd, CLStatisticType logType) {
        CLStatisticLog statisticLog = new CLStatisticLog();
        statisticLog.setLogType(logType);
        return statisticLog;
    }

    public static void unit() {
    }
}
