/*
 * Converts recorded camera playback into an MP4 file by pointing the CMMFRaw2Mp4 muxer at a
 * playback URL and a timeline array. One start overload builds the URL from a device ID alone. The
 * other first opens a download stream session for the camera, requests playback on it and builds
 * the URL around that session. stop tears down the session, the muxer and the data source, and
 * either start calls it on failure.
 */
package com.v2.clsdk.fullrelay;

import android.content.Context;
import android.text.TextUtils;

import com.pelderex.Raw2Mp4.CMMFRaw2Mp4;
import com.v2.clsdk.CLXDeviceSession;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.FlowUtils;
import com.v2.clsdk.dns.CLDNS;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CameraInfo;
import com.v2.clsdk.player.CLXPlayerControllerInterface;
import com.v2.clsdk.player.PlayerUtils;
import com.v3.clsdk.console.CLXSessionConsoleDataSource;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.session.CLSessionRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class MatRaw2Mp4Proxy {

    public final static int MP4_MUX_PROGRESS = 1;
    public final static int MP4_MUX_FILEPATH = 2;

    private static final String TAG = "MatRaw2Mp4Proxy";
    /**
     * Muxer created afresh by each start and released by stop; progress is reported to the
     * listener passed to create.
     */
    private CMMFRaw2Mp4 mMatRaw2Mp4;
    /**
     * Handed to the download session in the CameraInfo overload; stop clears it, so setDataSource
     * must be called again before the next such start.
     */
    private CLXSessionConsoleDataSource mDataSource;

    public void setDataSource(CLXSessionConsoleDataSource dataSource){
        CLLog.d(TAG, "setDataSource");
        if(dataSource!=null){
            CLLog.d("CLSessionRouter", "setDataSource DataSource value not null , UnifiledId: "
                    +dataSource.getUnifiledId()+",Account: "+dataSource.getAccount());
        }
        mDataSource = dataSource;
    }

    public boolean start(Context context, String deivceID, String strDestMp4, String progressName, String mFlv_path, long[] timelineArr, CMMFRaw2Mp4.OnProgressListener onPercentChange, CLXPlayerControllerInterface.PLAYBACK_TYPE type) {
        // Returns false without creating anything when the destination path, FLV path or device ID
        // is empty or the timeline is null.
        if (TextUtils.isEmpty(strDestMp4) || TextUtils.isEmpty(mFlv_path) || TextUtils.isEmpty(deivceID) || timelineArr == null) {
            CLLog.d(TAG, String.format("start failed, params is error, and params=[filePath=[%s],region=[%s],deviceId=[%s]]", strDestMp4,
                    mFlv_path, deivceID));
            return false;
        }

        // No stream session is passed here, so the URL is built from the device ID and FLV path
        // only; headers come from getFlowInfoHeaders.
        String playbackUrl = PlayerUtils.formatPlaybackUrl(deivceID, "", "", null, mFlv_path,"",type);
        CLLog.d(TAG, String.format("Start, filePath = %s, region = %s", strDestMp4, mFlv_path));

        mMatRaw2Mp4 = new CMMFRaw2Mp4();
        try {
            mMatRaw2Mp4.create(CLLog.getPlayerLogLevel(), onPercentChange);
            mMatRaw2Mp4.setMp4Path(strDestMp4);
            if(!TextUtils.isEmpty(progressName)){
                mMatRaw2Mp4.setMp4BaseFileName(progressName);
            }
            mMatRaw2Mp4.start(playbackUrl, FlowUtils.getFlowInfoHeaders(context), timelineArr);
        } catch (Exception e) {
            // Any exception from the muxer tears down the partial state through stop and is
            // reported as false.
            CLLog.e(TAG, String.format("Exception : %s", e.toString()));
            e.printStackTrace();
            stop();
            return false;
        }

        return true;
    }

    /**
     * Set only by the CameraInfo overload, and stopped and cleared by stop.
     */
    private CLStreamSession downloadSession;

    /**
     * No parameter checks here: cameraInfo must be non-null and timelineArr must hold at least
     * three entries, since indexes 1 and 2 are read for the request and the log even on the
     * plain-device branch.
     */
    public boolean start(Context context, CameraInfo cameraInfo, String strDestMp4, String progressName, String mFlv_path, long[] timelineArr, CMMFRaw2Mp4.OnProgressListener onPercentChange, CLXPlayerControllerInterface.PLAYBACK_TYPE type)
    {
        CLXDeviceSession clxDeviceSession = new CLXDeviceSession(cameraInfo);
        downloadSession = CLSessionRouter.getInstance().getDownloadSession(context, clxDeviceSession.getDeviceId(), clxDeviceSession.getCameraModel(), CLDNS.getLookupServer(), clxDeviceSession.getRelayHost(), clxDeviceSession.getRelayPort(),
                !TextUtils.isEmpty(clxDeviceSession.getShareId()), clxDeviceSession.getShareId(), false, clxDeviceSession.getIv2(), clxDeviceSession.getKey2(), clxDeviceSession.getKey3(), mDataSource, clxDeviceSession.getRelaySrcId(),clxDeviceSession.getChannelNo());


        // GB devices and NVRs request stream type 0 with a JSON time range, and GB devices also
        // send a start-play command over the command session; other cameras request type 1 with
        // only the start time. For example, timelineArr[1]=1000 and timelineArr[2]=2000 give the
        // range {"hd_sd":1,"start_time":1000,"end_time":2000}.
        if(cameraInfo.isGBDevice()){
            downloadSession.startLiveStream(0, timelineArr[1], ProtoLogManager.generateRequestId(), getGBPBParam(timelineArr[1] , timelineArr[2]), 2);
            clxDeviceSession.getCmdSession().gbSendStartPlay(cameraInfo.getSrcId(), ProtoLogManager.generateRequestId());
        }else if(cameraInfo.isNVRDevice()){
            downloadSession.startLiveStream(0, timelineArr[1], ProtoLogManager.generateRequestId(), getGBPBParam(timelineArr[1] , timelineArr[2]), 2);
        }else {
            downloadSession.startLiveStream(1, timelineArr[1], ProtoLogManager.generateRequestId(), null, 2);
        }


        // Unlike the device-ID overload, the URL carries the download session, and the download
        // variant of the flow headers is used.
        String playbackUrl = PlayerUtils.formatPlaybackUrl(clxDeviceSession.getDeviceId(), "", "", downloadSession, mFlv_path,"",type);
        CLLog.d(TAG, "playbackUrl is "+playbackUrl +" ," +
                "filePath is"+strDestMp4+ " fileName is " + progressName+
                " timelineArr[1] is"+timelineArr[1]+ " timelineArr[2] is "+timelineArr[2]);

        mMatRaw2Mp4 = new CMMFRaw2Mp4();
        try {
            mMatRaw2Mp4.create(CLLog.getPlayerLogLevel(), onPercentChange);
            mMatRaw2Mp4.setMp4Path(strDestMp4);

            if(!TextUtils.isEmpty(progressName)){
                mMatRaw2Mp4.setMp4BaseFileName(progressName);
            }
            mMatRaw2Mp4.start(playbackUrl, FlowUtils.getFlowInfoDownloadHeaders(context), timelineArr);
        } catch (Exception e) {
            CLLog.e(TAG, String.format("Exception : %s", e.toString()));
            e.printStackTrace();
            stop();
            return false;
        }

        return true;
    }

    /**
     * Returns an empty string if JSONException is thrown, so the stream request then goes out with
     * an empty range.
     */
    private String getGBPBParam(long start_time ,long end_time){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hd_sd",1);
            jsonObject.put("start_time",start_time);
            jsonObject.put("end_time",end_time);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every resource field is nulled after release, so repeated calls do nothing further; the
     * result is always true.
     */
    public boolean stop()
    {
        CLLog.d(TAG, "Stop");
        if( downloadSession != null){
            downloadSession.stopLiveStream();
            downloadSession = null;
        }
        if(mMatRaw2Mp4!=null){
            mMatRaw2Mp4.stop();
            mMatRaw2Mp4.destroy();
            mMatRaw2Mp4 = null;
        }

        if(mDataSource != null){
            mDataSource = null;
        }
        return true;
    }
}
