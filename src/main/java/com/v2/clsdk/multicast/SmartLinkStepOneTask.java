/*
 * Sends a short text message, normally a Wi-Fi password with SSID and encryption type. The message
 * is encoded in the destination addresses of one-byte UDP datagrams sent to 239.x.x.x addresses on
 * port 18888. setRouteInfo() or setSendMessageBytes() fills the static byte table and appends an
 * XOR checksum, and setParams() sets the local address, pause and repeat rate. start() then runs a
 * thread that repeats header, control and data packets until stop(). Every field is static, so all
 * instances share one thread, one socket and one message.
 */
package com.v2.clsdk.multicast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UDP smart link
 * step one is to send the wifi password, ssid and encrypt type as multicast packets.
 * */
public class SmartLinkStepOneTask {
    /**
     * Thread started by start(); it is replaced on each start and cleared by stop().
     */
    private static Thread mSlinkThread;
    /**
     * Local address the socket binds to. When it is empty at send time it is filled from
     * getLocalIpAddress() and kept for later runs.
     */
    private static String mIPAddress = "";
    private static DatagramSocket mUdpSocket;
    /**
     * Milliseconds slept between full passes over the message.
     */
    private static int mIntervalTime = 20;
    /**
     * Header and control packets are resent before every this-many data blocks. It must be
     * positive, since sendContent takes the block index modulo this value.
     */
    private static int mFrequency = 8;
    /**
     * 127 bytes plus one checksum entry gives at most 128 values, which is 64 two-byte blocks.
     */
    private static int TRANSMIT_MAX_LEN = 127;
    private static int TRANSMIT_PER_PACKET_TWO_BYTE = 2;
    private static int TRANSMIT_SOURCE_PORT = 6666;
    /**
     * send data to the port. This port is listen by device.
     */
    private static int TRANSMIT_SEND_PORT = 18888;
    /**
     * Unsigned message bytes with the checksum as the last entry; null until a message is set.
     */
    private static int[] mMessageBytes;
    /**
     * Volatile because stop() and start() write it from another thread while the send loop reads
     * it.
     */
    private static volatile boolean mExitFlag;
    private static SmartLinkStepOneTask mInstanceTask;

    private SmartLinkStepOneTask() {
    }

    public static SmartLinkStepOneTask getInstance() {
        // All state is static, so whichever object is returned drives the same shared thread and
        // message.
        return mInstanceTask == null ? new SmartLinkStepOneTask() : mInstanceTask;
    }

    /**
     * set ip address, send interval, repeat frequency
     */
    public void setParams(String ipAddr, int interval, int frequency) {
        mIPAddress = ipAddr;
        mIntervalTime = interval;
        mFrequency = frequency;
    }

