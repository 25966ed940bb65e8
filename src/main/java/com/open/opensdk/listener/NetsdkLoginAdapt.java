/*
 * Lets an OpenSDK_NetsdkLogin serve as an INetsdkLogin by passing engine and mtoken to the
 * matching call and returning that call's result unchanged.
 */
package com.open.opensdk.listener;

import com.open.common.login.INetsdkLogin;
import com.open.opensdk.OpenSDK_NetsdkLogin;

public class NetsdkLoginAdapt implements INetsdkLogin {
    private OpenSDK_NetsdkLogin mNetsdkLogin;

    public NetsdkLoginAdapt(OpenSDK_NetsdkLogin netsdkLogin) {
        this.mNetsdkLogin = netsdkLogin;
    }

    @Override
    public int netSDKLoginAsyn(int engine, String mtoken) {
        return mNetsdkLogin.netSDKLoginAsyn(engine,mtoken);
    }

    @Override
    public String netSDKLoginSyn(int engine, String mtoken) {
        return mNetsdkLogin.netSDKLoginSyn(engine,mtoken);
    }
}
