/*
 * Wraps the SmartLink singleton in its own lazily created singleton, with one call that starts
 * broadcasting a UTF-8 message with optional route and transport settings and one that stops it.
 * Both calls lock on this instance, so a start and a stop never interleave.
 */
package com.v2.clsdk.smartlink;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class CLSmartLink {

    private static final String TAG = "CLSmartLink";

    private static volatile CLSmartLink instance;

    private SmartLink mSmartLink = SmartLink.getInstance();

    public static CLSmartLink getInstance() {
        if (instance == null) {
            synchronized (CLSmartLink.class) {
                if (instance == null) {
                    instance = new CLSmartLink();
                }
            }
        }
        return instance;
    }

    /**
     * 广播配网
     * @param sendMessage
     */
    public void startSmartLink(String sendMessage, String host,String dns, int netBit,int phoneRadio, int sendInterval ){
        synchronized (this){
            if (TextUtils.isEmpty(sendMessage)) {
                Log.d(TAG,"mSendMessage info is null!");
                return ;
            }

            // Fetched again on each start because stopSmartLink sets the field to null; without
            // this, a start after a stop would throw a NullPointerException.
            mSmartLink = SmartLink.getInstance();

            mSmartLink.open();

            Log.d(TAG,"SmartLink open end!");

            try {
                byte[] message = sendMessage.getBytes("UTF8");

                Log.d(TAG, "send message: " + message);

                // Route info is set only when host or dns is non-empty, and the missing one is
                // passed as an empty array. The dns bytes go in the first argument and the host
                // bytes in the second.
                if(!TextUtils.isEmpty(host) || !TextUtils.isEmpty(dns)){
                    byte[] hostBytes = TextUtils.isEmpty(dns) ? new byte[0] : dns.getBytes();
                    byte[] dnsBytes = TextUtils.isEmpty(host) ? new byte[0] : host.getBytes();

                    mSmartLink.setRouteInfo(hostBytes, dnsBytes, netBit);
                }

                mSmartLink.setTransportMode(phoneRadio, sendInterval);

                mSmartLink.setContent(message);

                mSmartLink.start();

                Log.d(TAG,"start SmartLink!");
            } catch (UnsupportedEncodingException e) {

                Log.d(TAG,"UnsupportedEncodingException");
            }
        }

    }

    public void stopSmartLink() {
        synchronized (this){
            if (mSmartLink != null) {
                Log.d(TAG,"stopSmartLink");
                mSmartLink.stop();
                mSmartLink = null;
            }
        }
    }
}
