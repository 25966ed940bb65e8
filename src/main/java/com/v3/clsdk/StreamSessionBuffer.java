/*
 * Caches stream sessions by URL in most-recently-used order, capping the cache at twelve and
 * uninitializing every session it evicts. A map holds the sessions and a list holds their keys
 * newest-first, and both are guarded by locking the list. A background handler thread runs posted
 * work until uninit empties the cache and posts a quit message to that thread's looper.
 */
package com.v3.clsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.protocol.CLStreamSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StreamSessionBuffer<T extends CLStreamSession> {
	
	private static final String TAG = "SessionBuffer";
	
	private Map<String, T> objMap = new HashMap<>();
	private List<String> idArray = new ArrayList<String>();
	private HandlerThread sbThread = null;
	private Handler sbHandler = null;
	/**
	 * Once the key list grows past this size, the oldest keys are evicted from its tail, so a
	 * thirteenth distinct add drops the least recently used session.
	 */
	private final static int MAX_CACHE_LIMIT = 12;
	private static final int MSG_QUIT = 1;

	public StreamSessionBuffer() {
		sbThread = new HandlerThread(TAG);
		sbThread.start();
		sbHandler = new Handler(sbThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_QUIT:
					// Quitting runs on the handler thread itself, so runnables already queued
					// ahead of the quit message still run.
					getLooper().quit();
					CLLog.d(TAG, "StreamSessionBuffer looper quits:" + getLooper().getThread().getId());
					break;
				}
				
			}
		};
		CLLog.d(TAG, "StreamSessionBuffer looper begins:" + (sbThread != null ? sbThread.getId() : -1));
	}

	/** add */
	public void addWhenNew(String url, final T streamSession) {
		synchronized (idArray) {
			objMap.put(url, streamSession);
			// Newest keys go to index 0, so eviction always takes the tail.
			idArray.add(0, url);
			streamSession.setSessionBuffer(this);
			CLLog.d(TAG, String.format("add new streamSession=[%s], current cache [%s]", url, idArray.size()));
		}
		// Eviction runs after the add, so the new session counts toward the limit.
		closeUnusedItems();
	}

	/** get and update id */
	public CLStreamSession getExist(String url) {
		synchronized (idArray) {
			CLStreamSession ret = objMap.get(url);
			if (ret != null) {
				// A hit is moved to the front to protect it from eviction, while a miss leaves the
				// order unchanged.
				idArray.remove(url);
				idArray.add(0, url);
			}
			return ret;
		}
	}

	@Override
	public String toString() {
		Map<String, T> map = objMap;
		if (map == null) {
			return "null";
		}
		Set<Map.Entry<String, T>> set = map.entrySet();
		StringBuilder sb = new StringBuilder();
		synchronized (idArray) {
			for (Map.Entry<String, T> entry : set) {
				sb.append(entry.getKey() + " ");
			}
		}
		return sb.toString();
	}

	/** remove */
	public boolean closeItem(String url) {
		synchronized (idArray) {
			idArray.remove(url);
			CLStreamSession session = objMap.remove(url);
			CLLog.d(TAG, String.format("remove obsolete streamSession=[%s],srcId=[%s],current cache [%s]", session, url,
					idArray.size()));
			if (session != null) {
				// Only a session that was actually present is uninitialized, and the return value
				// tells the caller whether one existed.
				session.uninit();
				return true;
			} else {
				return false;
			}
		}
	}

	/** close unused items when cache exceed limit */
	private void closeUnusedItems() {
		CLLog.d(TAG, "check no used items");
		synchronized (idArray) {

			while (idArray.size() > MAX_CACHE_LIMIT) {
				String streamId = idArray.remove(idArray.size() - 1);
				CLStreamSession session = objMap.remove(streamId);
				CLLog.d(TAG, String.format("remove unused streamSession [%s], srcId [%s], current cache [%s]", session, streamId,
						idArray.size()));
				session.uninit();
			}
		}
	}

	public void clear() {
		synchronized (idArray) {
			int size = idArray.size();
			CLStreamSession[] sessionArr = new CLStreamSession[size];
			objMap.values().toArray(sessionArr);
			objMap.clear();
			idArray.clear();
			for (int i = 0; i < size; i++) {
				sessionArr[i].uninit();
			}
		}
	}
	
	public void uninit() {
		clear();
		postQuitMsg();
		
		// With the handler nulled, post returns false, so work cannot be queued after shutdown.
		sbHandler = null;
		sbThread = null;
	}
	
	private void postQuitMsg() {
		if (sbHandler != null) {
			Message m = sbHandler.obtainMessage(MSG_QUIT);
			sbHandler.sendMessage(m);
		}
	}
	
	public boolean post(Runnable runnable) {
		CLLog.d(TAG, new StringBuilder("sbHandler is null").append(sbHandler == null)
				.append(", sbThread is null").append(sbThread == null).toString());
		if (sbHandler != null) {
			// Returns the handler's own result, which is false once its looper has quit.
			return sbHandler.post(runnable);
		}
		return false;
	}
}
