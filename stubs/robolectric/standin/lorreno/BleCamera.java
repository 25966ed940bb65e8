/*
 * Stand-in for a camera's Bluetooth LE side of the Wi-Fi set-up (a device, not part of the project),
 * on Robolectric's GATT shadows: service FDD0 with FD01 (the phone writes) and FD02 (the camera
 * notifies). It speaks the set-up protocol of com.lorreno.opensdk.utils (frames, items, the EC key
 * exchange, AES), answers the key, device-information and Wi-Fi commands, and prints
 * "camera <- wifi <ssid> <password>" when it is given the network.
 */
package standin.lorreno;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.lorreno.opensdk.utils.BleBytes;
import com.lorreno.opensdk.utils.BleCipher;
import com.lorreno.opensdk.utils.BleFrameWriter;
import com.lorreno.opensdk.utils.BleMessage;
import com.lorreno.opensdk.utils.EcdhKeys;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleCamera {
    static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    private final BluetoothGatt gatt;
    private final String sn, pid;
    private final BluetoothGattCharacteristic notify;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private final Handler main = new Handler(Looper.getMainLooper());
    private byte[] secret;

    /** Puts the camera (serial sn, product pid) behind the phone's GATT connection gatt and connects. */
    public BleCamera(BluetoothGatt gatt, String address, String sn, String pid) {
        this.gatt = gatt;
        this.sn = sn;
        this.pid = pid;
        BluetoothGattService service = new BluetoothGattService(uuid("fdd0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("fd01"), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                frame(value);
                return super.setValue(value);
            }
        };
        notify = new BluetoothGattCharacteristic(uuid("fd02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // the radio acknowledges a write a moment after it (Robolectric's GATT does it within the call)
        final BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                main.post(() -> phone.onCharacteristicWrite(g, ch, status));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                phone.onCharacteristicChanged(g, ch);
            }
        });
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(address);
    }

    /** One frame written by the phone: flag, length, payload; the last one completes a command. */
    private void frame(byte[] f) {
        if ((f[0] & 1) != 0) in.reset();
        in.write(f, 2, f[1] & 0xff);
        if ((f[0] & 4) == 0) return;
        byte[] msg = in.toByteArray();
        main.post(() -> {
            try {
                answer(msg);
            } catch (Exception e) {
                System.out.println("camera: " + e);
            }
        });
    }

    private void answer(byte[] msg) throws Exception {
        if (secret == null) { // the phone's key, in plain
            Map<String, String> m = BleMessage.parse(msg);
            String xy = m.get(BleMessage.PUBLIC_KEY);
            Map<String, Object> keys = EcdhKeys.generate();
            secret = EcdhKeys.sharedSecret(EcdhKeys.privateKey(keys), EcdhKeys.publicKey(new BigInteger(xy.substring(0, 64), 16), new BigInteger(xy.substring(64), 16)));
            send(BleBytes.publicKeyRequest(EcdhKeys.publicKey(keys)), false);
            return;
        }
        byte[] plain = BleCipher.decrypt(BleCipher.fromBase64(new String(msg, StandardCharsets.UTF_8)), secret, BleBytes.utf8(pid));
        Map<String, String> m = BleMessage.parse(plain);
        if (BleMessage.CMD_DEVICE_INFO.equals(m.get("cmdH_cmdL"))) {
            send(items(0x10, 0x03, pid, 0x04, sn, 0x05, "token-" + sn), true);
        } else if (BleMessage.CMD_WIFI_CONFIG.equals(m.get("cmdH_cmdL"))) {
            System.out.println("camera <- wifi " + BleBytes.hexToText(m.get("06")) + " " + BleBytes.hexToText(m.get("07")));
            send(new byte[]{0x00, 0x11, 0x01, 0x01, 0x00}, true);
        }
    }

    private static byte[] items(int cmd, Object... typeValue) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(cmd);
        for (int i = 0; i < typeValue.length; i += 2) {
            byte[] v = ((String) typeValue[i + 1]).getBytes(StandardCharsets.UTF_8);
            out.write((Integer) typeValue[i]);
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    /** Notifies the phone of a message, in frames of at most 17 bytes. */
    private void send(byte[] msg, boolean encrypted) throws Exception {
        if (encrypted) msg = BleCipher.toBase64(BleCipher.encrypt(msg, secret, BleBytes.utf8(pid))).replace("\n", "").getBytes(StandardCharsets.UTF_8);
        int n = (msg.length + 16) / 17;
        for (int i = 0; i < n; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int flag = n == 1 ? 5 : i == 0 ? 1 : i == n - 1 ? 4 : 2;
            BleFrameWriter.write(out, new DataOutputStream(out), flag, Arrays.copyOfRange(msg, i * 17, Math.min(msg.length, (i + 1) * 17)));
            notify.setValue(out.toByteArray());
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }
}
