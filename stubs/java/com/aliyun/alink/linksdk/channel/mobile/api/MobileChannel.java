/*
 * Stand-in for the IoT cloud SDK's push channel (com.aliyun.alink.linksdk.channel, not served by
 * any registry): a service that is not rebuilt. It hands each message the cloud sends (in a run,
 * the start's "downstream" line calls deliver) to the listeners that take its topic.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static final MobileChannel sInstance = new MobileChannel();
    private final List<IMobileConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<IMobileDownstreamListener> downstreamListeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return sInstance;
    }

    public void registerConnectListener(boolean global, IMobileConnectListener listener) {
        connectListeners.add(listener);
    }

    public void registerDownstreamListener(boolean global, IMobileDownstreamListener listener) {
        downstreamListeners.add(listener);
    }

    /** A message from the cloud on a topic. */
    public void deliver(String topic, String data) {
        for (IMobileDownstreamListener l : downstreamListeners) {
            if (l.shouldHandle(topic)) l.onCommand(topic, data);
        }
    }
}
