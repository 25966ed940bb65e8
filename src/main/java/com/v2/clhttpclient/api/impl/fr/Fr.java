/*
 * Builds and sends the face-record requests: each request method starts from getCommonParams, adds
 * its own fields, serialises the JSON and hands the text to performWithEncryptText with the
 * purchase server host from the IDns and a fixed path. getCommonParams takes the token from the
 * passed configuration, but a non-empty token stored through setFrParams replaces it. setFrParams
 * creates that separate configuration lazily under the instance lock.
 */
package com.v2.clhttpclient.api.impl.fr;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetFaceInfoListResult;
import com.v2.clhttpclient.api.model.GetFacePropertyListResult;
import com.v2.clhttpclient.api.protocol.fr.IFr;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Fr extends BaseRequestWrapper implements IFr {

    private static final String TAG = "Fr";

    // 人脸信息更新
    private static final String URL_UPDATE_FACEINFO = "/lecam/service/face/faceModify";
    // 人脸注销
    private static final String URL_UNREGISTER_FACE = "/lecam/service/face/faceUnregister";
    // 用户人脸图片更新
    private static final String URL_UPDATE_FACEPIC = "/lecam/service/face/faceUpdatePic";

    /**
     * Static factory; the result is the same as calling the public constructor.
     */
    public static Fr createRequest(IDns dns, BaseConfiguration config) {
        return new Fr(dns, config);
    }

    /**
     * Both values go into inherited fields read by every request, so mDns must be non-null before
     * any request because getPurchaseServer() is called on it; a null config makes getCommonParams
     * return an empty object.
     */
    public Fr(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    @Override
    public <T extends EsdRequestResult> void updateFaceInfo(String deviceId, String personId, String faceName, String status, CLCallback<T> callback) {
        // {"personid":"","deviceid":"","facename":"","status":""}
        JSONObject params = getCommonParams(mConfig);
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // added before the failure.
        try {
            params.put("personid", personId);
            params.put("deviceid", deviceId);
            // facename is left out when null, empty or only whitespace, e.g. "  " trims to "" and
            // is skipped; a name that passes is sent untrimmed, so " Ann " keeps its spaces.
            if (!TextUtils.isEmpty(faceName) && !TextUtils.isEmpty(faceName.trim())) {
                params.put("facename", faceName);
            }
            // status is checked without trimming, unlike facename, so a blank "  " is still sent.
            if (!TextUtils.isEmpty(status)) {
                params.put("status", status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_UPDATE_FACEINFO, params.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void unregisterFaceInfo(String personId, CLCallback<T> callback) {
        // {"personid":""}
        JSONObject params = getCommonParams(mConfig);
        try {
            // org.json removes the key when put is given a null value, so a null personId produces
            // a body without personid rather than an exception.
            params.put("personid", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_UNREGISTER_FACE, params.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void updateFacePic(String personId, String pictureHex, CLCallback<T> callback) {
        // {"personid":"","picturehex":""}
        JSONObject params = getCommonParams(mConfig);
        try {
            params.put("personid", personId);
            params.put("picturehex", pictureHex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_UPDATE_FACEPIC, params.toString(), callback);
    }

    private static final String URL_GET_FACELIST = "/lecam/service/face/getFaceList";
    @Override
    public <T extends GetFaceInfoListResult> void getFaceInfoList(String deviceId, String personId, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);
        try {
            // Both filters are optional; with both empty the body carries only the common token.
            if(!TextUtils.isEmpty(personId)){
                params.put("personid", personId);
            }
            if(!TextUtils.isEmpty(deviceId)){
                params.put("deviceid", deviceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_FACELIST, params.toString(), callback);
    }

    private static final String URL_GET_FACEPROPERTY_LIST = "/lecam/service/face/getFacePropertyList";
    @Override
    public <T extends GetFacePropertyListResult> void getFacePropertyList(String personId, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);
        try {
            params.put("personid", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_FACEPROPERTY_LIST, params.toString(), callback);
    }

    @Override
    public boolean setFrParams(String key, String value) {
        // The lock stops two threads from each creating mFrConfig and losing one of the stored
        // pairs; both branches then store the pair the same way, and the result is always true.
        synchronized (this) {
            if(mFrConfig == null) {
                mFrConfig = new BaseConfiguration();
                mFrConfig.setString(key,value);
            }else{
                mFrConfig.setString(key,value);
            }
            return true;
        }
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject json = new JSONObject();
        if(config != null){
            try {
                // The base token is written first and then overwritten, e.g. config token "a" with
                // setFrParams("token", "b") gives {"token":"b"}; an empty stored token leaves "a".
                json.put("token", config.getValue("token"));
                // a token set through setFrParams takes precedence
                if(mFrConfig != null){
                    String token = (String) mFrConfig.getValue("token");
                    if(!TextUtils.isEmpty(token)){
                        json.put("token", token);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CLLog.i(TAG, "getCommonParams error", e);
            }
        }
        return json;
    }

    @Override
    public boolean setConfig(String key, String value) {
        // Goes through the inherited setConfigParams, not mFrConfig, so it does not affect the
        // override read in getCommonParams.
        return setConfigParams(key, value);
    }
}
