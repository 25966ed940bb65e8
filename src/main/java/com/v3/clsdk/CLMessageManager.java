/*
 * Process-wide singleton that records which cameras are online and passes camera events to
 * registered listeners. It keeps two srcId-to-fullPeerId maps and a LAN list. Producers call the
 * notify methods from any thread, and each one posts a Runnable to the main looper, so map and
 * list updates and listener callbacks run on the main thread in posting order. Each listener list
 * is guarded by locking the list object itself. Before calling out, dispatch copies the list to an
 * array under that lock, so a listener may add or remove itself during a callback. getFullPeerId
 * and isCameraOnline read the same maps to resolve a bare srcId.
 */
package com.v3.clsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.protocol.OnCameraMessageContainsOriginListener;
import com.v3.clsdk.protocol.OnCameraMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CLMessageManager {
	private static final String TAG = "CLMessageManager";
	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile CLMessageManager instance;
	private List<OnCameraMessageListener> cameraMessageListeners;
	private List<OnCameraMessageListener> cameraFriendMessageListeners;
	private ConcurrentMap<String, String> onlineCameraMap; // online camera map, key: srcId, value: fullPeerId

	private ConcurrentMap<String, String> onlineFriendCameraMap; // online friend camera map, key: srcId, value: fullPeerId;

	/**
	 * Holds full peer ids; getFullPeerId returns a srcId unchanged when it is found here.
	 */
	private List<String> lanCameraList;  // Cameralist in lan

	/**
	 * Bound to the main looper, so every Runnable posted by the notify methods runs on the UI
	 * thread.
	 */
	private Handler mMainHandler;
	
	private CLMessageManager() {
		mMainHandler = new Handler(Looper.getMainLooper());
		cameraMessageListeners = new ArrayList<OnCameraMessageListener>();
		cameraFriendMessageListeners = new ArrayList<OnCameraMessageListener>();
		onlineCameraMap = new ConcurrentHashMap<String, String>();
		onlineFriendCameraMap = new ConcurrentHashMap<String, String>();
		lanCameraList = new ArrayList<>();
	}
	
	/**
	 * Double-checked lock: the outer null test skips the monitor once the instance exists, and the
	 * inner test stops two threads that both saw null from building two instances.
	 */
	public static CLMessageManager getInstance() {
		if (instance == null) {
			synchronized (CLMessageManager.class) {
				if (instance == null) {
					instance = new CLMessageManager();
				}
			}
		}
		return instance;
	}
	
	public void addMessageListener(OnCameraMessageListener listener) {
		synchronized (cameraMessageListeners) {
			// Duplicate registrations are ignored, so one listener object is called at most once
			// per event.
			if (!cameraMessageListeners.contains(listener)) {
				cameraMessageListeners.add(listener);
			}
		}
	}
	
	public void removeMessageListener(OnCameraMessageListener listener) {
		synchronized (cameraMessageListeners) {
			if (cameraMessageListeners.contains(listener)) {
				cameraMessageListeners.remove(listener);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy; a caller that iterates it should lock on it, as the
	 * notify methods do.
	 */
	public List<OnCameraMessageListener> getMessageListener() {
		return cameraMessageListeners;
	}

	/**
	 * Empties both listener lists and all three online records, so listeners must register again
	 * afterwards; a notifyCameraMessage that is already posted then finds no listeners.
	 */
	public void clear() {
		synchronized (cameraMessageListeners) {
			cameraMessageListeners.clear();
		}
		synchronized (cameraFriendMessageListeners) {
			cameraFriendMessageListeners.clear();;
		}
		onlineCameraMap.clear();
		onlineFriendCameraMap.clear();
		lanCameraList.clear();
	}
	
	public void addFriendMessageListener(OnCameraMessageListener listener) {
		synchronized (cameraFriendMessageListeners) {
			if (!cameraFriendMessageListeners.contains(listener)) {
				cameraFriendMessageListeners.add(listener);
			}
		}
	}
	
	public void removeFriendMessageListener(OnCameraMessageListener listener) {
		synchronized (cameraFriendMessageListeners) {
			// remove on an absent listener is a no-op, so this method needs no contains check.
			cameraFriendMessageListeners.remove(listener);
		}
	}
	
	public List<OnCameraMessageListener> getFriendMessageListeners() {
		return cameraFriendMessageListeners;
	}
	
	public ConcurrentMap<String, String> getOnlineCameraMap() {
		return onlineCameraMap;
	}

	/**
	 * The LAN list is updated on the main thread before listeners run. Both id arguments receive
	 * fullPeerId. messageListeners must not be null, because run() locks on it without a
	 * check.
	 */
	public void notifyLanCameraOnlineStatus(final String fullPeerId, final boolean isOnline, final List<String> lanList, final List<OnCameraMessageListener> messageListeners) {
		CLLog.d(TAG, String.format("notifyLanCameraOnlineStatus prepare, messageListeners is null ? = [%b]", (messageListeners == null)));
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isOnline) {
					if (lanList != null && !lanList.contains(fullPeerId)) {
						lanList.add(fullPeerId);
					}
				} else {
					if (lanList != null) {
						lanList.remove(fullPeerId);
					}
				}
				OnCameraMessageListener[] oArray;
				synchronized (messageListeners) {
					oArray = messageListeners.toArray(new OnCameraMessageListener[0]);
				}
				int size = oArray.length;
				for (int i = 0; i < size; i++)
				{
					OnCameraMessageListener item = (OnCameraMessageListener) oArray[i];
					if (item != null) {
						if (isOnline) {
							item.onCameraOnline(fullPeerId, fullPeerId, null);
						} else {
							item.onCameraOffline(fullPeerId, fullPeerId, null);
						}
					}
				}
			}
		});
	}

	/**
	 * notify camera online status
	 */
	public void notifyCameraOnlineStatus(final String srcId, final String peerId, final Object extraData,
			final boolean isOnline, final ConcurrentMap<String, String> onlineMap, final List<OnCameraMessageListener> messageListeners) {
		// An empty srcId or peerId drops the event entirely: nothing is posted, no map changes and
		// no callback runs.
		if (TextUtils.isEmpty(srcId) || TextUtils.isEmpty(peerId)) {
			return;
		}
		CLLog.d(TAG, String.format("notifyCameraOnlineStatus prepare, srcId = [%s], peerId = [%s], messageListeners is null ? = [%b]",
				srcId, peerId, (messageListeners == null)));
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isOnline) {
					// Stores the entry only when peerId is longer than srcId; for example srcId
					// "abc" with peerId "abc@x" is stored, but a peerId equal to srcId is not.
					// Listeners are called in either case.
					if (onlineMap != null && peerId.length() > srcId.length()) {
						onlineMap.put(srcId, peerId);
					}
					// isEmpty is read before taking the lock; the snapshot taken below is what
					// actually gets iterated.
					if (messageListeners != null && !messageListeners.isEmpty()) {
						OnCameraMessageListener[] oArray;
						synchronized (messageListeners) {
							oArray = messageListeners.toArray(new OnCameraMessageListener[0]);
						}
						int size = oArray.length;
						for (int i = 0; i < size; i++)
						{
							OnCameraMessageListener item = (OnCameraMessageListener) oArray[i];
							if (item != null) {
								item.onCameraOnline(srcId, peerId, extraData);
							}
						}
					}
				} else {
					// Going offline removes the srcId key whatever peerId it held.
					if (onlineMap != null && onlineMap.containsKey(srcId)) {
						onlineMap.remove(srcId);
					}
					if (messageListeners != null && !messageListeners.isEmpty()) {
						OnCameraMessageListener[] oArray;
						synchronized (messageListeners) {
							oArray = messageListeners.toArray(new OnCameraMessageListener[0]);
						}
						int size = oArray.length;
						for (int i = 0; i < size; i++)
						{
							OnCameraMessageListener item = (OnCameraMessageListener) oArray[i];
							if (item != null) {
								item.onCameraOffline(srcId, peerId, extraData);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * notify camera messages
	 */
	public void notifyCameraMessage(final OnCameraMessageListener.MessageType messageType,  final Object object, final Map<String, String> xParams) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The field is assigned only in the constructor, so this test never blocks
				// dispatch; an empty list simply produces no calls.
				if (getMessageListener() != null) {
					OnCameraMessageListener[] oArray;
					synchronized (cameraMessageListeners) {
						oArray = cameraMessageListeners.toArray(new OnCameraMessageListener[0]);
					}
					int size = oArray.length;
					for (int i = 0; i < size; i++)
					{
						OnCameraMessageListener item = (OnCameraMessageListener) oArray[i];
						if (item != null) {
							// Every registered listener receives every message and must filter by
							// type itself, as SendCmdMessageTask does.
							item.onCameraMessage(messageType, object, xParams);
						}
					}
				}
			}
		});
	}


	/**
	 * notify camera origin message
	 */
	public void notifyCameraOriginMessage(final String srcId, final String object) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getMessageListener() != null) {
					OnCameraMessageListener[] oArray;
					synchronized (cameraMessageListeners) {
						oArray = cameraMessageListeners.toArray(new OnCameraMessageListener[0]);
					}
					int size = oArray.length;
					for (int i = 0; i < size; i++)
					{
						OnCameraMessageListener item = (OnCameraMessageListener) oArray[i];
						// Only listeners that also implement OnCameraMessageContainsOriginListener
						// receive the raw string; other listeners are skipped without notice.
						if (item != null && item instanceof OnCameraMessageContainsOriginListener) {
							((OnCameraMessageContainsOriginListener) item).onCameraMessageOriginString(srcId, object);
						}
					}
				}
			}
		});
	}
	
	public ConcurrentMap<String, String> getFriendOnlineCameraMap() {
		return onlineFriendCameraMap;
	}

	public List<String> getInLanCameraList() {
		return lanCameraList;
	}

	/**
	 * Lookup order is friend map, then LAN list (which returns srcId itself), then own map, so a
	 * srcId found in both maps resolves to the friend entry. Returns null for an empty srcId or
	 * when nothing matches.
	 */
	public String getFullPeerId(String srcId) {
		if (!TextUtils.isEmpty(srcId)) {
			if (CLMessageManager.getInstance().getFriendOnlineCameraMap().containsKey(srcId)) {
				return CLMessageManager.getInstance().getFriendOnlineCameraMap().get(srcId);
			}
			if (CLMessageManager.getInstance().getInLanCameraList().contains(srcId)) {
				return srcId;
			}
			if (CLMessageManager.getInstance().getOnlineCameraMap().containsKey(srcId)) {
				return CLMessageManager.getInstance().getOnlineCameraMap().get(srcId);
			}
		}
		return null;
	}

	/**
	 * Reads the static instance rather than this and checks only the two maps, so a camera that
	 * appears only in the LAN list reports false.
	 */
	public boolean isCameraOnline(String srcId) {
		if (instance != null && !TextUtils.isEmpty(srcId) &&
				(instance.getOnlineCameraMap().containsKey(srcId) || instance.getFriendOnlineCameraMap().containsKey(srcId))) {
			return true;
		}
		return false;
	}

}
