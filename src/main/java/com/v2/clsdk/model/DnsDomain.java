package com.v2.clsdk.model;

/**
 * One server address of the global domain list: the cloud.ini key (name) and its host (url).
 */
public class DnsDomain {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
