/*
 * Builds request bodies for face-related and configuration cloud calls and sends them
 * asynchronously through the inherited requestAsync. Most methods start from getCommonParams
 * (token, client id, millisecond timestamp), add only arguments that are non-empty or positive,
 * then append a signature computed over the body as it stands, so the signature must stay the last
 * field added. Face calls go to the cloud server, the attribute and locale calls to the purchase
 * server. getFacePic alone sends nothing and returns a signed URL. Which signing helper and which
 * signature key each endpoint uses differs per method.
 */
package com.v2.clhttpclient.api.impl.fd;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.AttrGetResult;
import com.v2.clhttpclient.api.model.DeleteFaceInfoResult;
import com.v2.clhttpclient.api.model.FaceLabelList;
import com.v2.clhttpclient.api.model.FacePicList;
import com.v2.clhttpclient.api.model.GetDeviceFaceResult;
import com.v2.clhttpclient.api.model.GetFacePicResult;
import com.v2.clhttpclient.api.model.GetInternationalResult;
import com.v2.clhttpclient.api.model.MakeStrangeResult;
import com.v2.clhttpclient.api.model.PersonFaceInfoResult;
import com.v2.clhttpclient.api.model.ReqBaseResult;
import com.v2.clhttpclient.api.model.SaveFaceInfoResult;
import com.v2.clhttpclient.api.protocol.fd.IFd;
import com.v2.clsdk.common.CLLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fd extends BaseRequestWrapper implements IFd{
    private static final String TAG = "Fd";

    private  static final String URL_FACE_PIC_LIST  = "/ms/fs/v1/face/pic/list";
    private  static final String URL_FACE_PIC  = "/app/fs/v1/face/pic/get";
    private  static final String URL_FACE_NEW = "/app/fs/v2/face/pic/list";
    private  static final String URL_FACE_LIST  = "/ms/fs/v1/face/list";
    private  static final String URL_FACE_LABEL_LIST  = "/ms/fs/v1/face/label/list";
    private  static final String URL_FACE_MODIFY  = "/ms/fs/v1/face/modify";
    private  static final String URL_FACE_DEL  = "/ms/fs/v1/face/del";
    private  static final String URL_MAKE_STRANGER  = "/ms/fs/v1/face/makeStranger";
    private  static final String URL_PERSON_MERGE  = "/app/fs/v1/face/personMerge";
    private  static final String URL_PERSON_FACE_INFO  = "/ms/fs/v1/face/getPersonFaceInfo";

    private static final String URL_DELETE_PIC = "/app/fs/v1/face/pic/del";
    private  static final String URL_GET_KEY = "/lecam/gw/attr/get";
    private  static final String URL_GET_INTERNATIONAL = "/lecam/gw/i18n/get";

    public Fd(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    public static Fd createRequest(IDns dns, BaseConfiguration config) {
        return new Fd(dns, config);
    }

    /**
     * deviceId and dvrDays are sent only when non-empty and limit only when positive, as text;
     * personType is always sent, as "" when null or empty. A JSONException is only printed and the
     * request still goes out, possibly without sign.
     */
    @Override
    public <T extends GetDeviceFaceResult> void getDeviceFaceList(String deviceId, String dvrDays, int limit, String personType, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }
            if (!TextUtils.isEmpty(dvrDays)) {
                jsonObject.put("dvrdays", dvrDays);
            }
            if (limit > 0) {
                jsonObject.put("limit", String.valueOf(limit));
            }
            if (TextUtils.isEmpty(personType)) {
                jsonObject.put("personType", "");
            } else {
                jsonObject.put("personType", personType);
            }
            jsonObject.put("sign", signatureWithMD5(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_FACE_LIST, jsonObject.toString(), callback);
    }

    /**
     * Each of the five fields is left out of the body when null or empty, so an empty string can
     * never be sent for any of them.
     */
    @Override
    public <T extends SaveFaceInfoResult> void saveFaceInfo(String deviceId, String personId, String personName, String pushStatus, String label, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }
            if (!TextUtils.isEmpty(personId)) {
                jsonObject.put("personId", personId);
            }
            if (!TextUtils.isEmpty(personName)) {
                jsonObject.put("personName", personName);
            }
            if (!TextUtils.isEmpty(pushStatus)) {
                jsonObject.put("pushStatus", pushStatus);
            }
            if (!TextUtils.isEmpty(label)) {
                jsonObject.put("label", label);
            }

            jsonObject.put("sign", signatureWithMD5(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getCloudServer(), URL_FACE_MODIFY, jsonObject.toString(), callback);
    }

    /**
     * The ids travel as one comma-joined string, e.g. ["p1","p2"] becomes "p1,p2"; a null or empty
     * list omits personIds, which also keeps listToString1 from being called with no elements.
     */
    @Override
    public <T extends DeleteFaceInfoResult> void deleteFaceInfo(List<String> personIds, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {

            if (personIds != null && personIds.size() > 0) {
                jsonObject.put("personIds", listToString1(personIds));
            }

            jsonObject.put("sign", signatureWithMD5(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getCloudServer(), URL_FACE_DEL, jsonObject.toString(), callback);
    }


    /**
     * list转string
     */
    public String listToString1(List list) {
        StringBuilder result = new StringBuilder();
        // append a comma after each element, then drop the trailing one
        for (int i = 0; i < list.size(); i++) {
            result.append(list.get(i)).append(",");
        }
        // An empty list leaves an empty builder, so the end index is -1 and substring throws
        // StringIndexOutOfBoundsException; callers must pass at least one element. A null element
        // is appended as the text "null".
        return result.toString().substring(0,result.toString().length()-1);
    }

    /**
     * deviceId and personId are optional, limit goes as text only when positive, and the body is
     * signed with signatureWithMD5.
     */
    @Override
    public <T extends GetFacePicResult> void getFacePicList(String deviceId, String personId, int limit, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }
            if (!TextUtils.isEmpty(personId)) {
                jsonObject.put("personId", personId);
            }
            if (limit > 0) {
                jsonObject.put("limit", String.valueOf(limit));
            }
            jsonObject.put("sign", signatureWithMD5(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_FACE_PIC_LIST, jsonObject.toString(), callback);
    }

    /**
     * This overload targets the v2 list endpoint and signs with signatureWithMD5V1; uid is sent as
     * text only when positive and the date strings pass through unchanged when non-empty.
     */
    @Override
    public <T extends FacePicList> void getFacePicList(String deviceId, long uid, String startDate ,String endDate , CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }
            if (uid > 0) {
                jsonObject.put("uid", String.valueOf(uid));
            }
            if (!TextUtils.isEmpty(startDate)) {
                jsonObject.put("startDate", startDate);
            }

            if (!TextUtils.isEmpty(endDate)) {
                jsonObject.put("endDate", endDate);
            }

            jsonObject.put("sign", signatureWithMD5V1(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_FACE_NEW, jsonObject.toString(), callback);
    }

    /**
     * The query string and the signed JSON carry the same five values and share one timestamp, so
     * the sign matches the query; the result has the form <cloud
     * server>/app/fs/v1/face/pic/get?client_id=...&token=...&device_id=...&person_id=...&timestamp=...&sign=...
     */
    @Override
    public String getFacePic(String deviceId, String personId) {
        StringBuilder sb = new StringBuilder();
        String timestamp = String.valueOf(System.currentTimeMillis());
        sb.append(String.format("client_id=%s", mConfig.getValue("product_key")))
                .append(String.format("&token=%s", mConfig.getValue("token")))
                .append(String.format("&device_id=%s", deviceId))
                .append(String.format("&person_id=%s", personId))
                .append(String.format("&timestamp=%s", timestamp));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("token", mConfig.getValue("token"));
            jsonObject.put("device_id", deviceId);
            jsonObject.put("person_id", personId);
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sign comes from CoreServiceManager keyed with product_secret rather than from the
        // inherited helpers; String.valueOf turns a null value into the text "null".
        String sign = CoreServiceManager.getInstance().signatureWithMD5V1(String.valueOf(mConfig.getValue("product_secret")), jsonObject.toString());

        return String.format("%s%s?%s&sign=%s", mDns.getCloudServer(), URL_FACE_PIC, sb.toString(), sign);
    }

    /**
     * Any exception, not only JSONException, is printed and the request is still sent.
     */
    @Override
    public <T extends MakeStrangeResult> void makePersonStranger(String deviceId, String personId, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                jsonObject.put("deviceId", deviceId);
            }

            if (!TextUtils.isEmpty(personId)) {
                jsonObject.put("personId", personId);
            }
            jsonObject.put("sign", signatureWithMD5(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_MAKE_STRANGER, jsonObject.toString(), callback);
    }

    /**
     * The body is only the common parameters plus a signatureWithMD5V1 sign.
     */
    @Override
    public <T extends FaceLabelList> void getFaceLabelList(CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {

            jsonObject.put("sign", signatureWithMD5V1(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_FACE_LABEL_LIST, jsonObject.toString(), callback);
    }

    /**
     * This body is built from scratch: it uses clientId rather than client_id, carries no
     * timestamp and no sign, and sends personIds as given when non-empty.
     */
    @Override
    public <T extends PersonFaceInfoResult> void getPersonFaceInfo(String personIds, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", mConfig.getValue("token"));
            jsonObject.put("clientId", mConfig.getValue("product_key"));
            if (!TextUtils.isEmpty(personIds)) {
                jsonObject.put("personIds", personIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_PERSON_FACE_INFO, jsonObject.toString(), callback);
    }

    /**
     * Both ids are put without checks; JSONObject.put drops the key when its value is null.
     */
    @Override
    public <T extends ReqBaseResult> void mergePersonFace(String sourcePersonId, String targetPersonId, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            jsonObject.put("source_person_id", sourcePersonId);
            jsonObject.put("target_person_id", targetPersonId);
            jsonObject.put("sign", signatureWithMD5V1(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_PERSON_MERGE, jsonObject.toString(), callback);
    }

    @Override
    public <T extends ReqBaseResult> void deleteFacePic(String deviceId, String pidId, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("pic_id", pidId);
            jsonObject.put("sign", signatureWithMD5V1(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_DELETE_PIC, jsonObject.toString(), callback);
    }

    /**
     * A null config yields an empty object, so callers then send only their own fields and sign.
     * The timestamp is milliseconds since the epoch, as text.
     */
    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (config != null) {
                jsonObject.put("token", config.getValue("token"));
                jsonObject.put("client_id", config.getValue("product_key"));
                jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getCommonParams error", e);
        }
        return jsonObject;
    }


    @Override
    public boolean setConfig(String name, String value) {
        return setConfigParams(name, value);
    }

    /**
     * The request is sent inside the try, so a JSONException skips it and the callback is never
     * called. keys is left out when the list is null or empty, last_update_time is sent only when
     * positive, and the signature goes under sig, not sign.
     */
    @Override
    public <T extends AttrGetResult> void getServiceAttribute(List<String> listKey, long lastUpdateTime, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            JSONArray jsonArray = new JSONArray();
            if (listKey != null && listKey.size() > 0) {
                for (String key : listKey) {
                    jsonArray.put(key);
                }
                jsonObject.put("keys", jsonArray);
            }
            if (lastUpdateTime > 0) {
                jsonObject.put("last_update_time", String.valueOf(lastUpdateTime));
            }
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("sig", signatureWithMD5V1(jsonObject.toString()));

            requestAsync(mDns.getPurchaseServer(), URL_GET_KEY, jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as getServiceAttribute with a locale in place of keys, but the request is sent
     * after the try, even if building the body failed.
     */
    @Override
    public <T extends GetInternationalResult> void getInternationalizationLocale(String locale, long lastUpdateTime, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("locale", locale);
            if (lastUpdateTime > 0) {
                jsonObject.put("last_update_time", String.valueOf(lastUpdateTime));
            }
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("sig", signatureWithMD5V1(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getPurchaseServer(), URL_GET_INTERNATIONAL, jsonObject.toString(), callback);
    }
}
