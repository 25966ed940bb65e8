/*
 * Performs one blocking relay IP and port lookup as a runnable. run calls getRelayIpPort on the
 * injected IGetLogonServerInfo, wraps the returned string with srcId, streamName and shareId in a
 * StreamResultInfo, and hands it to the callback. streamName is not sent to the lookup; it only
 * labels the result and the log lines.
 */
package com.v3.clsdk;

import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.StreamResultInfo;

/**
 * GetRelayIpPortTask
 */
public class GetRelayIpPortTask implements ITaskRunnable {
    private static final String TAG = "GetRelayIpPortTask";
    String                      srcId;
    private String              streamName;
    String                      channelName;
    int                         channelNo;
    String                      shareId;
    String                      token;

    CLCallback<StreamResultInfo>         mListener;

    SessionDef.IGetLogonServerInfo  mTask;

    /**
     * GetRelayIpPortTask - construct function
     */
    public GetRelayIpPortTask(SessionDef.IGetLogonServerInfo task, CLCallback<StreamResultInfo> cb, String srcId, String streamName,
                          String channelName, int channelNo, String shareId, String token){
        this.srcId = srcId;
        this.streamName = streamName;
        this.channelName = channelName;
        this.channelNo = channelNo;
        this.shareId = shareId;
        this.token = token;
        this.mTask = task;
        mListener = cb;
    }

    @Override
    public void run() {
        CLLog.d(TAG, String.format("getRelayIpPort:%s_%s_%s,start", srcId,streamName,shareId));
        // Blocks the pool thread until the lookup returns; the raw string is passed on without
        // parsing.
        String retString = mTask.getRelayIpPort(srcId, channelName, channelNo, shareId, token);
        StreamResultInfo resdata = new StreamResultInfo(srcId, streamName, shareId, retString);
        CLLog.d(TAG, String.format("getRelayIpPort:%s_%s_%s,end", srcId,streamName,shareId));
        // With no callback, the result is discarded after logging.
        if (mListener != null) {
            mListener.onResponse(resdata);
        }
    }

    @Override
    public void stop() {
    }

}
