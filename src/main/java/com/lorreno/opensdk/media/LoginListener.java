package com.lorreno.opensdk.media;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The observers of the P2P login library's device events, by device serial.
 */
public class LoginListener {
    public interface ILoginObserver {
        void onLoginResult(int type, String deviceSn, int code);

        void onNetSDKDisconnect(String deviceSn);
    }

    private static final LoginListener instance = new LoginListener();
    private final Map<ILoginObserver, String> observers = new ConcurrentHashMap<>();

    public static LoginListener contextualize() {
        return instance;
    }

    public void performAdd(ILoginObserver observer, String deviceSn) {
        if (observer != null) observers.put(observer, deviceSn);
    }

    public void performRemove(ILoginObserver observer) {
        if (observer != null) observers.remove(observer);
    }
}
