/*
 * Acts as the singleton ILoginListener that LoginManager calls back, and fans each callback out to
 * observers registered through subscribe. Observers live in a HashMap keyed by observer with a
 * caller-supplied id string. Every read or write of the map holds its lock, so dispatch and
 * subscription changes never overlap. Void callbacks reach every observer, while onLoginResult
 * returns the answer of a single observer, or 0 when none is subscribed.
 */
package com.open.opensdk.login;

import com.open.common.log.Logger;
import com.open.common.login.ILoginListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginListener implements ILoginListener {

    public interface ILoginObserver {

        int onLoginResult(int netSdk_PlayHandle, String deviceId, int loginType, int errorCode, String netSdkUrl);

        void onDeviceState(String deviceId, int deviceState, String deviceType);

        void onP2PLogInfo( String devLogInfo);

        void onNetSDKDisconnect(String deviceId, int deviceState);
    }

    private final String TAG = "LoginListener";
    /**
     * HashMap iteration order is unspecified, so the observer that onLoginResult asks is not
     * necessarily the earliest subscriber.
     */
    private final Map<ILoginObserver, String> mObserverMap = new HashMap<>();

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * loading supplies the thread safety.
     */
    private static class SingletonHolder {
        private static LoginListener sInstance = new LoginListener();
    }



    public static LoginListener getInstance() {
        return SingletonHolder.sInstance;
    }
    public static void clearInstance(){
        SingletonHolder.sInstance = null;
    }

    private LoginListener() {
    }

    @Override
    public void onDeviceState(String deviceId, int deviceState, String deviceType) {
        Logger.d(TAG, "onDeviceState:");
        // Observers are called while the lock is held, so a subscribe or unSubscribe from another
        // thread waits until dispatch ends. One made from inside a callback on this thread would
        // change the map mid-iteration and raise ConcurrentModificationException.
        synchronized (mObserverMap) {
            for (Map.Entry<ILoginObserver, String> item : mObserverMap
                    .entrySet()) {
                item.getKey().onDeviceState(deviceId, deviceState, deviceType);
            }
        }
    }

    @Override
    public int onLoginResult(int netSdk_PlayHandle, String deviceId, int loginType, int errorCode, String netSdkUrl) {

        Logger.d(TAG, "onLoginResult type:"+netSdk_PlayHandle+",deviceSn:"+deviceId+",code:"+loginType
        +",devType:"+errorCode);

        synchronized (mObserverMap) {
            Set<Map.Entry<ILoginObserver, String>> set = mObserverMap.entrySet();
            // only the first observer is asked and decides the result
            for (Map.Entry<ILoginObserver, String> item : set) {
                return item.getKey().onLoginResult(netSdk_PlayHandle, deviceId, loginType, errorCode, netSdkUrl);
            }
        }
        return 0;
    }

    @Override
    public void onP2PLogInfo(String devLoginInfo) {

        Logger.d(TAG, "onP2PLogInfo:"+devLoginInfo);

        synchronized (mObserverMap) {
            for (Map.Entry<ILoginObserver, String> item : mObserverMap
                    .entrySet()) {
                item.getKey().onP2PLogInfo(devLoginInfo);
            }
        }
    }

    @Override
    public void onNetSDKDisconnect(String deviceId, int playHandle) {

        Logger.d(TAG, "onNetSDKDisconnect deviceSn:" + deviceId + ",devType:" + playHandle);

        synchronized (mObserverMap) {
            // Every observer is notified, whatever id it subscribed with.
            for (Map.Entry<ILoginObserver, String> item : mObserverMap
                    .entrySet()) {
                String devId = item.getValue();
                item.getKey().onNetSDKDisconnect(deviceId, playHandle);
            }
        }
    }

    /**
     * The map is keyed by observer, so subscribing the same observer again keeps one entry and
     * replaces its id.
     */
    public void subscribe(ILoginObserver oberver, String id) {
        synchronized (mObserverMap) {
            mObserverMap.put(oberver, id);
        }
    }

    /**
     * Removing an observer that is not subscribed leaves the map unchanged.
     */
    public void unSubscribe(ILoginObserver oberver) {
        synchronized (mObserverMap) {
            mObserverMap.remove(oberver);
        }
    }

    public void unSubscribeAll() {
        synchronized (mObserverMap) {
            mObserverMap.clear();
        }
    }



}
