/*
 * Keeps one IPCDevice per device id in a process-wide singleton. An entry whose isValid() returns
 * false is rebuilt on lookup. Both lookup overloads share this map. The callback overload calls
 * onComplete itself only on a valid cache hit; otherwise it hands the callback to the IPCDevice
 * constructor.
 */
package com.aliyun.iotx.linkvisual.devmodel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.HashMap;
import java.util.Map;

public class DevManager {

    private Map<String, IPCDevice> deviceList = new HashMap<>();
    private Context context;

    private DevManager() {
    }

    /**
     * The holder delays creating the singleton until getDevManager first loads this class, and the
     * JVM creates it once.
     */
    private static class PanelDeviceHolder {
        private final static DevManager devManager = new DevManager();
    }

    public static DevManager getDevManager() {
        return PanelDeviceHolder.devManager;
    }

    /**
     * Each IPCDevice created afterwards gets this context. Devices created before init get null.
     */
    public void init(Context context) {
        this.context = context;
    }

    public IPCDevice getIPCDevice(String deviceId) {
        if (deviceList == null) {
            deviceList = new HashMap<>();
        } else {
            if (!deviceList.isEmpty() && deviceList.containsKey(deviceId)) {
                IPCDevice device = deviceList.get(deviceId);
                // An invalid cached device is swapped for a new one under the same id.
                if (!device.isValid()) {
                    deviceList.remove(deviceId);
                    device = new IPCDevice(context, deviceId);
                    deviceList.put(deviceId, device);
                }
                return device;
            }
        }
        // This line is reached for any id not yet cached. HashMap also accepts null as a key.
        IPCDevice device = new IPCDevice(context, deviceId);
        deviceList.put(deviceId, device);
        return device;
    }

    public IPCDevice getIPCDevice(String deviceId, IPanelCallback callback) {
        if (deviceList == null) {
            deviceList = new HashMap<>();
        } else {
            if (!deviceList.isEmpty() && deviceList.containsKey(deviceId)) {
                IPCDevice device = deviceList.get(deviceId);
                if (!device.isValid()) {
                    deviceList.remove(deviceId);
                    // For a rebuilt device the callback goes to the constructor and is not called
                    // here.
                    IPCDevice ipcDevice = new IPCDevice(context, deviceId, callback);
                    deviceList.put(deviceId, ipcDevice);
                    return ipcDevice;
                }
                // A valid cached device reports completion right away with true and null.
                if (callback != null) {
                    callback.onComplete(true, null);
                }
                return device;
            }
        }
        IPCDevice ipcDevice = new IPCDevice(context, deviceId, callback);
        deviceList.put(deviceId, ipcDevice);
        return ipcDevice;
    }
}
