/*
 * Builds JSON requests for the UPNS push-notification service and sends each one asynchronously to
 * the host from mDns.getUpnsDomain(), using one of the path constants. Every request method starts
 * from getCommonParams, which copies product key, unified id, flow info and token from the shared
 * configuration. A non-empty token stored through setNotificationParams replaces the configured
 * token. The method then adds its own fields, signs the JSON text as it stands, appends the result
 * as "sig" and passes the body to requestAsync. The typed result reaches the caller only through
 * the callback. Instances are built only through createRequest.
 */
package com.v2.clhttpclient.api.impl.notification;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.UpnsMessageCountResult;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.model.UpnsSubscriptionListResult;
import com.v2.clhttpclient.api.model.UpnsSwitchAlarmResult;
import com.v2.clhttpclient.api.protocol.notification.INotification;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 推送信息
 */
public class Notification extends BaseRequestWrapper implements INotification {

    /** @internal */
    private String TAG = "UpnsRequestAPI";
    /** @internal */
    private String UPNS_REGISTER_URL = "/service/device/register";
    /** @internal */
    private String UPNS_SUBSCRIBETYPE_URL = "/service/device/subscribeAll";
    /** @internal */
    private String UPNS_WECHAT_SUBSCRIBE_URL = "/service/device/subscribe";
    /** @internal */
    private String UPNS_WECHAT_SUBSCRIBELIST_URL = "/service/subscription/list";
    /** @internal */
    private String UPNS_WECHAT_SWITCH_ALARM_URL = "/service/device/switchAlarm";
    /** @internal */
    private String UPNS_MESSAGE_COUNT = "/service/message/count";

    /** @internal */
    private String UPNS_ADD_EMAIL = "/service/mail/add";
    /** @internal */
    private String UPNS_DELETE_EMAIL = "/service/mail/delete";
    
    /**
     * The constructor is private, so this factory is the way to get an instance, returned as the
     * interface type.
     */
    public static INotification createRequest(IDns dns,BaseConfiguration cfg)
    {
        return new Notification(dns, cfg);
    }

    /**
     * Stores the resolver and configuration in the inherited fields that every request reads;
     * neither is checked for null, and mDns is dereferenced on every send.
     */
    private Notification(IDns dns, BaseConfiguration cfg) {
        this.mDns = dns;
        this.mConfig = cfg;
    }

    /*
     *  注册推送
     *  deviceToken 设备DeviceToken 
     *  osType int 操作系统类型
     *  osVersion 操作系统版本
     *  deviceUnique 设备唯一标识
     *  bundleId 应用标识
     *  useBundle 是否使用证书
     *  deviceName 设备名称
     *  subcribeType int 订阅类型
     *  remark 备注
     *  locale 区域 例如:en
     *  zoneId 时区ID
     * */
    public  <T extends UpnsRegisterResult> void registerNotice(String deviceToken, int osType,
                                                               String osVersion, String deviceUnique, String bundleId,boolean useBundle, String deviceName,  int subcribeType, String remark,String locale, String zoneId,String appVersion,String deviceModel,String other,CLCallback<T> callback )
    {
        JSONObject json = getCommonParams(mConfig);

        try {
            json.put("device_token",deviceToken);
            // device_type is always 2 and zone_type is always the literal "zone_id", whatever the
            // caller passes.
            json.put("device_type",2);
            json.put("os_type",osType);
            json.put("os_version",osVersion);
            json.put("device_unique", deviceUnique);
            json.put("bundle_id",bundleId);
            json.put("use_bundle",useBundle);
            json.put("device_name",deviceName);
            json.put("subscribe_type", subcribeType);
            json.put("remark",remark);
            json.put("locale",locale);
            json.put("zone_id",zoneId);
            json.put("zone_type","zone_id");
            json.put("app_version",appVersion);
            json.put("device_model",deviceModel);
            json.put("other",other);
            // The signature covers every field added so far, token included; sig has to be the
            // last field put, because anything added after this point is outside the signed text.
            String sig = this.signature(json.toString());
            json.put("sig",sig);
            // the access token is left out of the log
            JSONObject logged = new JSONObject(json.toString());
            // Only the copy loses the token, so the body sent below still carries it.
            logged.remove("token");
            CLLog.d(TAG, "registerNotice params is " + logged.toString());
        } catch (JSONException e) {
            // A JSON failure is only logged; the request is still sent with the fields added
            // before the failure, possibly without sig.
            e.printStackTrace();
            CLLog.i(TAG, "registerNotice error", e);
        }
        // Returns at once; success or failure arrives through callback, not through a return
        // value.
        requestAsync(mDns.getUpnsDomain(),UPNS_REGISTER_URL,json.toString(),callback);
    }

