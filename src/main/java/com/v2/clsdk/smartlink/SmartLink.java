/*
 * Holds one Sender for the process and forwards configuration calls to it, while start and stop
 * manage a background thread that runs the sender's loop. CLSmartLink opens the sender and sets
 * route, transport and content before it calls start. stop only ends the loop and leaves the
 * sender open.
 */
package com.v2.clsdk.smartlink;

import com.arcsoft.slink.Sender;

public class SmartLink {
	private static volatile SmartLink instance;

    private final Sender mSender = new Sender();
    private BroadcastTask mBroadcastTask;

    private SmartLink() {}

    public static SmartLink getInstance() {
        if (instance == null) {
            synchronized (SmartLink.class) {
                if (instance == null) {
                    instance = new SmartLink();
                }
            }
        }
        return instance;
    }
    
    public void open() {
    	mSender.open();
    } 
    
    public void close() {
    	mSender.close();
    }
    
    public boolean setContent(byte[] content) {
    	return mSender.setContent(content);
    }
    
    public boolean setIPAddressAndParam (byte[] ip, int intValue, int netType) {
    	return mSender.setParams(ip, intValue, netType);
    }
    
    public void setTransportMode(int phoneRate, int interval) {
    	mSender.setTransportMode(phoneRate, interval);
    }
    
    public boolean setRouteInfo(byte[] ssid, byte[] bssid, int Channel) {
    	return mSender.setRouteInfo(ssid, bssid, Channel);
    }

    /**
     * The task is created once and reused across repeated starts; a second start replaces the
     * running thread instead of adding another.
     */
    public void start() {
        if (mBroadcastTask==null) {
            mBroadcastTask = new BroadcastTask(mSender);
        }
        mBroadcastTask.start();
    }
    
    /**
     * Dropping the task means the next start builds a fresh one around the same sender.
     */
    public void stop() {
    	if (mBroadcastTask != null) {
            mBroadcastTask.stop();
            mBroadcastTask = null;
        }
    }

    /**
     * Owns at most one broadcast thread at a time; that thread only calls loopRun on the shared
     * sender, and loopExit is the signal used to end it.
     */
    private final class BroadcastTask {
        private Sender mSender;
        private Thread mTaskThread;

        public BroadcastTask(Sender sender) {
        	mSender = sender;
        }
        
        public void start (){
            // The reference to the previous thread is lost after this, so its loop is told to exit
            // and it is interrupted first.
            if (mTaskThread!=null) {
                mSender.loopExit();
                mTaskThread.interrupt();
                mTaskThread = null;
            }
            mTaskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mSender.loopRun();
                }
            }, "BroadcastThread");
            
            mTaskThread.start();
        }
        /**
         * loopExit is called before the thread check, so it reaches the sender even when this task
         * never started a thread.
         */
        public void stop() {
            mSender.loopExit();
            if (mTaskThread!=null) {
                mTaskThread.interrupt();
                mTaskThread = null;
            }
        }
    }
}
