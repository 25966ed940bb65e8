/*
 * Sends one fixed UDP payload to a destination again and again, up to a set number of attempts.
 * One variant only sends; the other three wait for a reply after each send and return the first
 * usable one, either as bytes or as text. Each send method opens its socket if needed, runs its
 * attempt loop and always closes the socket in its finally block. The socket is bound to the host
 * set by SetHostIPAndPort, so that must be called before a send. stop() can be called from another
 * thread: it raises a volatile flag and closes the shared socket, which ends the loop.
 */
package com.v2.clsdk.udp;

import android.text.TextUtils;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSender implements SenderBase {
    private static final String TAG = "UDPSender";
    /**
     * DatagramSocket超时(ms)
     */
    private int SEND_OVER_TIME = 5000;
    /**
     * A reply longer than this many bytes is cut down to it by DatagramPacket.
     */
    private static final int MAX_RECEIVE_UDP_BUFFER_SIZE = 15000;
    /**
     * Volatile so that stop() on another thread sees the socket the send loop created and can
     * close it; a receive that is blocked then throws right away.
     */
    private volatile DatagramSocket mUdpSocket;
    private final byte mSendData[];
    /**
     * Only the first mSendDataLength bytes of mSendData go out. If this is larger than the array,
     * the DatagramPacket constructor throws IllegalArgumentException, which no catch here handles,
     * though finally still closes the socket.
     */
    private final int mSendDataLength;
    private final String mDestIP;
    private final int mDestPort;
    /**
     * Upper bound on loop attempts. If it is zero or negative the loop never runs, and the receive
     * variants return null.
     */
    private int MAX_SEND_TIME;
    private String mHostIP;
    private int mHostPort;
    /**
     * Pause after every send in sendDataOnly, and after a rejected reply in the receive variants.
     * For example, sendDataOnly with MAX_SEND_TIME 3 takes about 9 seconds.
     */
    private int SLEEP_TIME = 3000;
    /**
     * Each send method resets this to false when it starts, so a stop() called before a send does
     * not cancel that send.
     */
    private volatile boolean mStopSend = false;
    /**
     * Source address of the last reply that carried an address. It is never cleared between calls.
     */
    private String mApDeviceIp;

    /**
     * The payload array is stored by reference, not copied, so if the caller changes it before a
     * send, the bytes sent change too.
     */
    public UDPSender(byte[] data, int datalength, String destip, int destport, int maxSendTime) {
        mSendData = data;
        mSendDataLength = datalength;
        mDestIP = destip;
        mDestPort = destport;
        MAX_SEND_TIME = maxSendTime;
    }

    /**
     * Takes effect only when a send method next creates its socket. An empty ip or a port of 0 or
     * less falls back to an unbound socket on an ephemeral port.
     */
    public void SetHostIPAndPort(String ip, int port) {
        mHostIP = ip;
        mHostPort = port;
    }

    @Override
    public void stop() {
        // The flag is set before the socket is closed, so the SocketException that a blocked send
        // or receive throws is caught and the loop condition then ends the loop.
        mStopSend = true;
        // Copies the field into a local first, so a send method that nulls the field at the same
        // time cannot cause a NullPointerException between the check and the close.
        DatagramSocket socket = mUdpSocket;
        if (socket != null) {
            socket.disconnect();
            socket.close();
            mUdpSocket = null;
        }
    }

    @Override
    public void sendDataOnly() {
        try {
            mStopSend = false;
            // A socket is reused only if it is still open; a closed one is replaced.
            if (mUdpSocket == null || mUdpSocket.isClosed()) {
                if (!TextUtils.isEmpty(mHostIP) && mHostPort > 0 ) {
                    InetAddress inetAddr = InetAddress.getByName(mHostIP);
                    mUdpSocket = new DatagramSocket(mHostPort,inetAddr);
                } else {
                    mUdpSocket = new DatagramSocket();
                }
                mUdpSocket.setSoTimeout(SEND_OVER_TIME);
            }
            InetAddress remoteAdr = InetAddress.getByName(mDestIP);
            DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendDataLength, remoteAdr, mDestPort);
            int sendTime = 0;
            while (!mStopSend && sendTime < MAX_SEND_TIME) {
                sendTime ++;
                try {
                    mUdpSocket.send(sendPacket);
                    Log.d(TAG,"sendData length is " + mSendDataLength);
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can see it, and stops sending at
                    // once.
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (UnknownHostException e) {
            Log.d(TAG,"UnknownHostException " + e.toString());
        } catch (SocketException e) {
            Log.d(TAG,"SocketException " + e.toString());
        } finally {
            // Runs on every exit, so each call leaves mUdpSocket null and the next call opens a
            // fresh socket.
            DatagramSocket socket = mUdpSocket;
            if (socket != null) {
                socket.disconnect();
                socket.close();
                mUdpSocket = null;
            }
        }
    }

    /**
     * Returns a copy of the first non-empty reply that came from a known address and port. It
     * returns null if the attempts run out, stop() is called, or setting up the socket or address
     * fails.
     */
    public byte[] sendDataBytes() {
        try {
            mStopSend = false;
            if (mUdpSocket == null || mUdpSocket.isClosed()) {
                if (!TextUtils.isEmpty(mHostIP) && mHostPort > 0) {
                    InetAddress hostAddr = InetAddress.getByName(mHostIP);
                    mUdpSocket = new DatagramSocket(mHostPort, hostAddr);
                } else {
                    mUdpSocket = new DatagramSocket();
                }
                mUdpSocket.setSoTimeout(SEND_OVER_TIME);
            }
            InetAddress remoteAdr = InetAddress.getByName(mDestIP);
            DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendDataLength, remoteAdr, mDestPort);
            byte[] byteData = new byte[MAX_RECEIVE_UDP_BUFFER_SIZE];
            DatagramPacket recvPacket = new DatagramPacket(byteData, MAX_RECEIVE_UDP_BUFFER_SIZE);
            int sendTime = 0;
            while (!mStopSend && sendTime < MAX_SEND_TIME) {
                sendTime ++;
                try {
                    mUdpSocket.send(sendPacket);
                    Log.d(TAG,"sendData length is " + mSendDataLength);
                    // Blocks up to SEND_OVER_TIME. If no reply comes, the catch below takes the
                    // timeout and the next attempt resends at once. For example, MAX_SEND_TIME 3
                    // with no answer takes about 15 seconds.
                    mUdpSocket.receive(recvPacket);
                    int byteDataLength  = recvPacket.getLength();
                    // Copies just the received length, since recvPacket's buffer is reused and
                    // overwritten on later attempts.
                    byte[] dataBytes = new byte[byteDataLength];
                    System.arraycopy(recvPacket.getData(),0,dataBytes,0,recvPacket.getLength());
                    Log.d(TAG,"receive byteData length is " + byteDataLength);
                    InetAddress addr = recvPacket.getAddress();
                    int port = recvPacket.getPort();
                    if (addr != null) {
                        mApDeviceIp = addr.getHostAddress();
                    }
                    // A reply with no source address or port is skipped after a pause, even though
                    // its bytes were already read.
                    if (addr == null || port == -1) {
                        Log.d(TAG, String.format("recvPacket data, addr=[%s], port=[%s]", addr,port));
                        Thread.sleep(SLEEP_TIME);
                        continue;
                    }
                    // An empty datagram counts as no answer: the loop waits SLEEP_TIME and
                    // resends.
                    if(dataBytes.length == 0) {
                        Log.d(TAG, "byteArrayToString data is null");
                        Thread.sleep(SLEEP_TIME);
                    } else {
                        return dataBytes;
                    }
                } catch (Exception e) {
                    Log.d(TAG,"Exception " + e.toString());
                }
            }
        } catch (UnknownHostException e) {
            Log.d(TAG,"UnknownHostException " + e.toString());
        } catch (SocketException e) {
            Log.d(TAG,"SocketException " + e.toString());
        } finally {
            DatagramSocket socket = mUdpSocket;
            if (socket != null) {
                socket.disconnect();
                socket.close();
                mUdpSocket = null;
            }
        }

        return null;
    }

    /**
     * Runs the same blocking send-and-receive loop as sendDataBytes on the calling thread and
     * returns the same results.
     */
    public byte[] sendDataBytesAsync() {
        try {
            mStopSend = false;
            if (mUdpSocket == null || mUdpSocket.isClosed()) {
                if (!TextUtils.isEmpty(mHostIP) && mHostPort > 0) {
                    InetAddress hostAddr = InetAddress.getByName(mHostIP);
                    mUdpSocket = new DatagramSocket(mHostPort, hostAddr);
                } else {
                    mUdpSocket = new DatagramSocket();
                }
                mUdpSocket.setSoTimeout(SEND_OVER_TIME);
            }
            InetAddress remoteAdr = InetAddress.getByName(mDestIP);
            DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendDataLength, remoteAdr, mDestPort);
            byte[] byteData = new byte[MAX_RECEIVE_UDP_BUFFER_SIZE];
            DatagramPacket recvPacket = new DatagramPacket(byteData, MAX_RECEIVE_UDP_BUFFER_SIZE);
            int sendTime = 0;
            while (!mStopSend && sendTime < MAX_SEND_TIME) {
                sendTime ++;
                try {
                    mUdpSocket.send(sendPacket);
                    Log.d(TAG,"sendData length is " + mSendDataLength);
                    mUdpSocket.receive(recvPacket);
                    int byteDataLength  = recvPacket.getLength();
                    byte[] dataBytes = new byte[byteDataLength];
                    System.arraycopy(recvPacket.getData(),0,dataBytes,0,recvPacket.getLength());
                    Log.d(TAG,"receive byteData length is " + byteDataLength);
                    InetAddress addr = recvPacket.getAddress();
                    int port = recvPacket.getPort();
                    if (addr != null) {
                        mApDeviceIp = addr.getHostAddress();
                    }
                    if (addr == null || port == -1) {
                        Log.d(TAG, String.format("recvPacket data, addr=[%s], port=[%s]", addr,port));
                        Thread.sleep(SLEEP_TIME);
                        continue;
                    }
                    if(dataBytes.length == 0) {
                        Log.d(TAG, "byteArrayToString data is null");
                        Thread.sleep(SLEEP_TIME);
                    } else {
                        return dataBytes;
                    }
                } catch (Exception e) {
                    Log.d(TAG,"Exception " + e.toString());
                }
            }
        } catch (UnknownHostException e) {
            Log.d(TAG,"UnknownHostException " + e.toString());
        } catch (SocketException e) {
            Log.d(TAG,"SocketException " + e.toString());
        } finally {
            DatagramSocket socket = mUdpSocket;
            if (socket != null) {
                socket.disconnect();
                socket.close();
                mUdpSocket = null;
            }
        }

        return null;
    }

    @Override
    public String sendData() {
        try {
            mStopSend = false;
            if (mUdpSocket == null || mUdpSocket.isClosed()) {
                if (!TextUtils.isEmpty(mHostIP) && mHostPort > 0) {
                    InetAddress hostAddr = InetAddress.getByName(mHostIP);
                    mUdpSocket = new DatagramSocket(mHostPort, hostAddr);
                } else {
                    mUdpSocket = new DatagramSocket();
                }
                mUdpSocket.setSoTimeout(SEND_OVER_TIME);
            }
            InetAddress remoteAdr = InetAddress.getByName(mDestIP);
            DatagramPacket sendPacket = new DatagramPacket(mSendData, mSendDataLength, remoteAdr, mDestPort);
            byte[] byteData = new byte[MAX_RECEIVE_UDP_BUFFER_SIZE];
            DatagramPacket recvPacket = new DatagramPacket(byteData, MAX_RECEIVE_UDP_BUFFER_SIZE);
            int sendTime = 0;
            while (!mStopSend && sendTime < MAX_SEND_TIME) {
                sendTime ++;
                try {
                    mUdpSocket.send(sendPacket);
                    Log.d(TAG,"sendData length is " + mSendDataLength);
                    mUdpSocket.receive(recvPacket);
                    // getData returns the whole 15000-byte buffer, not just the received length.
                    // Decoding relies on a NUL after the reply: for a fresh buffer, a reply "OK"
                    // gives 'O','K',0,... and decodes to "OK".
                    byte[] dataBytes = recvPacket.getData();
                    Log.d(TAG,"receive byteData length is " + dataBytes.length);
                    String data = null;
                    InetAddress addr = recvPacket.getAddress();
                    int port = recvPacket.getPort();
                    if (addr != null) {
                        mApDeviceIp = addr.getHostAddress();
                    }
                    if (addr == null || port == -1) {
                        Log.d(TAG, String.format("recvPacket data, addr=[%s], port=[%s]", addr,port));
                        Thread.sleep(SLEEP_TIME);
                        continue;
                    }
                    // A reply whose first byte is NUL decodes to null here, so the loop sleeps and
                    // resends.
                    data = byteArrayToString(dataBytes,0,dataBytes.length,"utf-8");
                    Log.d(TAG, "byteArrayToString data is " + data);
                    if(TextUtils.isEmpty(data)) {
                        Log.d(TAG, "byteArrayToString data is null");
                        Thread.sleep(SLEEP_TIME);
                    } else {
                        return data;
                    }
                } catch (Exception e) {
                    Log.d(TAG,"Exception " + e.toString());
                }
            }
        } catch (UnknownHostException e) {
            Log.d(TAG,"UnknownHostException " + e.toString());
        } catch (SocketException e) {
            Log.d(TAG,"SocketException " + e.toString());
        } finally {
            DatagramSocket socket = mUdpSocket;
            if (socket != null) {
                socket.disconnect();
                socket.close();
                mUdpSocket = null;
            }
        }

        return null;
    }

    /**
     * Null until some reply arrives with a source address; after that it keeps the most recent
     * one.
     */
    public String getmApDeviceIp() {
        return mApDeviceIp;
    }

    /**
     * Decodes from offset up to count bytes, stopping at the first NUL. A negative offset starts
     * at 0 and a negative count runs to the end of the array. For example, "AB\0CD" with offset 0
     * and count 5 gives "AB". Any exception, such as an unknown charset or an offset past the
     * array, is logged and gives null.
     */
    public static String byteArrayToString(byte[] data, int offset, int count,
                                    String charsetName) {
        int endIndex;
        if(offset < 0) {
            endIndex = 0;
        } else {
            endIndex = offset;
        }
        try {
            // The end is clamped to the array length, so a count that runs past the array stops at
            // its end.
            int end = count < 0 ? data.length : Math.min(count + offset, data.length);
            // stop at the first NUL terminator, or at the end of the range
            for (; endIndex < end && data[endIndex] != 0; endIndex++) {}
            // Null is returned only when decoding would start at index 0 and hit NUL there. With
            // offset greater than 0 and a NUL at offset, endIndex equals offset and the result is
            // an empty string.
            if (endIndex > 0) {
                return new String(data, Math.max(offset, 0), endIndex - Math.max(offset, 0), charsetName);
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "ByteUtils byteArrayToString error");
            return null;
        }
    }
}
