/*
 * Exposes device discovery, Wi-Fi provisioning, device-account setup and password checks through
 * one process-wide instance backed by static native functions. getInstance builds that instance on
 * first use, and its constructor runs the native init() before any method can be reached through
 * it. Each public method forwards its arguments unchanged to one native function and returns that
 * function's result as is, so the meaning of the int codes comes from the native layer. The
 * ConfigNetListenerAdapter given to setListener is handed to native code, and its one callback
 * takes a DeviceInfo.
 */
package com.open.common.configNet;

public class ConfigNet  {
	private native static boolean init();
	private native static void setListenerAdapter(ConfigNetListenerAdapter obj);
	private native static void searchDevices(int timeout);
	private native static void startSearchDevices();//开始搜索设备
	private native static void stopSearchDevices();//停止搜索设备
	private native static int  searchDevice(String deviceId,int timeout);
	private native static int  searchDeviceWithInfo(String deviceId,int timeout,DeviceInfo devInfo);
	private native static int  configWifi(String ssid,String passwd,String account,boolean enableStaticIp);
	public native static int configWifiByIp(String ip,int port,String ssid,String passwd,String account,boolean enableStaticIp);
	private native static int  initDeviceAccount(String account);
	private native static int  initDeviceAccountByIp(String ip);
	private native static int  initDeviceAccountByIpWithMac(String ip,String mac,String account);
	private native static int  initDeviceAccountWithMac(String mac,String account);
	private native static int  login(String password);
	private native static int  loginWithIp(String ip,String password,int timeout);
	private native static String getDeviceId();
	/**
	 * Stays null until the first getInstance call; after that it holds the only instance and is
	 * never reset.
	 */
	private static ConfigNet m_instance = null;

	private ConfigNet(){
		init();
	}

	/**
	 * The outer null test skips locking once the instance exists. The inner test under the class
	 * lock stops two threads that both saw null from each constructing an instance and running
	 * init() twice.
	 */
	public static ConfigNet getInstance(){
		if(m_instance == null){
			synchronized (ConfigNet.class) {
				if(m_instance == null){
					m_instance = new ConfigNet();
				}
			}
		}
		return m_instance;
	}

	/**
	 * Only forwards the listener to native code; no reference to it is kept on the Java side.
	 */
	public void setListener(ConfigNetListenerAdapter listener){
		setListenerAdapter(listener);
	}

	public void searchDevicesByWifi(int timeout){
		searchDevices(timeout);
	}

	/**
	 * The ip argument is passed in the native deviceId position, and the native int result is
	 * returned unchanged.
	 */
	public int  searchDeviceByWifi(String ip,int timeout){
		return searchDevice(ip,timeout);
	}
	/**
	 * Same as the two-argument form, but also passes devInfo to searchDeviceWithInfo.
	 */
	public int  searchDeviceByWifi(String ip,int timeout,DeviceInfo devInfo){
		return searchDeviceWithInfo(ip,timeout,devInfo);
	}
	public int softAPConfigWifi(String ssid,String password,String account,boolean enableStaticIp)
	{
		return configWifi(ssid,password,account,enableStaticIp);
	}
	public int configWifiByLAN(String ip,int port,String ssid,String password,String account,boolean enableStaticIp){
		return configWifiByIp(ip,port,ssid,password,account,enableStaticIp);
	}
	public int initDevice(String account){
		return initDeviceAccount(account);
	}
	public int initDevice(String mac,String account){
		return initDeviceAccountWithMac(mac,account);
	}
	public int initDeviceByIp(String ip){
		return initDeviceAccountByIp(ip);
	}
	public int initDeviceByIp(String ip,String mac,String account){
		return initDeviceAccountByIpWithMac(ip,mac,account);
	}
	public int checkDevicePassword(String password){
		return login(password);
	}
	public int checkDevicePassword(String ip,String password,int timeout){
		return loginWithIp(ip,password,timeout);
	}

	/**
	 * Takes no timeout, unlike searchDevicesByWifi; stopSearchDevicesByWifi is the matching call.
	 */
	public void startSearchDevicesByWifi(){
		startSearchDevices();
	}
	public void stopSearchDevicesByWifi(){
		stopSearchDevices();
	}
	
}
