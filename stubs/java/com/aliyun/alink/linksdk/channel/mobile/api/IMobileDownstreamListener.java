/*
 * Stand-in for the IoT cloud SDK's push channel message listener (not served by any registry).
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String topic, String data);

    boolean shouldHandle(String topic);
}
