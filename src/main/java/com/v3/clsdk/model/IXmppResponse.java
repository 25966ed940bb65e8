package com.v3.clsdk.model;

/**
 * A camera's reply to an IXmppRequest: XmppResponse and its subclasses.
 */
public interface IXmppResponse {
    int getSession();

    int getSequence();

    int getResponse();

    int getResponseRequest();
}
