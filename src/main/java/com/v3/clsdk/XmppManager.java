package com.v3.clsdk;

import com.v3.clsdk.model.CLXDeviceWifiInfo;
import com.v3.clsdk.model.PtzPositionInfo;
import com.v3.clsdk.model.XmppSettingsRequest;
import com.v3.clsdk.protocol.IXmppRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Xmpp manager.
 */
public class XmppManager {
    /**
     * Sets ptz position.
     *
     * @param peer        the peer
     * @param type        the type
     * @param presetPoint the preset point
     * @param dim         the dim
     * @param channelNo   the number
     * @return the xmpp settings request
     */
    public static XmppSettingsRequest setPtzPosition(String peer, CLXPTZType type, int presetPoint, int[] dim, int channelNo){
        // Only the listed types build a request, so any other type returns null.
        XmppSettingsRequest xSetReq=null;
        switch (type){
            case CLXPTZTypeDoOnce:
                // presetPoint fills the helper's value slot and channelNo its channelNo slot, so the
                // value sent is presetPoint.
                xSetReq=doPtzOnce(peer,presetPoint,channelNo);
                break;
            case CLXPTZTypeSetPosition:
                // dim is read only for this type, and it then needs at least two entries, x first
                // and y second.
                xSetReq=setPtzPosition(peer,dim[0],dim[1],channelNo);
                break;
            case CLXPTZTypeResetPosition:
                xSetReq=resetptzPosition(peer,channelNo);
                break;
            case CLXPTZTypeDoContinuos:
                xSetReq=doPtzContinuos(peer,presetPoint,channelNo);
                break;
            case CLXPTZTypeStopContinuos:
                xSetReq=stopPtzContinuos(peer,channelNo);
                break;
        }
        return xSetReq;
    }

    /**
     * Format sd card.
     *
     * @param peer        the peer
     * @param channelChip the channelChip
     * @return the xmpp settings request
     */

