/*
 * Runs pre-hole-punching for peer connections on a background handler thread and tracks which new
 * P2P channels are usable. After init, preHolePunch queues work: a device id leads to an old-style
 * hole-punch packet over a logon session, while a stream session is asked to set up its new P2P
 * channel. Status and RTT callbacks, keyed as deviceid_channelno, fill a list of channels reported
 * OK and a map of their latest round-trip times. containHoleSession is true only for a listed key
 * whose RTT sample is fast and recent. uninit stops the thread and drops the singleton.
 */
package com.v3.clsdk.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.UtilException;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.p2p.MessageDef;
import com.v3.clsdk.protocol.CLStreamSession;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HolePunchManager {
    private static final String  TAG = "HolePunchManager";
    private static volatile HolePunchManager instance;
    /**
     * Thread and handler are static, so every instance shares them; posting before init or after
     * uninit finds mHandler null and the request is dropped.
     */
    private static HandlerThread mThread;
    private static Handler mHandler;
    /**
     * Message codes: 1 carries a device id for the old P2P path, 2 carries a CLStreamSession plus
     * a reqid bundle for the new path.
     */
    private static final int MSG_HOLE_OLD_P2P = 1;
    private static final int MSG_HOLE_NEW_P2P = 2;
    /**
     * Value of the JSON status field that marks a channel as punched.
     */
    private static final String STATUS_OK = "1";
    /**
     * Maximum age of an RTT sample, 60000 ms; meetRTT rejects anything older.
     */
    private static final int LIMIT_TIMESTAMP = 1000*60;//毫秒
    /**
     * Cap on requests handled by one handler, counting both message types together; the eleventh
     * and later are ignored.
     */
    private static final int MAX_PRE_HOLE_SIZE = 10;
    /**
     * 打洞RTT阈值
     */
    private static final int LIMIT_RTT = 100;
    /**
     * 新P2P通道的RTT结果;Key: deviceid_channelno
     */
    private Map<String, RTTInfo > rttMap = new ConcurrentHashMap<>();
    /**
     * Keys of new P2P channels reported with status OK, in the same deviceid_channelno form as
     * rttMap; copy-on-write, so reads from other threads need no lock.
     */
    private List<String> mHoleList = new CopyOnWriteArrayList<>();

    /**
     * Double-checked lazy singleton; the volatile field lets other threads see the fully built
     * object. uninit resets it to null.
     */
    public static HolePunchManager getInstance(){
        if(null==instance){
            synchronized (HolePunchManager.class){
                if(null==instance){
                    instance = new HolePunchManager();
                }
            }
        }
        return instance;
    }
    /**
     * Must run before any preHolePunch call, because postMsg does nothing while mHandler is null.
     * Calling it again creates a new thread and handler whose counter starts at 0.
     */
    public void init(){
        mThread = new HandlerThread("HolePunch");
        mThread.start();
        mHandler = new Handler(mThread.getLooper()){
            // Counts requests handled by this handler only; a handler created by a later init
            // starts again at 0.
            private int count = 0;
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_HOLE_OLD_P2P:
                        // Null payloads are dropped without counting; once 10 requests have run,
                        // every later one is ignored.
                        if(count >= MAX_PRE_HOLE_SIZE ||null==msg.obj){
                            return;
                        }
                        String deviceId = String.valueOf(msg.obj);
                        // Runs on the HolePunch thread, so the network send never blocks the
                        // caller; the boolean result is not kept and the attempt counts whether or
                        // not it succeeded.
                        holePunchOldP2PStart(deviceId);
                        count ++;
                        break;
                    case MSG_HOLE_NEW_P2P:
                        if(count >= MAX_PRE_HOLE_SIZE ||null==msg.obj){
                            return;
                        }
                        final CLStreamSession session = (CLStreamSession) msg.obj;
                        Bundle bundle = msg.getData();
                        String reqid = null;
                        if(bundle!=null){
                            // postMsg always attaches a bundle, but reqid can still be null if the
                            // caller passed null.
                            reqid = bundle.getString("reqid");
                        }
                        session.preSetupP2PChannel(reqid);
                        count++;
                        break;
                }


            }
        };
    }

    /**
     * 预打洞，仅在设备在线时发起
     * @param deviceId  设备id
     */
    public void preHolePunch(String deviceId){
        // Offline devices are skipped before anything is queued, so they never use up the cap.
        if(CLMessageManager.getInstance().isCameraOnline(deviceId)){
            postMsg(deviceId);
        }

    }

    /**
     * 新P2P通道预打洞
     * @param session  流会话
     * @param reqid     请求id
     */
    public void preHolePunch(CLStreamSession session,String reqid){
        // No online check on this path; the request is queued whenever the handler exists.
        postMsg(session,reqid);

    }
    private void postMsg(String deviceId){
        if(mHandler!=null){
            Message  message = mHandler.obtainMessage(MSG_HOLE_OLD_P2P,deviceId);
            mHandler.sendMessage(message);
        }
    }
    private  void postMsg(CLStreamSession session, String reqid){
        if(mHandler!=null){
            Message  message = mHandler.obtainMessage(MSG_HOLE_NEW_P2P,session);
            Bundle bundle = new Bundle();
            bundle.putString("reqid", reqid);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }


    public void uninit(){
        if(mHandler!=null){
            // Removes every pending message and callback so queued hole punches do not run after
            // shutdown.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if(mThread!=null) {
            // quit ends the looper without processing messages still in the queue.
            mThread.quit();
            mThread = null;
        }
        rttMap.clear();
        // Clearing the singleton makes the next getInstance build a fresh object with an empty
        // hole list and RTT map.
        instance = null;
    }

    /**
     * 发起老P2P打洞请求
     * @param deviceId 设备id
     * @return true，成功发出请求包
     */
    private boolean holePunchOldP2PStart(String deviceId){
        // Gets a session id for the device from the reflection-loaded logon session, then sends
        // one hole-punch message through the router's logon session. Returns false when no session
        // was created, the send failed, or building the message threw.
        CLLog.i(TAG, String.format("HolePunch start oldP2P, %s is Logon online: %s",deviceId,
                CLMessageManager.getInstance().isCameraOnline(deviceId)));
        boolean flag = false;
        boolean result =false;
        // Session 0 is treated as no session and nothing is sent. The fallback holder returns 0.
        long session = LogonSessionProxy.getInstance().createSession(deviceId);
        CLLog.i(TAG,"Session = "+session);
        try {
            byte[] holePunchBytes = (new MessageDef.HolePunchMessage()).getBytes();
            if(session!=0){
                result = CLSessionRouter.getInstance().getLogonSession().sendData(session, holePunchBytes, 1, true);
                CLLog.i(TAG,"Send message ret: "+result);
            }
            flag = result;

        } catch (UtilException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 处理新P2P通道状态消息
     * @param status 结果状态
     * @param jsonData 返回数据
     */
    public void handleNewP2PChannelStatusMsg(int status, String jsonData){
        if(jsonData!=null){
            JSONObject object = null;
            try {
                object = new JSONObject(jsonData);
                String deviceID = object.optString("deviceid");
                String statusFlag = object.optString("status");
                int channelNo = object.optInt("channelno");

                // Only a status string of "1" adds the channel; any other value, or malformed
                // JSON, leaves the list unchanged.
                if(STATUS_OK.equals(statusFlag)){
                        StringBuilder key = new StringBuilder();
                        key.append(deviceID);
                        // optInt yields 0 when channelno is missing, so the suffix is added unless
                        // channelno is negative. Example: deviceid cam1 with channelno 2 gives
                        // cam1_2; channelno -1 gives just cam1.
                        if(channelNo>=0){
                            key.append("_").append(channelNo);
                        }
                        // Repeated reports for the same key keep a single entry.
                        if(!mHoleList.contains(key.toString())){
                            mHoleList.add(key.toString());
                        }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Stores the latest RTT sample when err is 0 and data is non-empty; a later sample for the
     * same key replaces the earlier one and is stamped with the current local time.
     */
    public void handleNewP2PChannelRTTMsg(int err,String data){
        if(err==0&&!TextUtils.isEmpty(data)){
            try {
                JSONObject  object = new JSONObject(data);
                String deviceID = object.optString("deviceid");
                String channelId = object.optString("channelId");
                int channelNo = object.optInt("channelno");
                int rtt = object.optInt("rtt");
                StringBuilder key = new StringBuilder();
                key.append(deviceID);
                if(channelNo>=0){
                    key.append("_").append(channelNo);
                }
                // The key is empty only when deviceid is absent and channelno is negative; such
                // samples are not stored.
                if(!TextUtils.isEmpty(key.toString())){

                    rttMap.put(key.toString(), new RTTInfo( deviceID,channelNo,channelId,rtt, System.currentTimeMillis()) );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * The argument must be a full key such as cam1_2 to match list entries. A listed channel whose
     * sample is slow or stale still returns false.
     */
    public boolean containHoleSession(String deviceid){
        if(mHoleList.contains(deviceid)){
          return  meetRTT(deviceid);
        }else {
            return false;
        }
    }
    /**
     * Removes one key from the hole list; its entry in rttMap stays until uninit.
     */
    public void clearHoleSession(String deviceid){
        if(mHoleList.contains(deviceid)){
            mHoleList.remove(deviceid);
        }
    }
    public void clearAllHoleSession(){
        mHoleList.clear();
    }

    /**
     * One RTT report: the device channel it came from, the measured rtt and the local time it
     * arrived, which meetRTT uses for the age check.
     */
    public class RTTInfo{
        private String deviceId;
        private String channelId;
        private int rtt;
        private long timestamp;
        private int channelNo;

        public RTTInfo(String deviceId, int channelNo,String channelId, int rtt, long timestamp) {
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.rtt = rtt;
            this.timestamp = timestamp;
            this.channelNo = channelNo;
        }

        public int getChannelNo() {
            return channelNo;
        }

        public void setChannelNo(int channelNo) {
            this.channelNo = channelNo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public int getRtt() {
            return rtt;
        }

        public void setRtt(int rtt) {
            this.rtt = rtt;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "RTTInfo{" +
                    "deviceId='" + deviceId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", rtt=" + rtt +
                    ", timestamp=" + timestamp +
                    ", channelNo=" + channelNo +
                    '}';
        }
    }
    /**
     * Returns the stored sample for a key, or null when the key is null, empty or never reported.
     */
    public RTTInfo getRtt(String key) {
        if (!TextUtils.isEmpty(key) && rttMap != null) {
            return rttMap.get(key);
        }
        return null;
    }
    /**
     * Example: rtt 80 stored 30000 ms ago passes; rtt 80 stored 70000 ms ago fails the 60000 ms
     * limit; rtt 100 fails because the bound is strict.
     */
    public boolean meetRTT(String key) {
        if (!TextUtils.isEmpty(key)) {
            RTTInfo info = rttMap.get(key);
            if (info != null) {
                if (info.getRtt() < LIMIT_RTT && System.currentTimeMillis() - info.getTimestamp() < LIMIT_TIMESTAMP) {
                    return true;
                }
            }
        }
        return false;
    }
}
