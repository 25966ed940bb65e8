/*
 * Stand-in for the video SDK's IPC view helper (com.aliyun.iot.demo.ipcview, absent from the tree
 * and not served by any registry): keeps the context and version it is initialised with.
 */
package com.aliyun.iot.demo.ipcview;

import android.content.Context;

public class IPCViewHelper {
    private static final IPCViewHelper sInstance = new IPCViewHelper();
    private Context context;
    private String version;

    public static IPCViewHelper getInstance() {
        return sInstance;
    }

    public void init(Context context, String version) {
        this.context = context;
        this.version = version;
    }
}
