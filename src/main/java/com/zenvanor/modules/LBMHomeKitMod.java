/*
 * Walks a device through Wi-Fi provisioning over its soft-AP transport, one script call per step,
 * with replies shaped as {true, ...} or {false, ...} by returnSuccess and returnError.
 * prepareSession opens the session, and every later step reads it from the shared session field.
 * getDeviceUUID, sendConfigInfo, applyConfigInfo and pollForWifiConnectionStatus each refuse with
 * {false, -1, reason} when the session is missing or not yet established. Each step encodes its
 * request with the session's Security through MessageUtil, sends it to a named endpoint and
 * decodes the answer with the same Security. stopConfig ends the process and clears the session,
 * and prepareSession calls it first when a session is still open.
 */
package com.zenvanor.modules;

import android.util.Log;

import com.espressif.provision.security.Security;
import com.espressif.provision.security.Security0;
import com.espressif.provision.session.Session;
import com.espressif.provision.transport.ResponseListener;
import com.espressif.provision.transport.SoftAPTransport;
import com.espressif.provision.transport.Transport;
import com.espressif.provision.utils.MessageUtil;
import com.zenvanor.bridge.ZenvaNor;

import espressif.Constants;
import espressif.WifiConstants;

import java.nio.charset.Charset;
import java.util.Arrays;

public class LBMHomeKitMod {
    private static final String TAG = "LBMHomeKitMod";

    /**
     * Status texts sent back as the second element of a pollForWifiConnectionStatus error reply.
     */
    private static final String WIFI_STATUS_UNKNOWN = "unknown error";
    private static final String WIFI_STATUS_CONNECTED = "connected";
    private static final String WIFI_STATUS_DISCONNECTED = "disconnected";
    private static final String WIFI_STATUS_CONNECT_FAILED = "connect failed";
    private static final String WIFI_STATUS_NETWORK_NOT_FOUND = "unknown error";
    private static final String WIFI_STATUS_AUTH_ERR = "authorize error";
    private static final String WIFI_STATUS_UNRECOGNIZED = "unrecognized";

    /**
     * Created lazily by getInstance; the session field lives on this one object, so all calls
     * share one provisioning session.
     */
    private static LBMHomeKitMod instance;
    public static LBMHomeKitMod getInstance() {
        if (instance == null) {
            instance = new LBMHomeKitMod();
        }
        return instance;
    }

    /**
     * Set by prepareSession and cleared by stopConfig; every step checks it before sending
     * anything.
     */
    private Session session;
    /**
     * Endpoint names on the device: credential, apply and status requests go to prov-config, and
     * the identifier query goes to prov-devsn.
     */
    private static final String PROVISIONING_CONFIG_PATH = "prov-config";
    private static final String PROVISIONING_DEVSN_PATH = "prov-devsn";

    /** should call at the start of one config process to init. */
    public void prepareSession(final int cbSn, String url) {
        // Tears down an earlier session first; the -1 tells stopConfig not to send a reply for it.
        if(session!=null) {
            stopConfig(-1);
        }
        Security security = new Security0();
        // the device's soft AP address is fixed
        Transport transport = new SoftAPTransport("192.168.4.1:80");
        session = new Session(transport, security);
        // The listener answers cbSn once the handshake ends: {true, 0} when established, {false,
        // -1} when it fails.
        session.sessionListener = new Session.SessionListener() {
            @Override
            public void OnSessionEstablished() {
                returnSuccess(cbSn, new Object[]{0});
            }
            @Override
            public void OnSessionEstablishFailed(Exception e) {
                returnError(cbSn, new Object[]{-1});
            }
        };
        // Starts the handshake; the reply comes later through the listener, not from this call.
        session.init(null);
    }

