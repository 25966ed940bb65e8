package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * The server's answer to a clip request, as GsonUtils builds it: code, error, description and the
 * ids of the clip files.
 */
public class TimelineClipResult {
    private int code;
    private String error;
    private String description;
    private List<Long> fileIds;

    public TimelineClipResult(int code, String error, String description, List<Long> fileIds) {
        this.code = code;
        this.error = error;
        this.description = description;
        this.fileIds = fileIds;
    }
}
