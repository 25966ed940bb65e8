package com.lorreno.opensdk.listener;

/**
 * Two-way talk results: onTalkResult(code, type) for each state of the talk link (type 99: the
 * SDK's own error before the link), onTalkBegan once sound goes both ways.
 */
public class LCOpenSDK_TalkerListener {
    public void onTalkResult(String result, int type) {
    }

    public void onTalkBegan() {
    }
}