    public static XmppSettingsRequest formatSDCard(String peer, int channelChip){
        // There is no setTimeout call here, so the request keeps the timeout the constructor gives
        // it. The Wi-Fi list, 4G and LED requests do the same.
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 87, channelChip);
        return xSetReq;
    }

    /**
     * Gets camera wi fi list.
     *
     * @param peer        the peer
     * @param channelType the channel type
     * @return the camera wi fi list
     */
    public static IXmppRequest getCameraWiFiList(String peer, int channelType){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1792, 16, channelType);
        return xSetReq;
    }

    /**
     * Gets 4 g flow bytes cur month.
     *
     * @param peer the peer
     * @return the 4 g flow bytes cur month
     */
    public static IXmppRequest get4GFlowBytesCurMonth(String peer){
        XmppSettingsRequest srreq=new XmppSettingsRequest(1792,
                162);
        return srreq;
    }


    /**
     * Gets 4 g signal strength.
     *
     * @param peer the peer
     * @return the 4 g signal strength
     */
    public static IXmppRequest get4GSignalStrength(String peer){
        XmppSettingsRequest srreq=new XmppSettingsRequest(1792, 131);
        return srreq;
    }

    /**
     * Sets camera wi fi info.
     *
     * @param peer        the peer
     * @param wiFiInfo    the wi fi info
     * @param channelType the channel type
     * @return the camera wi fi info
     */
    public static XmppSettingsRequest setCameraWiFiInfo(String peer, CLXDeviceWifiInfo wiFiInfo, int channelType){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 17,
                wiFiInfo, channelType);
        // A timeout of 0 is shared with the PTZ moves, alarm and call requests. Most other
        // requests here use 30 * 1000.
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    /**
     * Gets ptz position.
     *
     * @param peer        the peer
     * @param channelChip the channelChip
     * @return the ptz position
     */
    public static XmppSettingsRequest getPtzPosition(String peer, int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1792, 81,
                channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }

    private static XmppSettingsRequest doPtzOnce(String peer, int value, int channelNo){
        // Typed as Object so the constructor overload is chosen by an Object value parameter.
        // Passing a plain int could bind a different overload.
        Object object=value;
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 5,
                object,channelNo);
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    private static XmppSettingsRequest doPtzContinuos(String peer, int value, int channelNo){
        Object object=value;
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 82,
                object, channelNo);
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    private static XmppSettingsRequest stopPtzContinuos(String peer, int channelNo){
        // This is the same 1793/82 request as doPtzContinuos with the value fixed at 0. Only that
        // value separates a stop from a continuous move.
        Object object=0;
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 82,
                object, channelNo);
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    private static XmppSettingsRequest resetptzPosition(String peer, int channelNo){
        // This is the same 1793/5 request as doPtzOnce with the value fixed at 0.
        Object object=0;
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 5,
                object, channelNo);
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    private static XmppSettingsRequest setPtzPosition(String peer, int x, int y, int channelNo){
        // x and y go out as two separate ints ahead of the trailing argument. The other PTZ
        // requests send a single value instead.
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 81,
                x, y, channelNo);
        xSetReq.setTimeout(0);
        return xSetReq;
    }

    /**
     * Gets doorbell power status.
     *
     * @param peer        the peer
     * @param channelChip the channelChip
     * @return the doorbell power status
     */
    public static XmppSettingsRequest getDoorbellPowerStatus(String peer, int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1792, 106,
                channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }

    /**
     * Bind gateway.
     *
     * @param peer            the peer
     * @param gatewayDeviceId the gatewayDeviceId
     * @param channelChip     the channelChip
     * @return the xmpp settings request
     */
    public static XmppSettingsRequest bindGateway(String peer,String gatewayDeviceId,int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793,
                128, gatewayDeviceId, channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }


    /**
     * Gets device call.
     *
     * @param isOn        the is on
     * @param channelChip the channelChip
     * @return the device call
     */
    public static XmppSettingsRequest getDeviceCall(boolean isOn, int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 160,
                isOn ? 1:0, channelChip);
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    /**
     * Gets device ptz auto cruise.
     *
     * @param isOn        the is on
     * @param channelChip the channelChip
     * @return the device ptz auto cruise
     */
    public static XmppSettingsRequest getDevicePTZAutoCruise(boolean isOn, int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 161,
                isOn ? 1:0, channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }


    /**
     * Gets device ptz auto cruise pos.
     *
     * @param infos       the infos
     * @param channelChip the channelChip
     * @return the device ptz auto cruise pos
     */
    public static XmppSettingsRequest getDevicePTZAutoCruisePos(List<PtzPositionInfo> infos, int channelChip){
        // This overload takes no request codes, only the position list and the channel.
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(infos, channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }


    /**
     * Gets device live count.
     *
     * @param channelChip the channelChip
     * @return the device live count
     */
    public static XmppSettingsRequest getDeviceLiveCount(int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 152,
                channelChip);
        xSetReq.setTimeout(30 * 1000);
        // This is the only request here whose channel type is set after construction; it is fixed
        // at 1.
        xSetReq.setChannelType(1);
        return xSetReq;
    }


    /**
     * Gets wifi strength.
     *
     * @param channelChip the channelChip
     * @return the wifi strength
     */
    public static XmppSettingsRequest getWifiStrength(int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1792, 109,
                channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }

    /**
     * Sets device alarm.
     *
     * @param setState    the set state
     * @param channelChip the channelChip
     * @return the device alarm
     */
    public static XmppSettingsRequest setDeviceAlarm(int setState, int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 165,
                setState, channelChip);
        xSetReq.setTimeout(0);
        return xSetReq;
    }


    /**
     * Sets device acousto optic.
     *
     * @param opened      the opened
     * @param channelChip the channelChip
     * @return the device acousto optic
     */
    public static XmppSettingsRequest setDeviceAcoustoOptic(int opened,int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 100,
                opened, channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }


    /**
     * Gets sd card info.
     *
     * @return the sd card info
     */
    public static XmppSettingsRequest getSDCardInfo(){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1792, 85);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }

    /**
     * Gets gb star play.
     *
     * @param deviceId the device id
     * @return the gb star play
     */
    //GB
    public static String getGBStarPlay(String deviceId){
        JSONObject iResult=new JSONObject();
        try {
            // If put fails, the exception is only logged and the object built so far is returned.
            // A null deviceId leaves no mapping, so the result is "{}".
            iResult.put("live_gb28181", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iResult.toString();
    }

    /**
     * Gets gbptz ctrl.
     *
     * @param deviceId the device id
     * @param type     the type
     * @param degree   the degree
     * @return the gbptz ctrl
     */
    public static String getGBPTZCtrl(String deviceId ,int type,int degree){
        JSONObject iResult=new JSONObject();
        try {
            iResult.put("device_id", deviceId);
            // type and degree are sent under the keys ptz_ctrl and speed. The receiver reads them
            // by these names, not by the parameter names.
            iResult.put("ptz_ctrl", type);
            iResult.put("speed", degree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iResult.toString();
    }

    /**
     * Gets gb media ctrl.
     *
     * @param deviceId the device id
     * @param scale    the scale
     * @return the gb media ctrl
     */
    //播放控制
    public static String  getGBMediaCtrl(String deviceId,double scale){
        JSONObject iResult=new JSONObject();
        try {
            iResult.put("device_id", deviceId);
            // org.json rejects NaN and infinite doubles with JSONException. Such a scale gives
            // JSON holding only device_id.
            iResult.put("scale_ctrl", scale);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iResult.toString();
    }


    /**
     * Sets device self def.
     *
     * @param jsonParamsStr the json params str
     * @param channelChip   the channelChip
     * @return the device self def
     */
    public static XmppSettingsRequest setDeviceSelfDef(Object jsonParamsStr,int channelChip){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 71,
                jsonParamsStr, channelChip);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }

    /**
     * Sets device snapshot.
     *
     * @param ip            the ip
     * @param snapType      the snapType
     * @param defState      the defState
     * @param onlineState   the onlineState
     * @param deviceChannel the deviceChannel
     * @return the device snapshot
     */
    public static XmppSettingsRequest setDeviceSnapshot(String ip,int snapType,int defState, boolean onlineState, int deviceChannel){
        XmppSettingsRequest xSetReq=new XmppSettingsRequest(1793, 174,
                snapType, defState, ip, onlineState, deviceChannel);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }


    /**
     * Device log.
     *
     * @param p             the p
     * @param size          the size
     * @param deviceChannel the deviceChannel
     * @return the xmpp settings request
     */
    public static XmppSettingsRequest deviceLog(String p, int size, int deviceChannel){
        // Unlike every other request here, the codes are 61696 and -1, and size takes the value
        // slot ahead of the channel.
        XmppSettingsRequest xSetReq = new XmppSettingsRequest(61696, -1, size, deviceChannel);
        xSetReq.setTimeout(30 * 1000);
        return xSetReq;
    }

    /**
     * Sets image rotate.
     *
     * @param imageRotate the image rotate
     * @return the image rotate
     */
    public static XmppSettingsRequest setImageRotate(int imageRotate){
        // -1 fills the channel slot. This setter and the single-value setters below take no
        // channel from the caller.
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 23, imageRotate, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Set sd card record duration.
     *
     * @param timeInSeconds the time in seconds
     * @return the xmpp settings request
     */
    public static XmppSettingsRequest setSDCardRecordDuration(int timeInSeconds){
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 167, timeInSeconds, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Sets sd card record mode.
     *
     * @param mode the mode
     * @return the sd card record mode
     */
    public static XmppSettingsRequest setSDCardRecordMode(int mode){
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 91, mode, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Sets pir sensitivity.
     *
     * @param value the value
     * @return the pir sensitivity
     */
    public static XmppSettingsRequest setPirSensitivity(int value){
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 102, value, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Sets pir status.
     *
     * @param open the open
     * @return the pir status
     */
    public static XmppSettingsRequest setPirStatus(int open){
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 107, open, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Sets motion sensitivity.
     *
     * @param value the value
     * @return the motion sensitivity
     */
    public static XmppSettingsRequest setMotionSensitivity(int value){
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 15, value, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Sets antiflicker frequency.
     *
     * @param value the value
     * @return the antiflicker frequency
     */
    public static XmppSettingsRequest setAntiflickerFrequency(int value){
        XmppSettingsRequest srRequest = new XmppSettingsRequest(1793, 36, value, -1);
        srRequest.setTimeout(30 * 1000);
        return srRequest;
    }

    /**
     * Switch led.
     *
     * @param enable the enable
     * @return the xmpp settings request
     */
    public static XmppSettingsRequest switchLed(int enable) {
        // Built without setTimeout, so the constructor's default timeout applies.
        return new XmppSettingsRequest(1793, 19, enable, -1);
    }
}
