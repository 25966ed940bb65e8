/*
 * Lazily created singleton that relays events to callbacks held only through weak references:
 * typed messages, common strings, audio-talk status and face-registration messages. Callbacks
 * register with addFullRelayCallback. Each notify method walks the list and skips references whose
 * target has been collected, so a callback that is never removed is not kept reachable by this
 * class. The face-registration path keeps a single weak reference instead of a list.
 */
package com.v3.clsdk;

import com.v2.clsdk.common.CLLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FullRelayProxy类
 */
public class FullRelayProxy {

	private static final String TAG = "FULLRELAYPROXY";
	
	/**
	 * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
	 * initialisation makes that thread-safe without explicit locking.
	 */
	static class InstanceHolder {
		static FullRelayProxy INSTANCE = new FullRelayProxy();
	};
	
	static public FullRelayProxy getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public interface FullRelayProxyCallback {

		/**
		 * These constants share one int space with the AudioTalkStatus values; for example,
		 * AudioTalkStatus_Busy and MessageType_LowDownstream are both 2, so the callback method
		 * decides which group a value belongs to.
		 */
		int MessageType_ShareCancelled = 11;
		
		// SDCard  MessageType & Message Name
		int MessageType_SDCard_Playback_Busy = 12;

		int MessageType_Timeline_Starttime = 13;

		int MessageType_SDCard_Plug = 14;

		int MessageType_NewP2P_StartTime = 15;

		int MessageType_NewP2P_ReachMaxClientConnection = 16;

		int MessageType_TCPBuffer_Log_Report = 17;

		int MessageType_NewP2P_Channel_Status = 18;
	
		int MessageType_NewP2P_Channel_RTT = 19;

		int MessageType_CurrentWatcherCount = 20;

		int MessageType_DeviceMessage = 21;

		int AudioTalkStatus_Connecting = 0;

		int AudioTalkStatus_Idle = 1;

		int AudioTalkStatus_Busy = 2;

		int MessageType_LowDownstream = 2;

		int MessageType_LowUpstream = 3;

		int MessageType_InvalidToken = 7;

		public void onMessage(int srcId, int messageType, String xParams,
							  byte[] data);

		public void onCommon(String data);

		public void onAudioTalkStatusChanged(String srcId, int status);
	};
	
	public interface RegisterFaceInfoCallback {
		public void onMessage(String data);
	};
	
	
	public interface AudioDataCallback {
		public void HandleAudioBufferCB(byte[] buffer, int length, int type, int sampleRate);
	};
	
	
	private WeakReference<RegisterFaceInfoCallback> frCallbackRef;
	
	
	/**
	 * CopyOnWriteArrayList lets the notify loops run while callbacks are added or removed, because
	 * each iterator walks the array as it was when the iterator was created.
	 */
	private List<WeakReference<FullRelayProxyCallback>> fullRelayCBList = new CopyOnWriteArrayList<WeakReference<FullRelayProxyCallback>>();

	public void addFullRelayCallback(FullRelayProxyCallback p) {
		Iterator<WeakReference<FullRelayProxyCallback>> proxyIt = fullRelayCBList.iterator();
		while (proxyIt.hasNext()) {
			WeakReference<FullRelayProxyCallback> ref = proxyIt.next();
			// Comparison is by identity, not equals, so the same object is registered only once.
			if (ref.get() == p) {
				return;
			}
		}
		fullRelayCBList.add(new WeakReference<FullRelayProxyCallback>(p));
	}

	/**
	 * removes the given callback and any cleared references
	 */
	public void removeFullRelayCallback(FullRelayProxyCallback p) {
		Iterator<WeakReference<FullRelayProxyCallback>> proxyIt = fullRelayCBList.iterator();
		while (proxyIt.hasNext()) {
			WeakReference<FullRelayProxyCallback> ref = proxyIt.next();
			if (ref.get() == p || ref.get() == null) {
				// Removing during iteration is allowed because the iterator walks a snapshot;
				// remove(ref) finds this same WeakReference object.
				fullRelayCBList.remove(ref);
			}
		}
	}

	public void notifyAudioTalkStatusChanged(String srcId, int status) {
		Iterator<WeakReference<FullRelayProxyCallback>> proxyIt = fullRelayCBList.iterator();
		while (proxyIt.hasNext()) {
			WeakReference<FullRelayProxyCallback> ref = proxyIt.next();
			FullRelayProxyCallback cb = ref.get();
			if (cb != null) {
				cb.onAudioTalkStatusChanged(srcId, status);
			}
		}
	}

	public void notifyTCPBufferCommonMsg(String msg) {
		Iterator<WeakReference<FullRelayProxyCallback>> proxyIt = fullRelayCBList.iterator();
		while (proxyIt.hasNext()) {
			WeakReference<FullRelayProxyCallback> ref = proxyIt.next();
			FullRelayProxyCallback cb = ref.get();
			if (cb != null) {
				cb.onCommon(msg);
			}
		}
	}
	
	public void notifyTCPBufferTypeMsg(int srcId, int messageType,
			String xParams, byte[] data) {

		int count = 0;
		Iterator<WeakReference<FullRelayProxyCallback>> proxyIt = fullRelayCBList.iterator();
		while (proxyIt.hasNext()) {
			WeakReference<FullRelayProxyCallback> ref = proxyIt.next();
			FullRelayProxyCallback cb = ref.get();
			if (cb != null) {
				count++;
				cb.onMessage(srcId, messageType, xParams, data);
			}
		}
		
		// count leaves out collected references, while size still includes them until a
		// removeFullRelayCallback call prunes them.
		CLLog.d(TAG, String.format("not null callback count %s in total:%s:", count, fullRelayCBList.size()));

	}
	
	public void setFaceRegisterCallback(RegisterFaceInfoCallback cb) {
		// A null argument leaves the existing callback in place; removeFaceRegisterCallback is the
		// only way to clear it.
		if (cb != null) {
			frCallbackRef = new WeakReference<RegisterFaceInfoCallback>(cb);
		}
	}
	
	public void removeFaceRegisterCallback() {
		frCallbackRef = null;
	}
	
	public void notifyFaceRgisterMessage(String msg) {
		// Copied to a local so that a concurrent removeFaceRegisterCallback cannot null the field
		// between the check and get().
		WeakReference<RegisterFaceInfoCallback> frCallbackRef = this.frCallbackRef;
		if (frCallbackRef != null) {
			RegisterFaceInfoCallback cb = frCallbackRef.get();
			if (cb != null) {
				cb.onMessage(msg);
			}
		}
	}
	
	
}
