/*
 * A string key-value store of request settings, built by createConfig with flow info, user agent
 * and device UUID. Product key and secret are not read from the map. getValue answers those two
 * keys from a data source held in a static field, so every configuration reads the one passed to
 * the latest createConfig call.
 */
package com.v2.clhttpclient.api;

import java.util.HashMap;
import java.util.Map;

public class BaseConfiguration {
    private static BaseConfigDataSource mDataSource;
    private Map<String, Object> mMap = new HashMap<String, Object>();

    public interface BaseConfigDataSource {
        String getProductKey();

        String getProductSecret();
    }

    public static final BaseConfiguration createConfig(BaseConfigDataSource dataSource,
                                                       String flowInfo,
                                                       String userAgent,
                                                       String deviceUuid) {
        // Static, so this replaces the data source seen by configurations built earlier too.
        mDataSource = dataSource;
        BaseConfiguration config = new BaseConfiguration();
        config.setString(BaseRequestWrapper.KEY_FLOW_INFO, flowInfo);
        config.setString(BaseRequestWrapper.KEY_USER_AGENT, userAgent);
        config.setString(BaseRequestWrapper.KEY_DEVICE_UUID, deviceUuid);
        return config;
    }

    public void setString(String key, String value) {
        if (null != mMap) {
            mMap.put(key, value);
        }
    }

    public void setString(Map map) {
        if (null != mMap) {
            mMap.putAll(map);
        }
    }

    public Object getValue(String key) {
        Object object = null;
        if (null != mMap) {
            object = mMap.get(key);
        }

        // Checked after the map lookup and matched ignoring case, so "PRODUCT_SECRET" also goes to
        // the data source, and a value stored under these keys with setString is never returned.
        if (BaseRequestWrapper.KEY_PRODUCT_KEY.equalsIgnoreCase(key)) {
            object = mDataSource.getProductKey();
        } else if (BaseRequestWrapper.KEY_PRODUCT_SECRET.equalsIgnoreCase(key)) {
            object = mDataSource.getProductSecret();
        }
        return object;
    }
}
