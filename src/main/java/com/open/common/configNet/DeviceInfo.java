/*
 * Mutable holder with public fields for a device's id, status, ip, mac and port.
 */
package com.open.common.configNet;

public class DeviceInfo {
  public   String  deviceId;
  public   int     status;
  public   String  ip;
  public   String  mac;
  public   int     port;
}
