/*
 * Runs LAN device discovery over multicast UDP on a background thread. start() spawns a worker
 * that sends a discover message and waits for one reply. It hands that reply to a pool thread for
 * parsing and callback, then sleeps and repeats for the configured number of rounds. The socket,
 * the current worker and the stop flag are shared between the caller's thread and the worker. A
 * worker that is no longer mBroadcastThread stops looping and leaves the socket and the timeout
 * callback alone. Params must be set before start(), since the worker reads them without a null
 * check.
 */
package com.v2.clsdk.multicast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发现设备的task
 *
 */
public class DeviceDiscoverTask {
    private MulticastSocket mMulticastSocket;	///< 组播套接字
    private volatile Thread mBroadcastThread;
    private DeviceDiscoverParams mDeviceDiscoverParam;
    private volatile boolean mStopSend = false;
    /**
     * receive() truncates any reply longer than this to the buffer size.
     */
    private final int MAX_RECEIVE_UDP_BUFFER_SIZE = 1500;	///< 接受UDP缓冲区的最大空间
    private DeviceDiscoverCallback callback;
    private static volatile DeviceDiscoverTask instance;
    private ExecutorService mExecutorService;

    /**
     * Double-checked locking on the volatile field yields one shared instance, though the public
     * constructor can still create others.
     */
    public static DeviceDiscoverTask getInstance() {
        if (instance == null) {
            synchronized (DeviceDiscoverTask.class) {
                if (instance == null) {
                    instance = new DeviceDiscoverTask();
                }
            }
        }
        return instance;
    }

    public void setDeviceDiscoverCallback(DeviceDiscoverCallback callback) {
        this.callback = callback;
    }

    public void setDeviceDiscoverParams(DeviceDiscoverParams params) {
        mDeviceDiscoverParam = params;
    }

    public DeviceDiscoverTask() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    private DeviceDiscoverTask(DeviceDiscoverParams params, DeviceDiscoverCallback callback) {
        mDeviceDiscoverParam = params;
        this.callback = callback;
        mExecutorService = Executors.newCachedThreadPool();
        System.out.println("discover param: " + mDeviceDiscoverParam);
    }
    
    /**
     * 停止当前的发现设备task
     */
    public void stop(){
        System.out.println("stop discover device");
        
        // Setting the flag first ends the loop and suppresses onDiscoverTimeout. The interrupt
        // wakes a sleeping worker, and closing the socket makes a blocked receive() throw.
        mStopSend = true;
        
        try {
            if (null != mBroadcastThread) {
                mBroadcastThread.interrupt();
                mBroadcastThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        try {
            if (null != mMulticastSocket) {
                mMulticastSocket.close();
                mMulticastSocket = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }

    /**
     * 开始发现设备的task
     */
    public void start(){
        System.out.println("start discover device");
        // Resets the flag so that a task stopped earlier can run again.
        mStopSend = false;
        
        startBroadcastMessage();
    }

    private void startBroadcastMessage() {
        try {
            // An earlier worker is interrupted and replaced. Its loop compares itself with
            // mBroadcastThread, so it exits and does not close the socket the new worker uses.
            if (null != mBroadcastThread) {
                mBroadcastThread.interrupt();
                mBroadcastThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        mBroadcastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                broadcastMessage();
            }
        });
        
        if (false == mBroadcastThread.isAlive()) {
            mBroadcastThread.start();
        }
    }

    /**
     * 发送发现广播并接收设备回复，结束后关闭套接字并通知超时
     */
    private void broadcastMessage() {
        try {
            InetAddress broadcastAddress = InetAddress.getByName(mDeviceDiscoverParam.getBroadcastAddress());
            // An open socket is reused and keeps the timeout it was created with. Joining the
            // group lets datagrams sent to it arrive here.
            if (null == mMulticastSocket || mMulticastSocket.isClosed()) {
                mMulticastSocket = new MulticastSocket();
                mMulticastSocket.joinGroup(broadcastAddress);
                mMulticastSocket.setSoTimeout(mDeviceDiscoverParam.getBroadcastIntervalMs());
            }
            
            int times = 0;
            byte[] data = new byte[0];
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, broadcastAddress,
                    mDeviceDiscoverParam.getBroadcastPort());
            byte[] receivedata = new byte[MAX_RECEIVE_UDP_BUFFER_SIZE];
            DatagramPacket receivePacket = new DatagramPacket(receivedata, receivedata.length);
            while (!mStopSend && Thread.currentThread() == mBroadcastThread && times < mDeviceDiscoverParam.getBroadcastTimes()) {
                try {                  
                    byte[] bytes = BroadcastMessage.deviceDiscoverMsg(mDeviceDiscoverParam.getSessionId(), mDeviceDiscoverParam.getBroadcastType());
                    
                    sendPacket.setData(bytes);
                    sendPacket.setLength(bytes.length);
                    // Counted before sending, so a round whose send or receive fails still uses up
                    // one of the allowed sends.
                    times += 1;
                    mMulticastSocket.send(sendPacket);
                    System.out.println(String.format("broadcast send data lens=[%s]", bytes.length));
                    
                    // Blocks for up to the interval. A timeout throws, is printed, and skips both
                    // the dispatch and the sleep, so the next send follows at once.
                    mMulticastSocket.receive(receivePacket);
                    mExecutorService.execute(new ProcessUdpDataThread(receivePacket, callback));
                    // A fresh packet is needed because the pool task still reads the previous one.
                    receivePacket = new DatagramPacket(new byte[MAX_RECEIVE_UDP_BUFFER_SIZE], MAX_RECEIVE_UDP_BUFFER_SIZE);
                    
                    // With the defaults each round waits up to 5 s for a reply and 5 s more after
                    // it, so a run lasts about 60 to 120 s and reads at most 12 replies.
                    Thread.sleep(mDeviceDiscoverParam.getBroadcastIntervalMs());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // Only the current worker closes the socket, and the timeout callback fires only when
            // the run ended without stop().
            if (mMulticastSocket != null && Thread.currentThread() == mBroadcastThread) {
                mMulticastSocket.close();
                mMulticastSocket = null;
            }
            if (callback != null && !mStopSend && Thread.currentThread() == mBroadcastThread) {
                callback.onDiscoverTimeout();
            }
        }
        
    }
    


    /**
     * 设备发现返回的消息处理任务
     */
    private class ProcessUdpDataThread implements Runnable {

        private DatagramPacket dataPacket;
        private DeviceDiscoverCallback callback;

        public ProcessUdpDataThread(DatagramPacket dataPacket, DeviceDiscoverCallback callback) {
            this.dataPacket = dataPacket;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {

                // Runs on a pool thread, so callbacks can overlap with one another and never run
                // on the broadcast thread. A result is reported even when it still holds the
                // default code.
                DeviceDiscoverResult result = BroadcastMessage.deviceDiscoverResultParse(dataPacket);
                System.out.printf("Device discover, code=[%s]", result.getCode());
                if (callback != null) {
                    System.out.println("discover device: " + result.toString());
                    callback.onReceiveDeviceInfo(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设备发现回调接口支持多个设备的发现，直到超时
     */
    public interface DeviceDiscoverCallback {
        /**
         * 接受的设备信息
         * @param result 发现的设备信息
         */
        void onReceiveDeviceInfo(DeviceDiscoverResult result);
        /**
         * 设备发现超时
         */
        void onDiscoverTimeout();
    }
}
