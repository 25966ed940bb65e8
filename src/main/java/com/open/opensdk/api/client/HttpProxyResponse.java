package com.open.opensdk.api.client;

/**
 * What a long-link request answered: HTTP status, its message and the body text.
 */
public class HttpProxyResponse {
    private final int respCode;
    private final String respMsg;
    private final String body;

    HttpProxyResponse(int respCode, String respMsg, String body) {
        this.respCode = respCode;
        this.respMsg = respMsg;
        this.body = body;
    }

    public int getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getBody() {
        return body;
    }
}
