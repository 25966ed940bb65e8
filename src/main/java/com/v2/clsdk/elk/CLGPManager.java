/*
 * Builds event messages and reports events as analytics logs. newEventMsg picks a message class
 * from an event id and stamps it with this manager's actionId, the current time and, when
 * CLStatistic has a context, the phone's tid. onEvent turns any payload into JSON, stores it as a
 * key/value property of an APP_OPEN DeviceAction and hands it to CLStatistic, which forwards it to
 * ProtoLogManager.
 */
package com.v2.clsdk.elk;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ClSDKUtils;
import com.v2.clsdk.model.CLGPAPIReqMessage;
import com.v2.clsdk.model.CLGPAVFluencyMessage;
import com.v2.clsdk.model.CLGPBaseMessage;
import com.v2.clsdk.model.CLGPNetworkMessage;
import com.v2.clsdk.model.CLGPPTZMessage;
import com.v2.clsdk.model.CLGPSessionCmdMessage;

public class CLGPManager {
    private static final String TAG = "CLGPManager";
    /**
     * Event ids serve both as the property key in onEvent and as the selectors in newEventMsg's
     * switch.
     */
    public static final String EVENT_CMD_MESSAGE                        = "71000";           //通用命令下发请求
    public static final String EVENT_NETWORK_MESSAGE                    = "71001";           //全程日志

    public static final String EVENT_ID_API_REQUEST                     = "70010";
    public static final String EVENT_ID_AV_FLUENCY                      = "70004";          //音视频质量上报
    public static final String EVENT_ID_PTZ                             = "70025";          //PTZ

    /**
     * Created on the first getInstance call.
     */
    private static CLGPManager INSTANCE;
    /**
     * Fixed when this manager is created, from the millisecond clock; every message from
     * newEventMsg carries it, so they all share one action id.
     */
    private String actionId = String.valueOf(System.currentTimeMillis());

    public static CLGPManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CLGPManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CLGPManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Skipped without logging when eventId is empty or contents is null; an empty requestId makes
     * ProtoLogManager generate one.
     */
    public <T> void onEvent(String eventId, T contents, String requestId) {
        if (!TextUtils.isEmpty(eventId) && contents != null) {
            String json = Utils.toJson(contents);
            CLLog.vv(TAG, String.format("on event, key = [%s], value=[%s]",
                    eventId, json));
            RelayServerMessage.MapFieldEntry property = RelayServerMessage.MapFieldEntry.newBuilder()
                    .setKey(eventId)
                    .setValue(json).build();
            RelayServerMessage.DeviceAction deviceAction = RelayServerMessage.DeviceAction.newBuilder()
                    .setActiontype(RelayServerMessage.DeviceAction.ACTIONTYPE.APP_OPEN)
                    .addProperties(property).build();
            // getEventLog only records the PROTOBUF log type; the action type travels inside
            // deviceAction itself.
            CLStatisticLog<RelayServerMessage.DeviceAction> statisticLog = CLStatistic.getEventLog(RelayServerMessage.DeviceAction.ACTIONTYPE.APP_OPEN, CLStatisticType.PROTOBUF);
            statisticLog.setReqId(requestId);
            statisticLog.setContents(deviceAction);
            CLStatistic.onEvent(statisticLog);
        }
    }

    /**
     * eventId must be one of the five constants: any other value leaves eventMsg null, so
     * setActionId throws NullPointerException, and a null eventId throws in the String switch.
     */
    public CLGPBaseMessage newEventMsg(String eventId) {
        CLGPBaseMessage eventMsg = null;
        switch (eventId) {
            case EVENT_ID_API_REQUEST:
                eventMsg = new CLGPAPIReqMessage();
                break;
            case EVENT_ID_AV_FLUENCY:
                eventMsg = new CLGPAVFluencyMessage();
                break;
            case EVENT_ID_PTZ:
                eventMsg = new CLGPPTZMessage();
                break;
            case EVENT_CMD_MESSAGE:
                eventMsg = new CLGPSessionCmdMessage();
                break;
            case EVENT_NETWORK_MESSAGE:
                eventMsg = new CLGPNetworkMessage();
                break;
        }
        eventMsg.setActionId(actionId);
        eventMsg.setClackTime(System.currentTimeMillis());
        // The tid is set only after CLStatistic.init has stored a context; before that, messages
        // go out without it.
        if(CLStatistic.mContext != null){
            eventMsg.setPhoneType(ClSDKUtils.getTid(CLStatistic.mContext));
        }
        // End time starts equal to the creation time, so the duration reads zero until a caller
        // sets a later end.
        eventMsg.setEndTime(eventMsg.getClackTime());
        return eventMsg;
    }
    public String getActionId() {
        return actionId;
    }
}
