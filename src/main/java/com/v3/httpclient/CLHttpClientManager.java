/*
 * Provides one shared CLHttpClient through a singleton that init must configure before getInstance
 * is first called. Each sync or async request first has its domain reduced to the part after the
 * scheme; if that domain is new, it is added to the shared list and the client is rebuilt. An
 * event message is then opened before sending and filled with the response's codes and end time
 * afterwards. uninit clears the list and drops the instance, so init is needed again before the
 * next getInstance.
 */
package com.v3.httpclient;

import android.text.TextUtils;

import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.model.CLGPAPIReqMessage;
import com.v3.httpclient.http.CLHttpClient;
import com.v3.httpclient.http.CLRequest;
import com.v3.httpclient.http.CLResponse;
import com.v3.httpclient.http.InnerCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CLHttpClientManager {

    private static final String TAG = "CLHttpClientManager";
    private static volatile CLHttpClientManager INSTANCE;
    private CLHttpClient mCLHttpClient;

    /**
     * Holds the same list object that init received, not a copy, so checkHKPKDomain appends to the
     * caller's list and uninit clears it.
     */
    private static List<String> mDomains = new ArrayList<>();
    private static boolean mUseSecureClient;
    private static boolean bInit = false;

    private static final String SPLIT = "://";

    /**
     * bInit is checked only while INSTANCE is null, so after uninit this throws until init runs
     * again.
     */
    public static CLHttpClientManager getInstance() {
        if(INSTANCE == null) {
            synchronized (CLHttpClientManager.class) {
                if(!bInit) {
                    throw new IllegalStateException("Not init yet!");
                }
                if(INSTANCE == null) {
                    INSTANCE = new CLHttpClientManager();
                }
            }
        }
        return INSTANCE;
    }

    public static void init(final List<String> domains, final boolean useSecureClient) {
        synchronized (CLHttpClientManager.class) {
            CLHttpClientManager.mDomains = domains;
            CLHttpClientManager.mUseSecureClient = useSecureClient;
            bInit = true;
        }
    }

    private CLHttpClientManager() {
        mCLHttpClient = new CLHttpClient(mDomains, mUseSecureClient);
    }

    public CLResponse perform(CLRequest request) {
        String domain = request != null ? request.getDomain() : null;
        // Runs before logging and sending, so a request with a new domain is sent through the
        // rebuilt client.
        checkHKPKDomain(domain);
        CLGPAPIReqMessage clgpapiReqMessage = logStart(request);
        CLResponse response = mCLHttpClient.perform(request);
        logEnd(clgpapiReqMessage, response, request.getReqId());
        return response;
    }

    public void performAsync(final CLRequest request, final InnerCallback callback) {
        String domain = request != null ? request.getDomain() : null;
        checkHKPKDomain(domain);
        final CLGPAPIReqMessage msg = logStart(request);
        mCLHttpClient.performAsync(request, new InnerCallback() {
            @Override
            public void onResponse(CLResponse response) {
                // The event is completed before the caller's callback runs, and it is recorded
                // even when callback is null.
                CLHttpClientManager.this.logEnd(msg, response, request.getReqId());
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    public void addOnFailureCallback(CLOnFailureCallback onFailCallBack){
        mCLHttpClient.addOnFailureCallback(onFailCallBack);
    }

    public void removeOnFailureCallback(CLOnFailureCallback onFailCallBack){
        mCLHttpClient.removeOnFailureCallback(onFailCallBack);
    }

    // Strips the scheme and rebuilds the client when a new domain shows up.
    private void checkHKPKDomain(String domain) {
        if(TextUtils.isEmpty(domain)) {
            return;
        }

        String realDomain = domain;
        if(domain.contains(SPLIT)) {
            realDomain = domain.substring(domain.indexOf(SPLIT) + SPLIT.length());
        }
        
        synchronized (CLHttpClientManager.class) {
            if (!TextUtils.isEmpty(realDomain) && !mDomains.contains(realDomain)) {
                mDomains.add(realDomain);
                mCLHttpClient = new CLHttpClient(mDomains, mUseSecureClient);
            }
        }
    }

    public void uninit() {
        synchronized (CLHttpClientManager.class) {
            mDomains.clear();
            // Domains are cleared first, so a later instance built after a new init starts only
            // from the list that init passes.
            INSTANCE = null;
            bInit = false;
        }
    }

    private CLGPAPIReqMessage logStart(CLRequest request) {
        // "70010" is also the id that logEnd reports under, which pairs the start and end of one
        // request.
        CLGPAPIReqMessage clgpapiReqMessage = (CLGPAPIReqMessage) CLGPManager.getInstance().newEventMsg("70010");
        clgpapiReqMessage.setRegion(request.getDomain());
        clgpapiReqMessage.setPath(request.getPath());
        // Form data takes precedence over raw data; when neither is present, the body stays unset.
        if (request.getFormData() != null) {
            clgpapiReqMessage.setBody(URLEncoder.encode(request.getFormData().toString()));
        }else if (request.getData() != null) {
            clgpapiReqMessage.setBody(URLEncoder.encode(request.getData()));
        }
        return clgpapiReqMessage;
    }

    private void logEnd(CLGPAPIReqMessage msg, CLResponse response, String reqId) {
        // A null response still gets an end time, and its event is still sent.
        if (response != null) {
            msg.setStatusCode(response.getCode());
            msg.setSdkCode(response.getSdkCode());
            msg.setMsg(response.getMessage());
        }
        msg.setEndTime(System.currentTimeMillis());

        CLGPManager.getInstance().onEvent("70010", msg, reqId);
    }
}
