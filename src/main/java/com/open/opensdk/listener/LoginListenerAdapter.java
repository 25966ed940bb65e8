/*
 * Passes each login observer callback unchanged to the wrapped OpenSDK_LoginListener, so that
 * listener can be registered wherever LoginListener.ILoginObserver is expected. onLoginResult
 * returns the wrapped listener's int unchanged.
 */
package com.open.opensdk.listener;

import com.open.opensdk.OpenSDK_LoginListener;
import com.open.opensdk.login.LoginListener;

public class LoginListenerAdapter implements LoginListener.ILoginObserver {

    /**
     * Set once by the constructor and never checked for null, so it must be non-null before any
     * callback arrives.
     */
    private OpenSDK_LoginListener mListener;

    public LoginListenerAdapter(OpenSDK_LoginListener listener) {
        mListener = listener;
    }

    @Override
    public void onDeviceState(String memberId, int status, String retdata) {
        mListener.onDeviceState(memberId,status,retdata);
    }

    @Override
    public int onLoginResult(int error, String strMtoken, int lHandle,
                                int channel, String memberId) {
        return mListener.onLoginResult(error,strMtoken,lHandle,channel,memberId);
    }

    @Override
    public void onNetSDKDisconnect(String memberId, int status) {
        mListener.onNetSDKDisconnect(memberId,status);
    }

    @Override
    public void onP2PLogInfo(String strInfo) {
        mListener.onP2PLogInfo(strInfo);
    }
}
