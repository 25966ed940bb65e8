/*
 * Stand-in for the Espressif provisioning library: a provisioning session with the device. init(null)
 * sends the session request (security scheme 0) to the device's prov-session endpoint; the device's
 * answer, handed to init, establishes the session, and the listener hears of it either way.
 */
package com.espressif.provision.session;

import com.espressif.provision.security.Security;
import com.espressif.provision.transport.ResponseListener;
import com.espressif.provision.transport.Transport;
import com.espressif.provision.utils.MessageUtil;

public class Session {
    public interface SessionListener {
        void OnSessionEstablished();

        void OnSessionEstablishFailed(Exception e);
    }

    private static final String SESSION_PATH = "prov-session";

    public SessionListener sessionListener;
    private final Transport transport;
    private final Security security;
    private volatile boolean established;

    public Session(Transport transport, Security security) {
        this.transport = transport;
        this.security = security;
    }

    /** With null, starts the session; with the device's answer, completes it. */
    public void init(byte[] response) {
        if (response == null) {
            transport.sendConfigData(SESSION_PATH, MessageUtil.createSessionRequest(), new ResponseListener() {
                @Override
                public void onSuccess(byte[] returnData) {
                    init(returnData);
                }

                @Override
                public void onFailure(Exception e) {
                    if (sessionListener != null) sessionListener.OnSessionEstablishFailed(e);
                }
            });
            return;
        }
        established = MessageUtil.processSessionResponse(response);
        if (sessionListener == null) return;
        if (established) {
            sessionListener.OnSessionEstablished();
        } else {
            sessionListener.OnSessionEstablishFailed(new RuntimeException("the device refused the session"));
        }
    }

    public boolean isEstablished() {
        return established;
    }

    public Transport getTransport() {
        return transport;
    }

    public Security getSecurity() {
        return security;
    }
}