    /**
     * @param ssid    wifi ssid
     * @param pwd     wifi password
     * @param encType wifi encrypt type
     */
    public void setRouteInfo(String ssid, String pwd, int encType) {
        // The message is the password alone, password and SSID, or password, SSID and type joined
        // by line feeds. Example: pwd "abc", ssid "net", encType 3 gives "abc\nnet\n3", 9 bytes.
        String message = pwd;
        if (encType > 0) {
            message = message + "\n" + ssid + "\n" + encType;
        } else {
            if (ssid != null && ssid.length() > 0) {
                message = message + "\n" + ssid;
            }
        }

        try {
            // A null or empty message leaves the previously set bytes in place.
            if (message != null && message.length() > 0) {
                setSendMessageBytes(message.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the message bytes followed by an XOR checksum of all of them.
     */
    public void setSendMessageBytes(byte[] sendMessage) {
        if (sendMessage == null) {
            return;
        }

        // Over-long input is rejected with only a log line, and the previous message stays in
        // effect.
        if (sendMessage.length > TRANSMIT_MAX_LEN) {
            System.out.println(String.format("over the max length 127"));
            return;
        }

        // The extra last slot accumulates the checksum. It starts at 0, so an empty input gives a
        // one-entry array holding 0.
        mMessageBytes = new int[sendMessage.length + 1];
        for (int i = 0; i < sendMessage.length; i++) {
            mMessageBytes[i] = sendMessage[i] & 0xff;
            // Example: bytes 0x61 0x62 give [97, 98, 3], since 97 XOR 98 is 3.
            mMessageBytes[sendMessage.length] ^= mMessageBytes[i];
        }

        System.out.println(String.format("bytesToDec is [%s]", bytesToDec(sendMessage)));
    }

    /**
     * Sends a one-byte packet to the address n1.n2.n3.n4; the address itself carries the data.
     */
    private void sendPackage(int n1, int n2, int n3, int n4) {
        if (mUdpSocket == null) {
            System.out.println(String.format("mUdpSocket is null"));
            return;
        }

        try {
            String ip_address = String.valueOf(n1) + "." + String.valueOf(n2) + "." + String.valueOf(n3) + "." + String.valueOf(n4);
            System.out.println(String.format("ip_address =[%s]", ip_address));
            InetAddress mInetAddress = InetAddress.getByName(ip_address);
            byte[] sendBytes = {0};
            DatagramPacket udpSendPacket = new DatagramPacket(sendBytes, 1, mInetAddress,
                    TRANSMIT_SEND_PORT);

            try {
                mUdpSocket.send(udpSendPacket);
                System.out.println(String.format("mUdpSocket send packet done"));
            } catch (IOException e) {
                System.out.println(String.format("mUdpSocket send IOException, [%s]", e.toString()));
            }
        } catch (Exception e) {
            System.out.println(String.format("mUdpSocket send IOException, [%s]", e.toString()));
        }
    }

    /**
     * @param block   The total number of data.
     * @param padding Whether there are data is single byte.
     */
    private void sendCtrlPackage(int block, boolean padding) {
        // block is at most 64 (128 entries, two per packet), so high is 0 in practice.
        int high = (block & 0xff00) >> 8;
        int low = block & 0x00ff;
        // 0x70 (112) marks an odd entry count whose last block holds one value, and 0x50 (80) an
        // even count. Example: block 5 with padding goes to 239.112.0.5.
        int cmd = padding ? 0x50 + 0x20 : 0x50 + 0x00;
        System.out.println(String.format("block =[%s], padding =[%s], cmd =[%s], lhigh =[%s], llow =[%s]", block, padding, cmd, high, low));
        sendPackage(0xef, cmd, high, low);
    }

    /**
     * @param block   The total number of data.
     * @param padding Whether there are data is single byte.
     */
    private void sendContent(int block, boolean padding) {
        if (mUdpSocket == null) {
            System.out.println(String.format("mUdpSocket is null"));
            return;
        }
        if (block == 0 && mMessageBytes == null) {
            sendPackage(0xef, 0x7f, 0x89, 0x5d);
            System.out.println(String.format("sendContent sendPackage 0x7f, 0x89, 0x5d done!"));
            sendCtrlPackage(block, padding);
            System.out.println(String.format("sendContent sendCtrlPackage done!"));
            return;
        }
        for (int i = 0; i < block; i++) {
            // With the default frequency, at i = 0, 8, 16 and so on the header and control pair is
            // sent three times before the data block.
            if (i % mFrequency == 0) {
                for (int j = 0; j < 3; j++) {
                    sendPackage(0xef, 0x7f, 0x89, 0x5d);
                    System.out.println(String.format("sendContent sendPackage 0x7f, 0x89, 0x5d done!"));
                    sendCtrlPackage(block, padding);
                    System.out.println(String.format("sendContent sendCtrlPackage done!"));
                }
            }
            // The final block of an odd-length table has only one real value, so the fourth octet
            // is sent as 0 and the pass ends.
            if ((i + 1) == block && padding) {
                sendPackage(0xef, i, mMessageBytes[i * 2], 0);
                System.out.println(String.format("sendContent (i + 1) == block && padding done!"));
                return;
            }
            // Block i goes to 239.i.a.b. Since i is at most 63, its second octet never equals the
            // 80, 112 or 127 used by control and header packets.
            sendPackage(0xef, i, mMessageBytes[i * 2], mMessageBytes[i * 2 + 1]);
            System.out.println(String.format("sendContent i, sendMessage[i * 2], sendMessage[i * 2 + 1] done!"));
        }
    }

    /**
     * @return false if the socket could not be created
     */
    private boolean startUdpSendMessage() {
        int dat_len = 0;
        int block = 0;
        boolean pad = false;
        if (mIPAddress == null || mIPAddress.length() == 0) {
            mIPAddress = getLocalIpAddress();
        }
        if (mMessageBytes != null) {
            dat_len = mMessageBytes.length;
        }
        // Example: 9 entries (8 message bytes plus checksum) give pad true and block 9 / 2 + 1 =
        // 5.
        if (dat_len % TRANSMIT_PER_PACKET_TWO_BYTE != 0) {
            pad = true;
        }
        try {
            // Binding to fixed source port 6666 fails if the port is in use or the address is not
            // local, and the thread then ends returning false. If mIPAddress is still empty,
            // getByName("") yields the loopback address.
            mUdpSocket = new DatagramSocket(TRANSMIT_SOURCE_PORT, InetAddress.getByName(mIPAddress));
        } catch (Exception e) {
            System.out.println(String.format("DatagramSocket create mUdpSocket failed! [%s]", e.toString()));
            return false;
        }
        block = dat_len / TRANSMIT_PER_PACKET_TWO_BYTE + (pad ? 1 : 0);
        System.out.println(String.format("block = [%s]", block));
        // An interrupt during sleep is only logged. The loop ends because stop() and start() set
        // mExitFlag before interrupting.
        while (!mExitFlag) {
            sendContent(block, pad);
            try {
                Thread.sleep(mIntervalTime);
            } catch (InterruptedException e) {
                System.out.println(String.format("InterruptedException, [%s]", e.toString()));
            }
        }
        // The socket is closed on this thread, only after the loop exits.
        if (mUdpSocket != null) {
            mUdpSocket.close();
            mUdpSocket = null;
        }
        return true;
    }

    /**
     * @return the bytes as signed decimals, 32 per line
     */
    private String bytesToDec(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++) {
            // Bytes are signed here, so a UTF-8 byte such as 0xE4 prints as -28.
            result += (int) data[i];
            result += " ";
            if ((i + 1) % 32 == 0) {
                result += "\n";
            }
        }
        return result;
    }

    public void start() {
        // Ending and joining the old thread first lets it close its socket, so the new thread can
        // bind port 6666 again.
        if (mSlinkThread != null) {
            mExitFlag = true;
            mSlinkThread.interrupt();
            try {
                mSlinkThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status; the old reference is dropped even if the join was
                // cut short.
                Thread.currentThread().interrupt();
            }
            mSlinkThread = null;
        }
        mExitFlag = false;

        mSlinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sendResult = startUdpSendMessage();
                System.out.println(String.format("sendResult, [%s]", sendResult));
            }
        });
        mSlinkThread.start();
    }

