/*
 * Stand-in for the IoT cloud SDK's device-provisioning record (com.aliyun.alink.business
 * .devicecenter, not served by any registry).
 */
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String linkType;
}
