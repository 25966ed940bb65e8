/*
 * Declares the session contract: connect with account, password, host, port, app key and unique
 * id, send messages paired with a request object, read server host, port and SDK version, and
 * issue device commands for SD card formatting, PTZ position and log level.
 */
package com.v3.clsdk.protocol;

import com.v3.clsdk.CLXPTZType;
import com.v3.clsdk.model.CLXMsgParam;

public interface CLSession {

    void connect(String userAccount, String password, String host, String port, String appKey, String uniqueId);

    void disconnect();

    int sendMessage(CLXMsgParam msg,IXmppRequest request);

    void uninit();

    String getServerHost();

    int getServerPort();

    String getSDKVersion();

    int formatSDCard(String deviceId);

    int[] getPtzPosition(String deviceId);

    int setPtzPosition(String deviceId, CLXPTZType type, int resolution, int[] param);

    void setLogLevel(int level);
}