    public void getDeviceUUID(final int cbSn) {
        if(session==null) {
            returnError(cbSn, new Object[]{-1, "session is null"});
            return;
        } else if(!session.isEstablished()) {
            returnError(cbSn, new Object[]{-1, "session not established"});
            return;
        }
        // Asks the device for its identifier by sending the bytes of "ESP"; the answer is decoded
        // as UTF-8 and replied as {true, 0, text}.
        session.getTransport().sendConfigData(PROVISIONING_DEVSN_PATH, "ESP".getBytes(), new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                returnSuccess(cbSn, new Object[]{0,new String(returnData, Charset.forName("UTF-8"))});
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                returnError(cbSn, new Object[]{-1,e.toString()});
            }
        });
    }

    public void sendConfigInfo(final int cbSn, String ssid, String pwd) {
        if(session==null) {
            returnError(cbSn, new Object[]{-1, "session is null"});
            return;
        } else if(!session.isEstablished()) {
            returnError(cbSn, new Object[]{-1, "session not established"});
            return;
        }
        final Security security = session.getSecurity();
        Transport transport = session.getTransport();

        // Credentials are encoded with the session's Security, and the response is decoded with
        // that same object.
        byte[] configData = MessageUtil.createSetWifiConfigRequest(ssid, pwd, security);
        transport.sendConfigData(PROVISIONING_CONFIG_PATH, configData, new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                Constants.Status status = MessageUtil.processSetWifiConfigResponse(returnData, security);
                // Any status other than Success replies {false, -1, message}.
                if (status != Constants.Status.Success) {
                    returnError(cbSn, new Object[]{-1,"Could not sent wifi credentials to device"});
                    return;
                }
                returnSuccess(cbSn, new Object[]{0});
            }
            @Override
            public void onFailure(Exception e) {
                returnError(cbSn, new Object[]{-1,e.toString()});
            }
        });
    }

    public void applyConfigInfo(final int cbSn) {
        if(session==null) {
            returnError(cbSn, new Object[]{-1, "session is null"});
            return;
        } else if(!session.isEstablished()) {
            returnError(cbSn, new Object[]{-1, "session not established"});
            return;
        }
        final Security security = session.getSecurity();
        Transport transport = session.getTransport();
        // Builds the apply request with the same Security; it is meant to follow a successful
        // sendConfigInfo.
        byte[] applyConfigData = MessageUtil.createApplyConfigRequest(security);

        transport.sendConfigData(PROVISIONING_CONFIG_PATH, applyConfigData, new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                Constants.Status status = MessageUtil.processApplyConfigResponse(returnData, security);
                if (status == Constants.Status.Success) {
                    returnSuccess(cbSn, new Object[]{0});
                } else {
                    returnError(cbSn, new Object[]{-1});
                }
            }
            @Override
            public void onFailure(Exception e) {
                returnError(cbSn, new Object[]{-1,e.toString()});
            }
        });
    }

    public void pollForWifiConnectionStatus(final int sn) {
        if(session==null) {
            returnError(sn, new Object[]{-1, "session is null"});
            return;
        } else if(!session.isEstablished()) {
            returnError(sn, new Object[]{-1, "session not established"});
            return;
        }
        final Security security = session.getSecurity();
        Transport transport = session.getTransport();

        byte[] getStatus = MessageUtil.createGetWifiConfigStatusRequest(security);
        transport.sendConfigData(PROVISIONING_CONFIG_PATH, getStatus, new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                // res[0] is the station state and res[1] the failure reason, as the casts below
                // require.
                Object[] res = MessageUtil.processGetWifiConfigStatusResponse(returnData, security);
                for(int i=0; i<res.length; i++){
                    Log.d(TAG, "pollForWifiConnectionStatus==onSuccess: " + res[i]);
                }

                boolean isSuccess = false;
                String statusStr = WIFI_STATUS_UNKNOWN;

                WifiConstants.WifiStationState state = (WifiConstants.WifiStationState) res[0];
                WifiConstants.WifiConnectFailedReason reason = (WifiConstants.WifiConnectFailedReason) res[1];

                // The checks run in order: state first, then reason, then ConnectionFailed. A
                // ConnectionFailed state with reason AuthError therefore replies "authorize
                // error", and with another reason "connect failed"; Disconnected wins over any
                // reason.
                if (state == WifiConstants.WifiStationState.Connecting) {
                    // still connecting: wait and poll again
                    try {
                        // Blocks the thread running this callback for 5 seconds, then sends a
                        // fresh status request. The recursive call sends the reply, so this one
                        // returns without replying, and polling goes on as long as the device
                        // reports Connecting.
                        Thread.sleep(5000);
                        pollForWifiConnectionStatus(sn);
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // If interrupted, polling stops and the exception text becomes the error
                        // reply.
                        statusStr = e.toString();
                    }
                } else if (state == WifiConstants.WifiStationState.Connected) {
                    isSuccess = true;
                    statusStr = WIFI_STATUS_CONNECTED;

                } else if (state == WifiConstants.WifiStationState.Disconnected) {
                    statusStr = WIFI_STATUS_DISCONNECTED;

                } else if (state == WifiConstants.WifiStationState.UNRECOGNIZED) {
                    statusStr = WIFI_STATUS_UNRECOGNIZED;

                } else if (reason == WifiConstants.WifiConnectFailedReason.NetworkNotFound) {
                    statusStr = WIFI_STATUS_NETWORK_NOT_FOUND;

                } else if (reason == WifiConstants.WifiConnectFailedReason.UNRECOGNIZED) {
                    statusStr = WIFI_STATUS_UNRECOGNIZED;

                } else if (reason == WifiConstants.WifiConnectFailedReason.AuthError) {
                    statusStr = WIFI_STATUS_AUTH_ERR;

                } else if (state == WifiConstants.WifiStationState.ConnectionFailed) {
                    statusStr = WIFI_STATUS_CONNECT_FAILED;
                }
                // Only Connected replies success {true, 0}; every other state replies {false, -1,
                // status text}.
                if (isSuccess) {
                    returnSuccess(sn, new Object[]{0});
                }else {
                    returnError(sn, new Object[]{-1, statusStr});
                }
            }
            @Override
            public void onFailure(Exception e) {
                returnError(sn, new Object[]{-1,e.toString()});
            }
        });
    }

    /**
     * Prepends true to ret: {0, "abc"} becomes {true, 0, "abc"}, and a null or empty ret sends
     * {true, null}.
     */
    private static void returnSuccess(final int cbSn, final Object[] ret) {
        if(ret==null || ret.length==0) {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true, null});
        } else {
            Object[] wrapRet = new Object[ret.length + 1];
            wrapRet[0] = true;
            System.arraycopy(ret, 0, wrapRet, 1, ret.length);
            Log.i(TAG, "returnSuccess: " + cbSn + ", ret=" + Arrays.toString(wrapRet));
            ZenvaNor.ReturnCallerSuccess(cbSn, wrapRet);
        }
    }

    /**
     * Mirror of returnSuccess with false in front: {-1, "session is null"} becomes {false, -1,
     * "session is null"}. Errors also go out through ReturnCallerSuccess, so callers tell outcomes
     * apart by the first element.
     */
    private static void returnError(final int cbSn, final Object[] ret) {
        if(ret==null || ret.length==0) {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, null});
        } else {
            Object[] wrapRet = new Object[ret.length + 1];
            wrapRet[0] = false;
            System.arraycopy(ret, 0, wrapRet, 1, ret.length);
            Log.i(TAG, "returnError: " + cbSn + ", ret=" + Arrays.toString(wrapRet));
            ZenvaNor.ReturnCallerSuccess(cbSn, wrapRet);
        }
    }

    // call at the end of one config process to end.
    public void stopConfig(final int cbSn) {
        // Stops the transport's task and drops the session, so later steps report "session is
        // null" until prepareSession runs again.
        if (session != null) {
            Transport transport = session.getTransport();
            if (transport != null) {
                transport.stopTask();
            }
            session = null;
        }
        // -1 marks the internal call from prepareSession, which needs no reply; any other cbSn
        // gets {true, 0}, even when no session existed.
        if (cbSn != -1) {
            returnSuccess(cbSn, new Object[]{0});
        }
    }
}
