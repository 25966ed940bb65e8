/*
 * Module that keeps the shared DNS and configuration in its inherited fields and uses them to
 * build device-data objects; instances come only from createRequest, since the constructor is
 * private.
 */
package com.v2.proxy;

import com.v2.cldevicedata.CLDeviceData;
import com.v2.cldevicedata.CdsType;
import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.IDns;

import org.json.JSONObject;

public class CLOpenModule extends BaseRequestWrapper implements IOpenModule {

    public static CLOpenModule createRequest(IDns mApi, BaseConfiguration mConfig) {
        return new CLOpenModule(mApi, mConfig);
    }

    private CLOpenModule(IDns mApi, BaseConfiguration mConfig) {
        this.mDns = mApi;
        this.mConfig = mConfig;
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }

    @Override
    public IDeviceData createDeviceData() {
        // Each call creates a fresh handler and a fresh instance, built for CLDeviceData in
        // dynamic mode with this module's DNS and configuration.
        IDeviceData iDeviceData = new com.v2.cldevicedata.impl.CLInvocationHandler().createInstance(CLDeviceData.class, this.mDns, this.mConfig, CdsType.DYNAMIC);
        return iDeviceData;
    }
}
