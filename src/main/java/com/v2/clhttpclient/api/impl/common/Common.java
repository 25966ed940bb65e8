package com.v2.clhttpclient.api.impl.common;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.protocol.common.ICommon;
import com.v3.httpclient.http.CLResponse;

public class Common implements ICommon {

    public static ICommon createRequest(IDns dns, BaseConfiguration baseConfiguration) {
        return CLInvocationHandler.createInstance(Common.class, dns, baseConfiguration);
    }
    
    /** 
     * 设置公共配置信息
     * @param key 配置项的key
     * @param value key 关联的值
     */
    @Override
    public boolean setConfig(String key, String value) {
        return CLInvocationHandler.setConfig(key, value);
    }

    @Override
    public <T extends SupportMobileCountryResult> void getSupportCountryList(CLCallback<T> callback) {
    };

    /**
     * 设置公共服务参数配置
     */
    @Override
    public boolean setCommonServiceParams(String key, String value) {
        return false;
    }

    /**
     * 获取验证码
     * @param mobile
     * @param action
     * @param countryCode
     * @param callback
     */
    @Override
    public <T extends GetCaptchaResult> void getAuthCode(String mobile, int action,
            int countryCode, CLCallback<T> callback) {
    };

    /**
     * 验证验证码
     * @param mobile
     * @param checkCode
     * @param action
     * @param countryCode
     * @param callback
     */
    @Override
    public <T extends CloudRequestResult> void verifyAuthCode(String mobile,
            String checkCode, int action, int countryCode, CLCallback<T> callback) {
    };


    /**
     * 发送激活邮件
     * @param email
     * @param callback
     */
    @Override
    public <T extends CloudRequestResult> void sendActivateEmail(String email, CLCallback<T> callback) {
    };


    /**
     * 获取bundleid信息
     */
    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String bundleId,
            CLCallback<T> callback) {
    }
    
    /**
     * 获取ProductKey信息
     *
     * @param productKey
     * @param callback
     */
    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfoT(String productKey,
            CLCallback<T> callback) {
    }

    /**
     * 检测sdk与设备的兼容性
     * @param os 操作系统
     * @param clientAppVersion 客户端版本
     * @param cameraId 设备ID
     * @param includeDisabled
     * @param signFrom
     * @param bundleId
     * @param callback
     */
    @Override
    public <T extends EsdCheckCompatibilityRet> void checkCompatibility(String os,
            String clientAppVersion, String[] cameraId, boolean includeDisabled, String signFrom,
            String bundleId, CLCallback<T> callback) {

    }

    @Override
    public CLResponse getUTCTimeSync(String deviceId) {
        return null;
    }
}
