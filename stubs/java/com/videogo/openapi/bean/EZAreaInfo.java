/*
 * Stand-in for the camera cloud SDK's area bean (com.videogo, not served): the area whose login
 * page opens.
 */
package com.videogo.openapi.bean;

public class EZAreaInfo {
    private int id;
    private String name;
    private String region;

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setRegion(String region) { this.region = region; }
    public int getId() { return id; }
}
