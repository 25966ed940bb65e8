/*
 * Stand-in for the IoT cloud SDK's device panel callback (com.aliyun.alink.linksdk.tmp, not
 * served by any registry).
 */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
