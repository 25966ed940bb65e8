/*
 * Holds the signed-in cloud account and the per-domain region lists in one process-wide instance,
 * which getInstance creates lazily. Most getters read straight from the current AccountInfo.
 * logoutCloud swaps in a fresh AccountInfo, so those getters then return whatever a new
 * AccountInfo holds and isLoggedIn turns false. uninit clears the regions and drops the instance,
 * so the next getInstance call builds a new manager.
 */
package com.v2.clhttpclient;

import android.text.TextUtils;

import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.RegionInfo;

import java.util.List;
import java.util.Map;

/**
 * 管理云存储服务相关的信息
 */
public final class CloudManager {
    private static final String TAG = "CloudManager";
    private AccountInfo mAccountInfo = new AccountInfo();
    /**
     * Public, and not reset by logoutCloud or uninit; only a manager built after uninit starts
     * with a new result object.
     */
    public CloudLoginResult mLoginAndPassportResult = new CloudLoginResult();
    /**
     * Keyed by server domain; stays null until setRegionMap is called.
     */
    private Map<String, List<RegionInfo>> mRegionMap;

    /**
     * 单例
     */
    private static volatile CloudManager instance;

    /**
     * 获取CloudManager 的实例
     *
     * @return CloudManager 的实例
     */
    public static CloudManager getInstance() {
        // Double-checked locking: the volatile field lets this unlocked read see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    /**
     * 释放云服务
     */
    public void uninit() {
        if (mRegionMap != null) {
            mRegionMap.clear();
        }
        // Callers that kept the old reference still see its account data; only later getInstance
        // calls get a new, empty manager.
        instance = null;
    }

    /**
     * 用户是否登录云端或者是第三方的
     *
     * @return true:登录云平台或者是第三方平台；false:未登录第三方平台
     */
    public boolean isLoggedIn() {
        // Needs a non-empty account plus a non-empty password or token. For example, account "a"
        // with an empty password and token "t" counts as logged in, while an empty account never
        // does.
        if (!TextUtils.isEmpty(mAccountInfo.getAccount())) {
            if (!TextUtils.isEmpty(mAccountInfo.getPassword()) ||
                    !TextUtils.isEmpty(mAccountInfo.getToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前帐号
     *
     * @return 当前帐号
     */
    public String getAccount() {
        return mAccountInfo.getAccount();
    }

    /**
     * 获取用户邮箱
     *
     * @return 用户邮箱
     */
    public String getEmail() {
        return mAccountInfo.getEmail();
    }

    /**
     * 获取用户手机号
     *
     * @return 用户手机号
     */
    public String getPhoneNumber() {
        return mAccountInfo.getPhoneNumber();
    }

    /**
     * 获取unified id
     *
     * @return unified id
     */
    public String getUnifiedId() {
        return mAccountInfo.getUnifiedId();

    }
    /**
     * 获取当前用户密码
     *
     * @return 当前用户密码
     */
    public String getPassword() {
        return mAccountInfo.getPassword();
    }

    /**
     * 获取当前帐号对应的token
     *
     * @return 当前帐号对应的token
     */
    public String getToken() {
        return mAccountInfo.getToken();
    }

    /**
     * 获取短token
     *
     * @return token
     */
    public String getShortToken() {
        return mAccountInfo.getShortToken();
    }

    /**
     * 获取帐号信息。一般不建议用户直接使用
     *
     * @return AccountInfo:帐号信息，如果返回的AccountInfo.Account为null，说明未登录过
     */
    public AccountInfo getAccountInfo() {
        // Returns the live object, so changes made through it show in every getter until
        // logoutCloud replaces it.
        return this.mAccountInfo;
    }

    /**
     * 获取当前帐号对应的uid
     *
     * @return uid
     */
    public long getUid() {
        return mAccountInfo.getUid();
    }

    /**
     * 获取云平台帐号对应的client id
     *
     * @return clientid
     */
    public String getClientId() {
        return mAccountInfo.getClientId();
    }

    /**
     * 设置用户对应的clientId
     *
     * @param clientId 用户对应的clientId
     */
    public void setClientId(String clientId) {
        mAccountInfo.setClientId(clientId);
    }

    /**
     * 获取当前帐号在具体服务器的区域信息
     */
    public List<RegionInfo> getRegionList(String domain) {
        // Null both when no map was set and when the domain has no entry.
        return mRegionMap == null ? null : mRegionMap.get(domain);
    }

    /**
     * 保存RegionInfo信息
     */
    public void setRegionMap(Map<String, List<RegionInfo>> regionMap) {
        // Keeps the caller's map itself, so the clear() in logoutCloud and uninit also empties the
        // map the caller passed in.
        this.mRegionMap = regionMap;
    }

    /**
     * 登出云
     */
    public void logoutCloud() {
        // Replaced rather than cleared field by field, so an AccountInfo obtained earlier from
        // getAccountInfo keeps the old values.
        mAccountInfo = new AccountInfo();
        if (mRegionMap != null) {
            mRegionMap.clear();
        }
    }
}
