/*
 * Serializable base description of a camera: source id, display name, share id, an online flag and
 * a device status, where only the value 1 makes isScheduleOn true; online and status both start in
 * their true states.
 */
package com.v2.clsdk.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ICameraInfo implements Serializable {
	protected String srcId;
	protected String name = "";
	protected String shareId;
	protected boolean online = true;

	protected int deviceStatus = 1;

	public void setSrcId(String id) {
		srcId = id;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null or empty name is reported as a single space, so this getter never returns null or "".
	 */
	public String getName() {
		if (name == null || name.isEmpty()) {
			return " ";
		}
		return name;
	}

	public void setDeviceStatus(int state) {
		deviceStatus = state;
	}

	public boolean isScheduleOn() {
		return deviceStatus == 1;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public boolean isPublicCamera() {
		return false;
	}
	
	public boolean isHaveUpdate () {
		return false ;
	}

	public boolean isForceUpdate() {
		return false;
	}
}
