/*
 * Stand-in for the IoT cloud SDK's push channel state (com.aliyun.alink.linksdk.channel, not
 * served by any registry).
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED, DISCONNECTED
}
