/*
 * Sends one registration request datagram to a single LAN device and hands any reply to a callback
 * on a pooled worker thread. start() spawns a sending thread that runs registerMessage().
 * ProcessDataThread parses the reply on the executor, calls the callback and raises mStopSend.
 * stop() and a later start() share mRegisterSocket and mRegisterThread, and closing that socket is
 * what ends a receive that is still waiting.
 */
package com.v2.clsdk.multicast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 向局域网的摄像机设备发送注册的消息体。
 * */
public class DeviceRegisterTask {
    /*** 接收UDP响应的长度, 每次接收数据的最大值 */
    private final int MAX_RECEIVE_UDP_BUFFER_SIZE = 1500;
    /*** 发送UDP的次数, 一般为1次 */
    private final int MAX_SEND_COUNT = 1;

    private DeviceRegisterParams mParams;
    private DeviceRegisterCallback mCallback;
    /**
     * Set by stop() and by a worker after it delivers a result, and reset by start().
     */
    private boolean mStopSend = false;
    private DatagramSocket mRegisterSocket;
    private Thread mRegisterThread;
    private ExecutorService mExecutorService;

    public DeviceRegisterTask(DeviceRegisterParams params, DeviceRegisterCallback callback) {
        mParams = params;
        mCallback = callback;
        mExecutorService = Executors.newCachedThreadPool();
        System.out.println("register param: " + mParams);
    }

    public void stop() {
        mStopSend = true;
        try {
            if (mRegisterSocket != null) {
                mRegisterSocket.close();
                mRegisterSocket = null;
            }
            if (mRegisterThread != null) {
                mRegisterThread.interrupt();
                mRegisterThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        mStopSend = false;
        startSendRegisterMessage();
    }

    private void startSendRegisterMessage() {
        try {
            // Closing the old socket makes its pending receive throw, which lets the old thread
            // reach its finally block and end.
            if (mRegisterThread != null) {
                if (mRegisterSocket != null) {
                    mRegisterSocket.close();
                }
                mRegisterThread.interrupt();
                mRegisterThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRegisterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                registerMessage();
            }
        });
        if (!mRegisterThread.isAlive()) {
            mRegisterThread.start();
        }
    }

    private void registerMessage() {
        DatagramSocket socket = null;
        try {
            // 创建UDP socket
            socket = new DatagramSocket();
            mRegisterSocket = socket;
            // The timeout from the params bounds the receive below. When it elapses, a
            // SocketTimeoutException is caught in the loop and the task ends without calling back.
            // A value of 0 waits until stop() closes the socket.
            socket.setSoTimeout(mParams.getTimeout());
            byte[] sendBytes = BroadcastMessage.deviceRegisterRequestMsg(mParams);
            // The destination is the device's own address and port from the params, not a
            // broadcast address.
            DatagramPacket sendPacket = new DatagramPacket(new byte[0], 0, mParams.getDeviceInfo().getInetAddress(), mParams.getDeviceInfo().getPort());
            sendPacket.setData(sendBytes);
            sendPacket.setLength(sendBytes.length);

            byte[] responseBuffer = new byte[MAX_RECEIVE_UDP_BUFFER_SIZE];
            DatagramPacket revPacket = new DatagramPacket(responseBuffer, MAX_RECEIVE_UDP_BUFFER_SIZE);

            int count = 0;
            while (!mStopSend && count < MAX_SEND_COUNT) {
                count++;
                try {
                    socket.send(sendPacket);
                    System.out.println(String.format("send data lens=[%s]", sendBytes.length));
                    socket.receive(revPacket);
                    // Parsing runs on the pool, so this thread can finish without waiting for the
                    // callback.
                    mExecutorService.execute(new ProcessDataThread(revPacket, mCallback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
                // The shared field is cleared only if it still holds this run's socket, so a
                // socket opened by a later start() is not forgotten.
                if (mRegisterSocket == socket) {
                    mRegisterSocket = null;
                }
            }
        }
    }

    /**
     * 启动新的线程处理返回的数据
     * */
    public class ProcessDataThread implements Runnable {
        private DatagramPacket dataPacket;
        private DeviceRegisterCallback callback;

        public ProcessDataThread(DatagramPacket dataPacket, DeviceRegisterCallback callback) {
            this.dataPacket = dataPacket;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // A parse exception is printed and the callback is not called.
                DeviceRegisterResult result = BroadcastMessage.deviceRegisterRequestResultParse(dataPacket);
                System.out.println(String.format("register device result code=[%s]", result.getCode()));
                if (callback != null) {
                    System.out.println("register device: " + result);
                    callback.onResult(result);
                    // Setting the outer task's flag blocks any further sends. It is only set when
                    // a callback exists.
                    mStopSend = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接口回调
     * */
    public interface DeviceRegisterCallback {
        void onResult(DeviceRegisterResult result);
    }
}
