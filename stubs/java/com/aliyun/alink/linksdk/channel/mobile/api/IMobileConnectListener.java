/*
 * Stand-in for the IoT cloud SDK's push channel state listener (not served by any registry).
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
