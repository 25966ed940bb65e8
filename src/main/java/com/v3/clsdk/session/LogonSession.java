/*
 * Extends the command-session contract with per-device sessions: createSession returns a long id
 * for a device and destroySession accepts such an id. It also adds P2P setup from a context, logon
 * parameters and callback, access to the P2P wrapper, resource-id checks and per-device connection
 * type.
 */
package com.v3.clsdk.session;

import android.content.Context;

import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.v3.clsdk.model.LogonParam;
import com.v3.clsdk.protocol.CLCmdSession;

public interface LogonSession extends CLCmdSession {
    @Override
    void connect(String userAccount, String password, String host, String port, String appKey, String uniqueId);

    @Override
    void disconnect();

    @Override
    long getHandle();

    @Override
    void uninit();

    long createSession(String deviceId);

    void destroySession(long sessionId);

    void init(Context context, LogonParam param, P2PWrapperCallback callback);

    P2PWrapper getP2pWrapper();

    boolean isValidFullResourceId(String resourceId);

    boolean isFriendFullResouceId(String resourceId);

    String parseResourceId(String resourceId);

    int getP2pConnectType(String deviceId);
}
