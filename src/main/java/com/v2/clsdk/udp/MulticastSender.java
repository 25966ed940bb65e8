/*
 * Sends one fixed datagram to a multicast group over and over, either without waiting or waiting
 * after each send for a reply that is returned as a UTF-8 string. Both send methods lazily open a
 * MulticastSocket joined to the destination group. They loop until the attempt limit is reached or
 * stop is called, then close and null the socket in finally, so every call starts with a new
 * socket. stop may run on another thread: it sets the volatile flag and closes the shared socket
 * to break a blocked send or receive.
 */
package com.v2.clsdk.udp;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSender implements SenderBase {
    private static final String TAG = "MulticastSender";

    private final byte[] mSendData;
    private final int mSendDataLength;
    private final String mDestIP;
    private final int mDestPort;

    private String mHostIP;
    private int mHostPort;
    private volatile MulticastSocket mMulticastSocket;

    private volatile boolean mStopSend = false;

    private static final int MAX_RECEIVE_UDP_BUFFER_SIZE = 15000;
    /**
     * Receive timeout in milliseconds; a wait for a reply that runs longer throws, and the loop
     * moves on to the next send.
     */
    private int SEND_OVER_TIME = 5000;

    /**
     * Counts send attempts, not time: with 10 attempts and the 3000 ms pause, sendDataOnly sends
     * up to 10 packets over about 30 seconds.
     */
    private int MAX_SEND_TIME;

    private int SLEEP_TIME = 3000;

    public MulticastSender(byte[] data, int dataLength, String destIP, int destPort, int sendMaxTimeout) {
        mSendData = data;
        mSendDataLength = dataLength;

        mDestIP = destIP;
        mDestPort = destPort;
        MAX_SEND_TIME = sendMaxTimeout;
    }

    @Override
    public void sendDataOnly() {
        try {
            // Cleared on each call, so a stop issued before this call starts does not cancel it.
            mStopSend = false;

            InetAddress destAddress = InetAddress.getByName(mDestIP);
            if (mMulticastSocket == null || mMulticastSocket.isClosed()) {
                mMulticastSocket = new MulticastSocket();
                mMulticastSocket.joinGroup(destAddress);
                mMulticastSocket.setSoTimeout(SEND_OVER_TIME);
            }

            DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendDataLength, destAddress, mDestPort);

            int sendTime = 0;
            while (!mStopSend && sendTime < MAX_SEND_TIME) {
                try {
                    // The counter is raised before the send, so repeated failures still end the
                    // loop after MAX_SEND_TIME attempts.
                    sendTime++;
                    mMulticastSocket.send(sendPacket);
                    Log.d(TAG, "sendData length is " + mSendDataLength);
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared and ends the loop, so an
                    // interrupted thread stops sending.
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException " + e.toString());
        } finally {
            MulticastSocket socket = mMulticastSocket;
            if (socket != null) {
                socket.close();
                mMulticastSocket = null;
            }
        }
    }

    @Override
    public String sendData() {
        try {
            mStopSend = false;

            InetAddress destAddress = InetAddress.getByName(mDestIP);
            if (mMulticastSocket == null || mMulticastSocket.isClosed()) {
                mMulticastSocket = new MulticastSocket();
                mMulticastSocket.joinGroup(destAddress);
                mMulticastSocket.setSoTimeout(SEND_OVER_TIME);
            }

            // 发送数据
            DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendDataLength, destAddress, mDestPort);

            // 接受数据
            byte[] lpPacket = new byte[MAX_RECEIVE_UDP_BUFFER_SIZE];
            DatagramPacket recvPacket = new DatagramPacket(lpPacket, MAX_RECEIVE_UDP_BUFFER_SIZE);

            int sendTime = 0;
            while (!mStopSend && sendTime < MAX_SEND_TIME) {
                try {
                    sendTime++;
                    mMulticastSocket.send(sendPacket);
                    Log.d(TAG, "sendData length is " + mSendDataLength);
                    // Blocks for up to SEND_OVER_TIME. A timeout, or a socket closed by stop,
                    // throws into the catch below; the loop then resends without pausing, or exits
                    // if stop was called.
                    mMulticastSocket.receive(recvPacket);
                    byte[] byteData = recvPacket.getData();
                    Log.d(TAG, "receive byteData length is " + byteData.length);
                    InetAddress addr = recvPacket.getAddress();
                    int port = recvPacket.getPort();
                    if (addr != null && port != -1) {
                        String data = UDPSender.byteArrayToString(byteData, 0, byteData.length, "utf-8");
                        Log.d(TAG, "byteArrayToString data is " + data);

                        // An empty decoded reply is not accepted: the loop waits and sends again.
                        if (TextUtils.isEmpty(data)) {
                            Log.d(TAG, "byteArrayToString data is null");
                            Thread.sleep(SLEEP_TIME);
                            continue;
                        }

                        // 返回接收到的数据并退出循环
                        return data;

                    } else {
                        Log.d(TAG, String.format("recvPacket data, addr=[%s], port=[%s]", addr, port));
                        Thread.sleep(SLEEP_TIME);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    Log.d(TAG, "Exception " + e.toString());
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException " + e.toString());
        } finally {
            MulticastSocket socket = mMulticastSocket;
            if (socket != null) {
                socket.close();
                mMulticastSocket = null;
            }
        }
        // Reached when the attempt limit is hit, stop was called, the thread was interrupted or
        // opening the socket failed.
        return null;
    }

    @Override
    public void stop() {

        mStopSend = true;

        // Copied to a local first because the sending thread's finally block may set the field to
        // null at the same time.
        MulticastSocket socket = mMulticastSocket;
        if (socket != null) {
            socket.close();
            mMulticastSocket = null;
        }
    }
}
