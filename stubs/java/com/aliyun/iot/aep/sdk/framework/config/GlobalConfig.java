/*
 * Stand-in for the IoT cloud SDK's environment settings (com.aliyun.iot.aep.sdk.framework.config,
 * not served by any registry): keeps the API and bone environments it is given.
 */
package com.aliyun.iot.aep.sdk.framework.config;

public class GlobalConfig {
    private static final GlobalConfig sInstance = new GlobalConfig();
    private String apiEnv;
    private String boneEnv;

    public static GlobalConfig getInstance() {
        return sInstance;
    }

    public void setApiEnv(String env) {
        apiEnv = env;
    }

    public void setBoneEnv(String env) {
        boneEnv = env;
    }
}
