/*
 * Converts one camera-category JSON message into a typed payload and delivers it to
 * CLMessageManager on the main thread. start() reads the numeric codes from "msgContent" on the
 * caller's thread and wraps the text in one of four model classes. It then posts processMessage to
 * the static main-looper Handler. processMessage examines that object again, may replace it with a
 * more specific model, and picks the MessageType to send with it.
 */
package com.v2.clsdk.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.model.BatteryStatus;
import com.v2.clsdk.model.CustomizedMessageInfo;
import com.v2.clsdk.model.MechanicalShutterInfo;
import com.v2.clsdk.model.Net4GStatus;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.model.CameraMessageInfo;
import com.v3.clsdk.model.DownloadProgressInfo;
import com.v3.clsdk.model.XmppPtzResponse;
import com.v3.clsdk.model.XmppSettingsRequest;
import com.v3.clsdk.model.XmppSettingsResponse;
import com.v3.clsdk.model.XmppUpdateResponse;
import com.v3.clsdk.protocol.OnCameraMessageListener;

import org.json.JSONObject;

public class ProcessXmppMessageTask {

    private static final String TAG = "PROCESSXMPPMESSAGETASK";
    private String fullPeerId;
    private String message;
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public ProcessXmppMessageTask(String fullPeerId, String message) {
        this.fullPeerId = fullPeerId;
        this.message = message;
    }

    public void start() {
        try {
            JSONObject messageJsonObject = new JSONObject(message);
            // optJSONObject returns null when "msgContent" is missing, so the chained optInt
            // throws and the catch logs it without posting anything. Missing codes inside
            // msgContent read as 0.
            int responseReuest = messageJsonObject.optJSONObject("msgContent").optInt("responseRequest");
            int requestReuest = messageJsonObject.optJSONObject("msgContent").optInt("request");
            int requestSubReuest = messageJsonObject.optJSONObject("msgContent").optInt("subRequest");
            CLLog.d(TAG, "responseReuest: " + responseReuest);

            final Object data;
            // Response code 4097 is tested first, so it wins over any request code. Every branch
            // keeps the last 18 characters of fullPeerId as the source id: a 25-character id keeps
            // characters 7 to 24. An id shorter than 18 characters throws and ends in the catch.
            if (responseReuest == 4097) {
                final String srcId = fullPeerId.substring(fullPeerId.length() - 18);
                data = new XmppUpdateResponse(srcId, message);
            } else if (requestReuest == 4098
                    || requestReuest == 1816
                    || requestReuest == 1820
                    || requestReuest == 1813
                    || requestReuest == 1830
                    || requestReuest == -268435455
                    || (requestReuest == 1793 && requestSubReuest == 69) // 电池相机机械快门调整
                    || requestReuest == 1827
                    || requestReuest == 4100
                    // 4G模块信号格数请求
                    || requestReuest == 4099) {
                // Listed request codes that processMessage does not single out again, such as 4098
                // or 1816, end up as a CameraMessage with this request object as the payload.
                final String srcId = fullPeerId.substring(fullPeerId.length() - 18);
                data = new XmppSettingsRequest(srcId, message);
            } else {
                JSONObject messageJsonObjectSubReuest = new JSONObject(message);
                int responseSubReuest = messageJsonObjectSubReuest.optJSONObject("msgContent").optInt("responseSubRequest");

                final String srcId = fullPeerId.substring(fullPeerId.length() - 18);
                // processMessage has no branch for XmppPtzResponse, so it reaches the final else
                // and is delivered with the Setting type.
                if (responseSubReuest == 81)
                    data = new XmppPtzResponse(srcId, message);
                else
                    data = new XmppSettingsResponse(srcId, message);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    processMessage(data);
                }
            });
        } catch (Exception e) {
            CLLog.info(TAG, e, "start() e2");
        }
    }

    /**
     * data starts as the object built in start(). Each branch either keeps it or swaps in a
     * narrower model, and sets the matching MessageType. For example, request 4099 with subRequest
     * 106 becomes an XmppSettingsRequest in start() and a BatteryStatusNotify BatteryStatus here.
     */
    private void processMessage(Object data) {
        String srcId;
        OnCameraMessageListener.MessageType type;

        if (XmppSettingsResponse.class.isInstance(data)) {
            XmppSettingsResponse response = (XmppSettingsResponse) data;
            int responseRequest = response.getResponseRequest();
            int sequence = response.getSequence();
            if (responseRequest == 8193 && sequence == 0) {
                srcId = response.getSrcId();
                data = new CustomizedMessageInfo(srcId, response.getMessage());
                type = OnCameraMessageListener.MessageType.Customized;
            } else {
                type = OnCameraMessageListener.MessageType.Setting;
            }
        } else if (XmppSettingsRequest.class.isInstance(data)) {
            XmppSettingsRequest request = (XmppSettingsRequest) data;
            if (request.getRequest() == 1813) {
                srcId = request.getSrcId();
                data = new CameraMessageInfo(srcId, request.getRequest(), request.getParamValue());
                type = OnCameraMessageListener.MessageType.CameraMessage;
            }
            // 电池相机机械快门调整
            else if (request.getRequest() == 1793
                    && request.getSubrequest() == 69) {

                // The parameter's text must parse as an integer; 1 means open and any other number
                // means closed. A parse failure throws inside the posted Runnable, which start()'s
                // catch does not cover.
                boolean isOpen = Integer.parseInt(String.valueOf(request.getParamValue())) == 1;
                data = new MechanicalShutterInfo(request.getSrcId(), isOpen);
                type = OnCameraMessageListener.MessageType.MechanicalShutter;
            } else if (request.getRequest() == 4099
                    && request.getSubrequest() == 106) {
                data = new BatteryStatus(request.getSrcId(), String.valueOf(request.getParamValue()));
                type = OnCameraMessageListener.MessageType.BatteryStatusNotify;
            } else if (request.getRequest() == 4099
                    && request.getSubrequest() == 131) {
                // 4G模块信号格数
                data = new Net4GStatus(request.getSrcId(), String.valueOf(request.getParamValue()));
                type = OnCameraMessageListener.MessageType.Net4GStatusNotify;
            } else {
                type = OnCameraMessageListener.MessageType.CameraMessage;
            }
        } else if (XmppUpdateResponse.class.isInstance(data)) {
            XmppUpdateResponse response = (XmppUpdateResponse) data;
            // A response of 0 turns the download counters into DownloadProgressInfo. Any other
            // value keeps the update response as the UpdatingCamera payload.
            if (response.getResponse() == 0) {
                data = DownloadProgressInfo.parse(response.getSrcId(),
                        response.getDownloadSize(),
                        response.getDownloadTotalSize(),
                        response.getChannelNo());
                type = OnCameraMessageListener.MessageType.DownloadProgress;
            } else {
                type = OnCameraMessageListener.MessageType.UpdatingCamera;
            }
        } else {
            type = OnCameraMessageListener.MessageType.Setting;
        }

        CLMessageManager.getInstance().notifyCameraMessage(type, data, null);
    }
}
