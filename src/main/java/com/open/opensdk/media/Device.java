/*
 * Holds one device's connection settings as package-visible fields behind public getters and
 * setters: encryption type and mode, platform, four port numbers, login name and password, ability
 * and stream-info strings, a source number and an address-validity flag. Setters store values as
 * given with no checks. The one boolean test on platForm is the only derived value. Because the
 * fields have no access modifier, other classes in this package can also write them directly.
 */
package com.open.opensdk.media;

@Deprecated
public class Device {
    /**
     * Explicitly 0, as every other int field here is by Java default, so an instance whose setters
     * never ran reports 0 for each port, mode and platform.
     */
    int encryptType = 0;
    int encryptMode;
    int platForm;
    int rtspPort;
    int port;
    int httpPort;
    int streamPort;
    /**
     * The only String field that starts non-null: getAbility returns an empty string until set,
     * while the login name, password and streamInfo getters return null.
     */
    String ability = "";
    String devLoginName;
    String devLoginPassword;
    String streamInfo;

    int deviceSource;
    /**
     * False until setValidAddr(true) is called or a class in the same package writes the field.
     */
    boolean isValidAddr;



    public String getAbility() {
        return ability;
    }

    public String getDevLoginName() {
        return devLoginName;
    }

    public String getDevLoginPassword() {
        return devLoginPassword;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getPlatForm() {
        return platForm;
    }

    public int getPort() {
        return port;
    }

    public int getRtspPort() {
        return rtspPort;
    }

    public String getStreamInfo() {
        return streamInfo;
    }

    public int getStreamPort() {
        return streamPort;
    }

    /**
     * True only for platForm 0 or 1. Since platForm starts at 0, an instance whose platform was
     * never set answers true, while 2 or -1 give false.
     */
    public boolean isEasy4ipDevice() {
        return platForm == 0 || platForm == 1;
    }

    public boolean isValidAddr() {
        return isValidAddr;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setDevLoginName(String devLoginName) {
        this.devLoginName = devLoginName;
    }

    public void setDevLoginPassword(String devLoginPassword) {
        this.devLoginPassword = devLoginPassword;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setPlatForm(int platForm) {
        this.platForm = platForm;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }

    public void setStreamInfo(String streamInfo) {
        this.streamInfo = streamInfo;
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public void setValidAddr(boolean validAddr) {
        this.isValidAddr = validAddr;
    }

    @Override
    public String toString() {
        // Prints ten fields, leaving out streamInfo, deviceSource and isValidAddr. A null String
        // appears as the word null inside the quotes.
        return "Device{" +
                "encryptType=" + encryptType +
                ", encryptMode=" + encryptMode +
                ", platForm=" + platForm +
                ", devLoginName='" + devLoginName + '\'' +
                ", devLoginPassword='" + devLoginPassword + '\'' +
                ", ability='" + ability + '\'' +
                ", rtspPort=" + rtspPort +
                ", port=" + port +
                ", httpPort=" + httpPort +
                ", streamPort=" + streamPort +
                '}';
    }

}
