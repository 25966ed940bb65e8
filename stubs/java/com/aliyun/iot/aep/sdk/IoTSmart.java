/*
 * Stand-in for the IoT cloud SDK's entry class (com.aliyun.iot.aep.sdk.IoTSmart, not served by any
 * registry): keeps the init configuration; the country list comes from the cloud
 * (/living/country/list, data {"items": [{areaName, code, domainAbbreviation, isoCode}]}) and
 * setCountry keeps the chosen one, whose domainAbbreviation getShortRegionId gives.
 */
package com.aliyun.iot.aep.sdk;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IoTSmart {
    private static AApplication sApplication;
    private static InitConfig sConfig;
    private static String sProductScope;
    private static volatile Country sCountry;

    public static class PushConfig {
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class AppKeyConfig {
        public String appKey;
        public String appSecret;
    }

    public static class InitConfig {
        int regionType;
        boolean debug;
        PushConfig pushConfig;
        AppKeyConfig appKeyConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        public InitConfig setAppKeyConfig(AppKeyConfig appKeyConfig) {
            this.appKeyConfig = appKeyConfig;
            return this;
        }
    }

    public static class Country {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> list);

        void onFail(String api, int code, String message);
    }

    public interface ICountrySetCallBack {
        void onCallBack(boolean success);
    }

    public static void init(AApplication application) {
        init(application, new InitConfig());
    }

    /**
     * Only the application and configuration are kept here, whereas the SDK's real IoTSmart.init
     * sets up its services (API client, sign-in, push channel), so none of those start in this
     * stub.
     */
    public static void init(AApplication application, InitConfig config) {
        sApplication = application;
        sConfig = config;
    }

    public static void setProductScope(String scope) {
        sProductScope = scope;
    }

    public static void getCountryList(final ICountryListGetCallBack callBack) {
        final IoTRequest request = new IoTRequestBuilder().setPath("/living/country/list").setApiVersion("1.0.0").setParams(new HashMap<>()).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                callBack.onFail(r.getPath(), -1, e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                JSONArray items = response.getData() instanceof JSONObject ? ((JSONObject) response.getData()).optJSONArray("items") : null;
                if (response.getCode() != 200 || items == null) {
                    callBack.onFail(r.getPath(), response.getCode(), response.getLocalizedMsg());
                    return;
                }
                List<Country> list = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    if (o == null) continue;
                    Country c = new Country();
                    c.areaName = o.optString("areaName");
                    c.code = o.optString("code");
                    c.domainAbbreviation = o.optString("domainAbbreviation");
                    c.isoCode = o.optString("isoCode");
                    list.add(c);
                }
                callBack.onSucess(list);
            }
        });
    }

    public static void setCountry(Country country, ICountrySetCallBack callBack) {
        sCountry = country;
        callBack.onCallBack(true);
    }

    public static String getShortRegionId() {
        Country c = sCountry;
        return c != null ? c.domainAbbreviation : null;
    }
}
