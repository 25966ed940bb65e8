package com.v3.clsdk.protocol;

/**
 * A camera command as the sessions send it: XmppRequest and its subclasses.
 */
public interface IXmppRequest {
    int getSession();

    int getRequest();

    int getSubrequest();

    String getReqId();

    long getTimeout();

    void setTimeout(int timeout);

    String toJsonString();

    boolean needResponse();

    int getChannelType();

    void setChannelType(int channelType);
}
