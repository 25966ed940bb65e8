/*
 * Mutable bag of parameters for device playback. Every setter returns this, so a configuration can
 * be written as one chained expression. No setter validates or converts its argument. Unset fields
 * keep Java defaults: null strings, zero numbers and false flags, except isReplay, which starts
 * explicitly false.
 */
package com.lorreno.opensdk.media.dev;

public class DevicePlayParameter {
	private String deviceId;
	private String decryptKey;
	private int channelId;
	private long startTime;
	private long endTime;
	private int streamType;
	private int subType;
	/**
	 * Unlike the other fields, tlsEnable is public, so it can be written directly without going
	 * through setTlsEnable and its chaining.
	 */
	public boolean tlsEnable;
	private boolean reverse;
	private String playUrl;
	private int timeout;
	private boolean isReplay = false;
	/**
	 * Speed defaults to 0.0f until setSpeed is called. No range is enforced here.
	 */
	private float speed;
	private String token;
	private String recordRegionId;
	private int recordType;
	private String url;
	private boolean isOpenAudio;
	private String productId;

	public boolean isOpenAudio() {
		return isOpenAudio;
	}

	public DevicePlayParameter setOpenAudio(boolean isOpenAudio) {
		this.isOpenAudio = isOpenAudio;
		return this;
	}

	public boolean isTlsEnable() {
		return tlsEnable;
	}

	public DevicePlayParameter setTlsEnable(boolean tlsEnable) {
		this.tlsEnable = tlsEnable;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public DevicePlayParameter setUrl(String url) {
		this.url = url;
		return this;
	}

	public float getSpeed() {
		return speed;
	}

	public DevicePlayParameter setSpeed(float speed) {
		this.speed = speed;
		return this;
	}

	public boolean isReplay() {
		return isReplay;
	}

	public DevicePlayParameter setReplay(boolean replay) {
		isReplay = replay;
		return this;
	}

	public String getRecordRegionId() {
		return recordRegionId;
	}

	public DevicePlayParameter setRecordRegionId(String recordRegionId) {
		this.recordRegionId = recordRegionId;
		return this;
	}

	public int getRecordType() {
		return recordType;
	}

	public DevicePlayParameter setRecordType(int recordType) {
		this.recordType = recordType;
		return this;
	}

	public int getTimeout() {
		return timeout;
	}

	public DevicePlayParameter setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public String getToken() {
		return token;
	}

	public DevicePlayParameter setToken(String token) {
		this.token = token;
		return this;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public DevicePlayParameter setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public String getDecryptKey() {
		return decryptKey;
	}

	public DevicePlayParameter setDecryptKey(String decryptKey) {
		this.decryptKey = decryptKey;
		return this;
	}

	public int getChannelId() {
		return this.channelId;
	}

	public DevicePlayParameter setChannelId(int channelId) {
		this.channelId = channelId;
		return this;
	}

	public long getStartTime() {
		return this.startTime;
	}

	/**
	 * The argument is stored exactly as given. No unit or time-zone conversion happens, so callers
	 * must agree on the unit with whoever reads getStartTime.
	 */
	public DevicePlayParameter setStartTime(long localTime) {
		startTime = localTime;
		return this;
	}

	public DevicePlayParameter setStreamType(int streamType) {
		this.streamType = streamType;
		return this;
	}

	/**
	 * Stored unchanged like the start time. Nothing checks that the end is after the start.
	 */
	public DevicePlayParameter setEndTime(long localTime) {
		endTime = localTime;
		return this;
	}

	public String getProductId() {
		return productId;
	}

	public DevicePlayParameter setProductId(String productId) {
		this.productId = productId;
		return this;
	}

	public DevicePlayParameter setSubType(int subType) {
		this.subType = subType;
		return this;
	}

	public DevicePlayParameter setReverse(boolean reverse) {
		this.reverse = reverse;
		return this;
	}

	public DevicePlayParameter setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
		return this;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getSubType() {
		return subType;
	}

	public boolean isReverse() {
		return reverse;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	/**
	 * The output is labelled "VideoPlayParameter". It leaves out endTime, streamType, subType,
	 * tlsEnable, reverse, playUrl, token and url, so logs built from it do not show those values.
	 */
	@Override public String toString() {
		return "VideoPlayParameter{" +
				"deviceID='" + deviceId + '\'' +
				", decryptKey='" + decryptKey + '\'' +
				", channelID=" + channelId +
				", startTime=" + startTime +
				", recordRegionId='" + recordRegionId + '\'' +
				", recordType=" + recordType +
				", timeout=" + timeout +
				", isReplay=" + isReplay +
				", speed=" + speed +
				", isOpenAudio=" + isOpenAudio +
				", productId=" + productId +
				'}';
	}
}
