package com.lanmetro.fullrelayjni;

/**
 * What the recorder's native layer reports through Mp4MuxProxy (the record time in HandleTCPBufferCBUserData).
 */
public interface TCPBufferCallback {
    void HandleTCPBufferCB(int cmd, String info);

    void HandleTCPBufferCBType(int eType, int nIndex, String info);

    void HandleTCPBufferCBCommon(String data);

    void HandleTCPBufferCBUserData(int userData, long nUserData);
}
