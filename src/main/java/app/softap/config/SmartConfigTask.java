/*
 * Provisions Wi-Fi through JDSmartConfig. startConfig obtains a handle from init(0, 4320) and
 * starts a loop thread. It then passes the SSID, password, secret key and a packed block of eight
 * ints to startWifiConfig, and begins a Wi-Fi scan. The thread keeps calling loop(handle) while
 * mLooping is true and handle is nonzero. releaseHandle, called from stopConfig, clears both under
 * the same lock, so release and loop never run at the same time.
 */
package app.softap.config;

import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import app.util.ThreadPools;

public class SmartConfigTask extends BaseWiFiConfig {
    public long handle = 0;
    public boolean mLooping = false;
    public final Object lock = new Object();

    @Override
    public void startConfig() {
        super.startConfig();
        String ssid = configParam.getWifiSSID();
        String pwd = configParam.getWifiPwd();
        String secretKey = configParam.getSecretKey();
        String keys = secretKey;
        // The loop thread only runs while handle is nonzero, so a zero result from init makes the
        // thread exit at once.
        handle = JDSmartConfig.getInstance().init(0, 4320);
        startLoop();
        try {
            // Eight 32-bit little-endian ints, 32 bytes in total, written in this fixed order.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(this.intToBytes(0x23, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(5, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(2000, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(10, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(20, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(40000, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(0x5402A8C0, ByteOrder.LITTLE_ENDIAN));
            out.write(this.intToBytes(0, ByteOrder.LITTLE_ENDIAN));
            byte[] byteArray = out.toByteArray();
            out.close();
            JDSmartConfig.getInstance().startWifiConfig(handle, ssid, ssid.length(), pwd, pwd.length(), keys, keys.length(), byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startWiFiScan();
    }

    public final void startLoop() {
        // Prevents a second thread from being started while one is already running.
        if (mLooping) return;
        mLooping = true;
        ThreadPools.executor.execute(() -> {
            while (mLooping && handle != 0) {
                synchronized (lock) {
                    // The check is repeated inside the lock because releaseHandle may clear
                    // mLooping or handle between the outer test and lock acquisition.
                    if (mLooping && handle != 0) {
                        JDSmartConfig.getInstance().loop(handle);
                    }
                }
            }
        });
    }

    /**
     * Splits value into four bytes. For example, 2000 (0x000007D0) becomes [0xD0, 0x07, 0x00,
     * 0x00] in little-endian order and [0x00, 0x00, 0x07, 0xD0] otherwise.
     */
    public final byte[] intToBytes(int value, ByteOrder byteOrder) {
        byte[] buffer = new byte[4];
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            for (int i = 0; i < 4; i++) {
                buffer[i] = (byte) (value >> (8 * i) & 0xFF);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                buffer[i] = (byte) (value >> (8 * (3 - i)) & 0xFF);
            }
        }
        return buffer;
    }

    @Override
    public void stopConfig() {
        super.stopConfig();
        releaseHandle();
        stopWiFiScan();
    }


    public final void releaseHandle() {
        // mLooping is cleared before taking the lock so the loop thread exits after its current
        // loop call and frees the lock.
        mLooping = false;
        if (handle == 0) return;
        synchronized (lock) {
            mLooping = false;
            if (handle != 0) {
                JDSmartConfig.getInstance().release(handle);
                handle = 0;
            }
        }
    }
}