    public void stop() {
        // Does not wait; the thread finishes its current pass and closes the socket itself.
        mExitFlag = true;
        if (mSlinkThread != null) {
            mSlinkThread.interrupt();
            mSlinkThread = null;
        }
    }

    public boolean isClosed() {
        // Reports the requested state: true after stop(), false after start() and before any
        // start, even while a thread is still finishing.
        return mExitFlag;
    }

    /**
     * @return local ip address
     */
    private static String getIPAddress(NetworkInterface intf) {
        // Returns the first non-loopback address whose text has four dot-separated parts each
        // below 256, or "" if none. IPv6 text has no dots and fails this check.
        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
        while (enumIpAddr.hasMoreElements()) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            if (!inetAddress.isLoopbackAddress()) {
                String ipaddress = inetAddress.getHostAddress().toString();
                // The unescaped dots match any character, so it is the split below that requires
                // exactly four dot-separated parts.
                Pattern pattern = Pattern.compile("[0-9]{1,3}+.[0-9]{1,3}+.[0-9]{1,3}+.[0-9]{1,3}");
                Matcher mc = pattern.matcher(ipaddress);
                if (!mc.matches()) {
                    continue;
                }
                boolean isIPv4 = false;
                String[] strs = ipaddress.split("\\.");
                if (strs.length == 4) {
                    for (int i = 0; i < 4; i++) {
                        if (Integer.parseInt(strs[i]) < 0) {
                            isIPv4 = false;
                            break;
                        } else if (Integer.parseInt(strs[i]) >= 256) {
                            isIPv4 = false;
                            break;
                        } else {
                            isIPv4 = true;
                        }
                    }
                }
                if (isIPv4) {
                    return ipaddress;
                }
            }
        }
        return "";
    }

    /**
     * @return local ip address
     */
    private String getLocalIpAddress() {
        String sRet = "";
        try {
            // A wlan0 address ends the search at once, while an eth0 address is kept only until a
            // later wlan0 address replaces it. Returns "" when neither has a usable address or
            // listing fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().toLowerCase().equals("wlan0")) {
                    sRet = getIPAddress(intf);
                    if (sRet != "") {
                        break;
                    }
                } else if (intf.getName().toLowerCase().equals("eth0")) {
                    sRet = getIPAddress(intf);
                }
            }
        } catch (Exception e) {
            System.out.println(String.format("Exception, [%s]", e.toString()));
        }
        return sRet;
    }
}