    /*
     *  订阅推送
     *  deviceUnique 设备唯一标识
     *  subcribeType int 订阅类型
     *  bundleId 应用标识
     *  useBundle 是否使用证书
     * */
    public  <T extends UpnsRequestResult> void subscribeAll(String deviceUnique, int subcribeType, String bundleId, boolean useBundle,CLCallback<T> callback)
    {
        JSONObject json = getCommonParams(mConfig);

        try {
            json.put("device_unique",deviceUnique);
            json.put("subscribe_type",subcribeType);
            json.put("bundle_id",bundleId);
            json.put("use_bundle",useBundle);
            // Signed over the common fields plus these four, in the same way as registerNotice.
            String sig = this.signature(json.toString());
            json.put("sig",sig);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "subscribeAll error", e);
        }
        requestAsync(mDns.getUpnsDomain(),UPNS_SUBSCRIBETYPE_URL,json.toString(),callback);
    }

    /**
     * 获取微信公众号订阅列表
     * @param deviceUnique  设备唯一标识
     */
    public <T extends UpnsSubscriptionListResult> void getPushNoticeList(String deviceUnique,CLCallback<T> callback) {
        JSONObject json = getCommonParams(mConfig);

        try {
            json.put("device_unique", deviceUnique);
            // os_type is fixed at 23 here rather than taken from the caller.
            json.put("os_type",23);
            String sig = this.signature(json.toString());
            json.put("sig",sig);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getPushNoticeList error", e);
        }
        requestAsync(mDns.getUpnsDomain(),UPNS_WECHAT_SUBSCRIBELIST_URL,json.toString(),callback);
    }

    /**
     * 设置开关状态
     * @param deviceUnique  设备唯一标识
     * @param switchType 开关类型
     * @param osType 系统、渠道
     */
    public <T extends UpnsSwitchAlarmResult> void setSwitchAlarmStatus(String deviceUnique,int switchType, int osType, CLCallback<T> callback) {
        JSONObject json = getCommonParams(mConfig);

        try {
            json.put("device_unique", deviceUnique);
            // os_type is sent only when positive; for example osType 0 or -1 leaves the key out of
            // the body, and so out of the signature.
            if(osType >0)
            {
                json.put("os_type",osType);
            }
            json.put("switch_type",switchType);
            // use_bundle is always true for this call.
            json.put("use_bundle",true);
            String sig = this.signature(json.toString());
            json.put("sig",sig);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "setSwitchAlarmStatus error", e);
        }
        requestAsync(mDns.getUpnsDomain(),UPNS_WECHAT_SWITCH_ALARM_URL,json.toString(),callback);
    }

    /**
     * 获取用户的未读消息数量
     * @param userId        用户的用户ID
     * @param callback        回调
     */
    public <T extends UpnsMessageCountResult> void getMessageCount(String userId,CLCallback<T> callback) {

        JSONObject json = getCommonParams(mConfig);

        try {
            // The userId argument is sent under the device_unique key, the same key the
            // device-based calls use.
            json.put("device_unique", userId);
            String sig = this.signature(json.toString());
            json.put("sig",sig);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getMessageCount error", e);
        }

        requestAsync(mDns.getUpnsDomain(),UPNS_MESSAGE_COUNT,json.toString(),callback);
    }


    /**
     * Stores a notification-specific value, creating the holder on first use; getCommonParams
     * reads back only its "token" key. Always returns true.
     */
    public boolean setNotificationParams(String key,String value)
    {
        // Locking on this keeps two concurrent first calls from each creating a holder, which
        // would lose one of the writes.
        synchronized (this)
        {

            if (mNotificationConfig == null) {
                mNotificationConfig = new BaseConfiguration();
                mNotificationConfig.setString(key,value);
            }
            else
            {
                mNotificationConfig.setString(key,value);
            }
        }
        return true;
    }

    /*添加邮箱给当前设备
     *Param:  deviceUnique 设备唯一标识
     * */
    public <T extends UpnsRegisterResult> void addNotificationEmail(String deviceUnique,CLCallback<T> callback)
    {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("device_unique", deviceUnique);
            // The address comes from the CloudManager singleton, not from the caller.
            json.put("send_mails", CloudManager.getInstance().getEmail());
            String sig = this.signature(json.toString());
            json.put("sig", sig);
        }
        catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "addNotificationEmail error", e);
        }
        requestAsync(mDns.getUpnsDomain(),UPNS_ADD_EMAIL,json.toString(),callback);
    }

    /*移除邮箱
   *Param:  deviceUnique 设备唯一标识
   * */
    public <T extends UpnsRegisterResult> void removeNotificationEmail(String deviceUnique,CLCallback<T> callback)
    {
        JSONObject json = getCommonParams(mConfig);

        try {
            json.put("device_unique", deviceUnique);
            // Same body as addNotificationEmail; only the path differs.
            json.put("send_mails",CloudManager.getInstance().getEmail());
            String sig = this.signature(json.toString());
            json.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "removeNotificationEmail error", e);
        }
        requestAsync(mDns.getUpnsDomain(),UPNS_DELETE_EMAIL,json.toString(),callback);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration mConfig) {
        JSONObject json = new JSONObject();
        try {
            if (mConfig != null) {

                json.put("product_key",mConfig.getValue("product_key"));
                json.put("unified_id",mConfig.getValue("unified_id"));
                json.put("flow_info",mConfig.getValue("flow_info"));
                // The configured token is written first and replaced only by a non-empty override;
                // for example configured token A with override B sends B, while an empty override
                // keeps A.
                json.put("token",mConfig.getValue("token"));
                if (mNotificationConfig != null) {
                    String value = (String) mNotificationConfig.getValue("token");
                    if (!TextUtils.isEmpty(value)) {
                        json.put("token",value);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getCommonParams error", e);
        }
        return json;
    }

    @Override
    public boolean setConfig(String key, String value) {
        // Delegates to the inherited setConfigParams and returns its result; setNotificationParams
        // is the separate path for the token override.
        return super.setConfigParams(key, value);
    }
}
