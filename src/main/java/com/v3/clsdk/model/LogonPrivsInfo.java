/*
 * Mutable holder for a logon privilege check: whether access is granted, an interface level, an
 * OEM name and a software id.
 */
package com.v3.clsdk.model;

// 验证权限
@SuppressWarnings("unused")
public class LogonPrivsInfo {
    /**
     * The fields have package access, so classes in this package can read and write them directly
     * without the accessors.
     */
    boolean status;  // 是否有权限
    int  interfaceLevel;
    String   oemName;
    String   softwareId;

    public String getOemName() {
        return oemName;
    }

    public void setOemName(String oemName) {
        this.oemName = oemName;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }

    public int getInterfaceLevel() {
        return interfaceLevel;
    }

    public void setInterfaceLevel(int interfaceLevel) {
        this.interfaceLevel = interfaceLevel;
    }
}
