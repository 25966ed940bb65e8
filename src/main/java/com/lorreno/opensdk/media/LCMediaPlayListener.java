/*
 * Turns each player callback into an event object and broadcasts it through
 * `java.util.Observable`. Each callback logs, then calls `setChanged` before `notifyObservers`,
 * because `Observable` delivers nothing unless the changed flag is set. Observers run
 * synchronously on the thread that made the callback, in the order that `Observable` keeps them.
 * Several callbacks map to event classes with generic names, so observers must tell events apart
 * by their class.
 */
package com.lorreno.opensdk.media;

import android.os.Handler;
import android.os.Looper;

import com.open.common.log.Logger;
import com.lorreno.common.play.IPlayListener;
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent;
import com.lorreno.opensdk.base.event.EventCode;
import com.lorreno.opensdk.base.event.EventName;
import com.lorreno.opensdk.base.event.EventRecord;
import com.lorreno.opensdk.base.event.EventSource;
import com.lorreno.opensdk.base.event.EventTag;
import com.lorreno.opensdk.base.event.EventType;
import com.lorreno.opensdk.base.event.EventWindow;
import com.lorreno.opensdk.base.event.IvsInfoEvent;
import com.lorreno.opensdk.base.event.PlayerResultEvent;
import com.lorreno.opensdk.base.event.ProgressStatusEvent;
import com.lorreno.opensdk.base.event.ReceiveDataEvent;
import com.lorreno.opensdk.base.event.RecordStopEvent;
import com.lorreno.opensdk.base.event.ResolutionChangedEvent;
import com.lorreno.opensdk.base.event.StreamCallbackEvent;
import com.lorreno.opensdk.base.event.StreamLogInfoEvent;

import java.util.Observable;

public class LCMediaPlayListener extends Observable implements IPlayListener {

    private static final String tag = "LCMediaPlayListener";
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; the callbacks
     * below notify directly without using it.
     */
    protected Handler handler;
    public LCMediaPlayListener() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPlayerResult(String uuid, String code, int resultSource) {
        Logger.d(tag,"onPlayerResult context:" + uuid + ",code:" + code + ",resultSource:" + resultSource);
        // Without `setChanged`, `notifyObservers` is a no-op; `notifyObservers` clears the flag
        // again before calling the observers.
        this.setChanged();
        this.notifyObservers(new PlayerResultEvent(uuid, code, resultSource));
    }

    @Override
    public void onResolutionChanged(String uuid, int width, int height) {
        Logger.d(tag,"onResolutionChanged context:" + uuid + ",width:" + width + ",height:" + height);
        this.setChanged();
        this.notifyObservers(new ResolutionChangedEvent(uuid, width, height));
    }

    @Override
    public void onFrameLost(String uuid) {
        Logger.d(tag,"onFrameLost context:" + uuid);
        this.setChanged();
        // A lost frame is delivered as an `EventSource`.
        this.notifyObservers(new EventSource(uuid));
    }

    @Override
    public void onPlayBegan(String uuid) {
        Logger.d(tag,"onPlayBegan context:" + uuid);
        this.setChanged();
        // A playback start is delivered as an `EventCode`.
        this.notifyObservers(new EventCode(uuid));
    }

    @Override
    public void onRecordStop(String uuid, int errCode) {
        Logger.d(tag,"onRecordStop context:" + uuid + ",error:" + errCode);
        this.setChanged();
        this.notifyObservers(new RecordStopEvent(uuid, errCode));
    }

    @Override
    public void onReceiveData(String uuid, int len) {
        // The one callback that is not logged; it only notifies.
        this.setChanged();
        this.notifyObservers(new ReceiveDataEvent(uuid, len));
    }

    @Override
    public void onStreamCallback(String uuid, byte[] buffer, int len) {
        Logger.d(tag,"onStreamCallback context:" + uuid + ",len:" + len);
        this.setChanged();
        // The buffer is handed to the observers as received, together with `len`.
        this.notifyObservers(new StreamCallbackEvent(uuid, buffer, len));
    }

    @Override
    public void onPlayFinished(String uuid) {
        Logger.d(tag,"onPlayFinished context:" + uuid);
        this.setChanged();
        // A finished playback is delivered as an `EventTag`.
        this.notifyObservers(new EventTag(uuid));
    }

    @Override
    public void onFileTime(String uuid, long begineTime, long endTime) {
        Logger.d(tag,"onFileTime context:" + uuid + ",begineTime:" + begineTime + ",endTime:" + endTime);
        this.setChanged();
        // The file time range is delivered as an `EventWindow`.
        this.notifyObservers(new EventWindow(uuid, begineTime, endTime));
    }

    @Override
    public void onPlayerTime(String uuid, long time) {
        Logger.d(tag,"onPlayerTime context:" + uuid + ",time:" + time);
        this.setChanged();
        // The playback time is delivered as an `EventRecord`.
        this.notifyObservers(new EventRecord(uuid, time));
    }

    @Override
    public void onNetworkDisconnected(String uuid) {
        Logger.d(tag,"onNetworkDisconnected context:" + uuid);
        this.setChanged();
        // A network disconnect is delivered as an `EventType`.
        this.notifyObservers(new EventType(uuid));
    }

    @Override
    public void onBadFile(String uuid) {
        Logger.d(tag,"onBadFile context:" + uuid);
        this.setChanged();
        // A bad file is delivered as an `EventName`.
        this.notifyObservers(new EventName(uuid));
    }

    @Override
    public void onIVSInfo(String uuid, String szRuleInfo, long ntime, long frameSeq, long len) {
        Logger.d(tag,"onIVSInfo context:" + uuid + ",ivsInfo:" + szRuleInfo + ",type:" + ntime + ",len:" + frameSeq + ",realLen:" + len);
        this.setChanged();
        // Arguments are passed in the same order as the callback receives them.
        this.notifyObservers(new IvsInfoEvent(uuid, szRuleInfo, ntime, frameSeq, len));
    }

    @Override
    public void onProgressStatus(String uuid, String status) {
        Logger.d(tag,"onProgressStatus context:" + uuid + ",logMessage:" + status);
        this.setChanged();
        this.notifyObservers(new ProgressStatusEvent(uuid, status));
    }

    @Override
    public void onStreamLogInfo(String uuid, String log) {
        Logger.d(tag,"onStreamLogInfo context:" + uuid + ",logMessage:" + log);
        this.setChanged();
        // Unlike the other events, the log text comes first and the uuid second.
        this.notifyObservers(new StreamLogInfoEvent(log, uuid));
    }

    @Override
    public void onConnectInfoConfig(String uuid, String szIP, String nLocalPort, int nRemotePort, int nConnType) {
        Logger.d(tag,"onConnectInfoConfig context:" + uuid + ",requestId:" + szIP + ",ip:" + nLocalPort + ",localPort:" + nRemotePort + ",remotePort:" + nConnType);
        this.setChanged();
        // Forwards the five arguments in callback order.
        this.notifyObservers(new ConnectInfoConfigEvent(uuid, szIP, nLocalPort, nRemotePort, nConnType));
    }
}
