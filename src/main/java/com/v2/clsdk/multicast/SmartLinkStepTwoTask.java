package com.v2.clsdk.multicast;

import com.v2.clsdk.utils.CRCUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class SmartLinkStepTwoTask {
    private static SmartLinkStepTwoTask mInstanceTask;
    private static Thread mSlinkThread;
    private static volatile boolean mExitFlag = false;
    private static String mSSID = "";
    private static String mPassword = "";
    private static int mMode = -1;
    /**
     * UTF-8 bytes of the joined credential string. It stays null until setRouteInfo has produced a
     * non-empty string, and startUdpSendMessage checks it before sending.
     */
    private static byte[] mSendMessage;
    private static MulticastSocket mMulticastSocket;
    /**
     * Sequence of datagram lengths: four CRC nibbles, two length nibbles, then two nibbles per
     * payload byte. Each is tagged in its upper bits so the receiver can tell which slot a length
     * fills.
     */
    private static char[] mCrcData;

    private static final String TRANSPORT_IP = "224.0.0.251";
    private static final int TRANSPORT_PORT = 19080;
    /**
     * First position tag for payload nibbles. Nibble i is sent with (i + 8) above its low four
     * bits, clear of the tags 2 to 7 used by the header.
     */
    private static final int DATA_SATART_INDEX = 8;
    private static final int CRC_LEN_TOTAL = 6;

    private SmartLinkStepTwoTask() { }

    /**
     * mInstanceTask is not assigned in this class, so each call returns a new object. Because
     * every field is static, all of these objects drive the same thread, socket and data.
     */
    public static SmartLinkStepTwoTask getInstance() {
        return mInstanceTask == null ?
                new SmartLinkStepTwoTask() : mInstanceTask;
    }

    public void setRouteInfo(String ssid, String password, int mode) {
        this.mSSID = ssid;
        this.mPassword = password;
        this.mMode = mode;
        System.out.println(String.format("setRouteInfo ssid = [%s], password = [%s], mode = [%s]", ssid, "******", mode));
        setSendData();
    }

    private void setSendData() {
        String sendString = "";
        // A mode above zero sends password, SSID and mode separated by newlines. Otherwise the
        // mode is left out, and a null or empty SSID leaves just the password.
        if (mMode > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            sendString = stringBuilder.append(mPassword).append("\n").append(mSSID).append("\n").append(mMode).toString();
        } else {
            if (mSSID != null && mSSID.length() > 0) {
                sendString = mPassword + "\n" + mSSID;
            } else {
                sendString = mPassword;
            }
        }
        try {
            if (sendString != null && sendString.length() > 0) {
                //取得字符串的byte数组,我们可以把字符串按照指定编码存储成byte数组.
                mSendMessage = sendString.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println(String.format("UnsupportedEncodingException [%s]", e.toString()));
        }

        if (mSendMessage != null && mSendMessage.length > 0) {
            int length = mSendMessage.length;
            // Widens each signed byte to 0..255 so later shifts see the unsigned value; for
            // example, byte -61 becomes 195.
            char[] data = new char[length];
            for (int i = 0; i < mSendMessage.length; i++) {
                data[i] = (char) (mSendMessage[i] & 0xff);
            }
            int result = CRCUtil.doCrc(data);
            System.out.println(String.format("doCrc result = [%s]", result));
            mCrcData = new char[CRC_LEN_TOTAL + 2 * length];
            // Each CRC nibble gets its own tag in bits 4 to 6; CRC 0x1A2B yields 0x2B, 0x32, 0x4A,
            // 0x51.
            mCrcData[0] = (char) ((result & 0x0000000F) | 0x0020);
            mCrcData[1] = (char) (((result & 0x000000F0) >> 4) | 0x0030);
            mCrcData[2] = (char) (((result & 0x00000F00) >> 8) | 0x0040);
            mCrcData[3] = (char) (((result & 0x0000F000) >> 12) | 0x0050);

            // The payload length is split the same way with tags 6 and 7; a 20-byte payload gives
            // 0x64 and 0x71.
            mCrcData[4] = (char) ((length & 0x0000000F) | 0x0060);
            mCrcData[5] = (char) ((length >> 4) | 0x0070);
            // Low nibble first, then high nibble. With 'A' (0x41) as the first byte, i=0 gives
            // (8<<4)|1 = 129 and i=1 gives (9<<4)|4 = 148. A 20-byte payload reaches values up to
            // (47<<4)|15 = 767.
            for (int i = 0; i < 2 * length; i++) {
                if (i % 2 == 0) {
                    mCrcData[i + CRC_LEN_TOTAL] = (char) (((i + DATA_SATART_INDEX) << 4) | (data[i / 2] & 0x0F));
                } else {
                    mCrcData[i + CRC_LEN_TOTAL] = (char) (((i + DATA_SATART_INDEX) << 4) | (data[i / 2] >> 4));
                }
            }

            for(int i=0;i<mCrcData.length;i++) {
                System.out.println(mCrcData[i]+" ");
            }
        }
    }

    /**
     * Only the datagram length carries data; all len bytes are set to 1. Returns quietly when no
     * socket is open, and logs rather than throws on a lookup or send failure.
     */
    private void sendPackage(int len){
        if (mMulticastSocket == null) {
            System.out.println(String.format("mMulticastSocket is null"));
            return ;
        }
        try {
            InetAddress targetAddress = InetAddress.getByName(TRANSPORT_IP);
            byte bytes[] = new byte[len];
            for (int i=0;i<len;i++){
                bytes[i] = 1;
            }
            //发送的数据报文信息
            DatagramPacket p = new DatagramPacket(bytes, bytes.length, targetAddress, TRANSPORT_PORT);
            try {
                mMulticastSocket.send(p);
                System.out.println(String.format("mMulticastSocket send packet done"));
            } catch (IOException e) {
                System.out.println(String.format("mMulticastSocket send IOException, [%s]",e.toString()));
            }
        } catch (Exception e) {
            System.out.println(String.format("mMulticastSocket send IOException, [%s]",e.toString()));
        }
    }
    /**
     * One round is the fixed preamble lengths followed by every value in mCrcData, 50 ms apart.
     * For a 20-byte payload that is 4 + 6 + 40 = 50 sends, about 2.5 s.
     */
    private void sendContent(int[] packages){
        for(int i = 0 ; i< packages.length; i++){
            sendPackage(packages[i]);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                System.out.println(String.format("InterruptedException, [%s]", e.toString()));
                // Restores the interrupt flag so the loop condition in startUdpSendMessage sees it
                // and sending ends.
                Thread.currentThread().interrupt();
                return;
            }
        }

        for(int i = 0; i < mCrcData.length; i++) {
            sendPackage(mCrcData[i]);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                System.out.println(String.format("InterruptedException, [%s]", e.toString()));
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs on the worker thread. Returns false when no route data was set or no socket could be
     * created, and true once the loop ends and the socket is closed.
     */
    private boolean startUdpSendMessage() {
        if (mSendMessage == null) {
            System.out.println(String.format("mSendMessage is null!"));
            return false;
        }
        // A socket from an earlier run is reused unless it was closed. A failed creation leaves it
        // null, which is reported just below.
        if (mMulticastSocket == null || mMulticastSocket.isClosed()){
            try {
                mMulticastSocket = new MulticastSocket();
                InetAddress targetAddress = InetAddress.getByName(TRANSPORT_IP);
                mMulticastSocket.joinGroup(targetAddress);
                mMulticastSocket.setSoTimeout(5000);//5s
            } catch (IOException e) {
                System.out.println(String.format("IOException is %s", e.toString()));
            }
        }
        if (mMulticastSocket == null) {
            System.out.println(String.format("mMulticastSocket is null"));
            return false;
        }
        final int packages[] = new int[]{21,22,25,27};
        // Cleared here so a new run can follow an earlier stop. An interrupt from stop still ends
        // the loop even if the flag is reset after stop set it.
        mExitFlag = false;
        while (!mExitFlag && !Thread.currentThread().isInterrupted()) {
            sendContent(packages);
        }
        if (mMulticastSocket != null){
            mMulticastSocket.close();//disconnect
            mMulticastSocket = null;
        }

        return true;
    }

    /**
     * Any worker left from an earlier start is interrupted and joined before a new one begins, so
     * two workers from start never send together.
     */
    public void start() {
        if (mSlinkThread != null) {
            mSlinkThread.interrupt();
            try {
                mSlinkThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mSlinkThread = null;
        }

        mSlinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sendResult = startUdpSendMessage();
                System.out.println(String.format("sendResult, [%s]", sendResult));
            }
        });
        mSlinkThread.start();
    }

    /**
     * Sets the exit flag and interrupts, which ends the worker whether it is between rounds or
     * sleeping between datagrams. It then waits for the worker to close the socket.
     */
    public void stop() {
        mExitFlag = true;
        if (mSlinkThread != null) {
            mSlinkThread.interrupt();
            try {
                mSlinkThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mSlinkThread = null;
        }
    }

    /**
     * Reports the exit flag: true after stop, false before the first start and once a worker has
     * reached its send loop.
     */
    public boolean isClosed() {
        return mExitFlag;
    }
}
