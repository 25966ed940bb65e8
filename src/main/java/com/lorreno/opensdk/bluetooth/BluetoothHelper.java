/*
 * Provisions a device's Wi-Fi over Bluetooth LE. It finds the target by its advertised name,
 * either by scanning or by reusing the device found last time, opens GATT, enables notifications
 * on the fixed notify characteristic, and starts the handshake once the descriptor write succeeds.
 * The handshake has three steps: exchange ECDH public keys, send an encrypted device-info request,
 * then send the encrypted Wi-Fi name and password. Success posts what=0 to the caller's Handler,
 * and a 60-second timer posts what=-1. Both outcomes end in disconnect(), which clears the shared
 * keys, flags, chunk queue and remembered device.
 */
package com.lorreno.opensdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.open.common.log.Logger;
import com.lorreno.opensdk.utils.StringUtils;
import com.lorreno.opensdk.utils.BleBytes;
import com.lorreno.opensdk.utils.BleCipher;
import com.lorreno.opensdk.utils.BleCommand;
import com.lorreno.opensdk.utils.BleFrameReader;
import com.lorreno.opensdk.utils.BleFrameWriter;
import com.lorreno.opensdk.utils.BleMessage;
import com.lorreno.opensdk.utils.EcdhKeys;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothHelper {
    private static final  String TAG ="LCOpenSDK-BluetoothHelper";

    /**
     * Whole-session budget in milliseconds. cdt counts down from startScan, and when it runs out
     * it tears down and reports what=-1.
     */
    private static final  int TIME_OUT = 60 * 1000;
    /**
     * Step codes for writeHandle. Each one selects the request to send, and any other value
     * reaches the default branch and sends nothing.
     */
    public static final int WRITE_TYPE_GET_EC_ENCRYPTION = 0x00;
    public static final int WRITE_TYPE_GET_DEVICE_INFO = 0x10;
    public static final int WRITE_TYPE_SET_WIFI_CONFIG = 0x11;

    /**
     * The service and its write and notify characteristics are fixed. The last UUID is the
     * standard Client Characteristic Configuration descriptor, whose write makes the device start
     * sending notifications.
     */
    private String service_uuid= "0000fdd0-0000-1000-8000-00805f9b34fb";
    private String characteristic_write_uuid= "0000fd01-0000-1000-8000-00805f9b34fb";
    private String characteristic_notify_uuid  = "0000fd02-0000-1000-8000-00805f9b34fb";
    private String uuid_client_characteristic_config_descriptor = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Largest payload per framed chunk. Longer payloads are split: 40 bytes become chunks of 17,
     * 17 and 6.
     */
    private int  DEFAULT_WRITE_DATA_SPLIT_COUNT=17;

    private BluetoothAdapter mBluetoothAdapter=null;
    private BluetoothGatt bluetoothGatt=null;
    /**
     * Chunk count of the most recent split payload. onCharacteristicWrite compares it with
     * queue.size() to decide whether to send the next chunk.
     */
    private int totalNum = 0;
    private Context mContext;
    private Handler mHandler;
    /**
     * Set when a scan result matches. If it is still set at the next startScan, the scan is
     * skipped and the device is reconnected directly. disconnect clears it.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Only logs when there is no adapter. startScan, checkBondedDevice, bond and connectDeviceBle
     * call mBluetoothAdapter directly.
     */
    public BluetoothHelper(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Logger.i(TAG,"bluetooth is unaliable");
            return;
        }
    }

    /**
     * Session inputs set by startScan. productId becomes the UTF-8 bytes passed to every encrypt
     * and decrypt call, and the Wi-Fi name and password build the final command.
     */
    private String productId="";
    private String wifiName="";
    private String wifiPwd="";
    private String deviceBleName="";

    /**
     * Framed chunks waiting to be sent, in order. write() always sends index 0 and then removes
     * it.
     */
    List<ByteArrayOutputStream> queue = new ArrayList<ByteArrayOutputStream>();
    /**
     * An empty sn gives an empty deviceBleName, which no scan result can match because results
     * with empty names are skipped. Parameters are stored before the early returns, so a repeated
     * call still replaces them.
     */
    public void startScan(Context context, String sn,String productId,String wifiName, String wifiPwd,Handler handler) {
        this.mContext=context;
        this.deviceBleName= TextUtils.isEmpty(sn)?"":"DAP"+ StringUtils.getLastFourStr(sn);
        this.productId=productId;
        this.wifiName=wifiName;
        this.wifiPwd=wifiPwd;
        this.mHandler=handler;
        // enable() is only requested here and no scan follows, so the caller must call startScan
        // again once Bluetooth is on.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            Logger.i(TAG,"bluetooth is not enable");
            return;
        }
        // Keeps a second call from opening another scan or connection while one is running. Both
        // flags are cleared only by disconnect.
        if(isConnecting||isScaning){
            Logger.i(TAG,"bluetooth is connecting");
            return;
        }
        // The timer starts before either path, so the timeout covers scanning as well as
        // connecting and the handshake.
        cdt.start();
        Logger.i(TAG,"startScan  bluetoothDevice:"+bluetoothDevice );
        if(bluetoothDevice!=null){
            connectDeviceBle(bluetoothDevice.getAddress());
        }else{
            scanBluetooth();
        }


    }

    /**
     * Returns the first bonded device whose name equals deviceBleName exactly. Returns null for an
     * empty name, an empty or null bond set, or no match.
     */
    public BluetoothDevice checkBondedDevice(String deviceBleName){
        Logger.i(TAG,"checkBondedDevice deviceBleName:"+deviceBleName );
        BluetoothDevice bleDevice=null;
        if (TextUtils.isEmpty(deviceBleName)) {
            return bleDevice;
        }

        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        if(devices==null||devices.size()<=0){
            return bleDevice;
        }

        for (BluetoothDevice device : devices) {
            System.out.println(device);
            if (deviceBleName.equals(device.getName())) {
                return device;
            }
        }
        return bleDevice;
    }
    /**
     * Volatile so a change made on a callback thread is seen by startScan. While either flag is
     * true, startScan returns without doing anything.
     */
    private volatile boolean isScaning;
    private volatile boolean isConnecting;
    /**
     * Starts an unfiltered LE scan. Matching by name happens in scanCallback.
     */
    private void scanBluetooth() {
        Logger.i(TAG,"scanBluetooth");
        isScaning=true;
        mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
    }



    /**
     * Calls BluetoothDevice.createBond through reflection for the given address. Any exception is
     * printed and swallowed.
     */
    public void bond(String devices){
        try{
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(devices);
            Logger.i(TAG,"开始配对");
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            createBondMethod.invoke(device);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 4A is this side's key pair, regenerated for each handshake, and 4B is the device's public
     * key. Once sharedSecret is non-null, incoming notifications are decrypted and outgoing
     * commands are encrypted.
     */
    private ECPublicKey publicKey4A;
    private ECPrivateKey privateKey4A;
    private ECPublicKey publicKey4B;
    private byte[] sharedSecret;
    /**
     * BigInteger.toString(16) drops leading zeros, so a coordinate with a zero top nibble prints
     * as fewer hex digits. The loop rejects such pairs so the key is sent in the same 64+64-digit
     * layout this class expects in the device's reply.
     */
    private void initEccPublicKey() throws Exception {
        Logger.i(TAG, "initEccPublicKey  start");
        Map<String, Object> keyMap=null;
        ECPublicKey pubKey =null;
        ECPrivateKey priKey =null;
        String publicKeyString="";

        // regenerate until X and Y together give a 128-character hex string
        do{
            keyMap= EcdhKeys.generate();
            pubKey =EcdhKeys.publicKey(keyMap);
            priKey =EcdhKeys.privateKey(keyMap);
            publicKeyString=pubKey.getW().getAffineX().toString(16)+pubKey.getW().getAffineY().toString(16);
        }while (publicKeyString.length()!=128);
        publicKey4A =pubKey;
        privateKey4A =priKey;
        Logger.i(TAG, "initEccPublicKey  end  x:"+publicKey4A.getW().getAffineX().toString(16));
        Logger.i(TAG, "initEccPublicKey  end  y:"+publicKey4A.getW().getAffineY().toString(16));
    }



    /**
     * The callbacks run as a chain: connected, then discoverServices, then onServicesDiscovered
     * enables notifications and writes the descriptor, then onDescriptorWrite sends the first
     * request. Later steps are driven from onCharacteristicChanged.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        //连接状态改变的回调
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Keeps the live GATT handle for writeData and write(), which look up the write
            // characteristic through it.
            bluetoothGatt=gatt;
            Log.d(TAG, "BluetoothGattCallback：onConnectionStateChange-->status：" + status + "操作成功；" + " newState：" + newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Logger.i(TAG, "设备连接上 开始扫描服务");
                gatt.discoverServices();
            }

            // Only logged. isConnecting stays true, so startScan keeps returning early until the
            // timer or stop() calls disconnect.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Logger.i(TAG, "连接断开");
            }


        }

        //读的回调
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d(TAG, "BluetoothGattCallback：onCharacteristicRead-->status：" + status);
        }

        //写的回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.d(TAG, "BluetoothGattCallback：onCharacteristicWrite-->status：" + status+","+totalNum+","+queue.size());

            // totalNum - size < totalNum is true exactly when the queue is non-empty. With
            // totalNum=3, after the first chunk 3-2=1<3 sends the next one, and after the third
            // 3-0<3 is false. A failed status stops the sequence, and single-frame writes leave
            // the queue empty, so nothing follows them.
            if(status==gatt.GATT_SUCCESS&&(totalNum-queue.size()<totalNum)) {
                write();
            }
        }

        //读Descriptor的回调
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.d(TAG, "BluetoothGattCallback：onDescriptorRead-->status：" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.d(TAG, "BluetoothGattCallback：onDescriptorWrite-->status：" + status);
            // Status 0 is GATT_SUCCESS, which means notifications are now on. The public-key
            // request is sent only then, so its reply can arrive.
            if (status == 0) {
                writeHandle(WRITE_TYPE_GET_EC_ENCRYPTION);
            }
        }

        //扫描服务的回调
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            bluetoothGatt=gatt;
            Log.d(TAG, "onServicesDiscovered：->status：" + status);

            // A failed discovery returns silently, and the session then ends through the timer.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            BluetoothGattService service_sample = gatt.getService(UUID.fromString(service_uuid));
            if (service_sample == null) {
                onFailed("service is null");
                return;
            }

            try {
                List<BluetoothGattCharacteristic> allCharacteristic = service_sample.getCharacteristics();
                for (BluetoothGattCharacteristic b : allCharacteristic ){
                    Log.d(TAG, "onServicesDiscovered：characteristic->" + b.getUuid()+","+b.getWriteType()+","+b.getProperties());
                }

                BluetoothGattCharacteristic characteristic = service_sample.getCharacteristic(UUID.fromString(characteristic_notify_uuid));
                BluetoothGattCharacteristic characteristicWrite = service_sample.getCharacteristic(UUID.fromString(characteristic_write_uuid));
                if (characteristic == null ||characteristicWrite==null) {
                    onFailed("notify or write is null !"+characteristic+"   write"+characteristicWrite);
                    return;
                }

                // This only enables delivery on the phone side. The descriptor write below is what
                // tells the device to notify.
                boolean notification = gatt.setCharacteristicNotification(characteristic, true);
                Log.d(TAG, "onServicesDiscovered：->characteristicNotification：" + notification);

                if (notification) {
                    BluetoothGattDescriptor bluetoothGattDescriptor = characteristic.getDescriptor(UUID.fromString(uuid_client_characteristic_config_descriptor));
                    if (bluetoothGattDescriptor!=null) {
                        bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        Log.d(TAG, "onServicesDiscovered：->writeDescriptor：" + gatt.writeDescriptor(bluetoothGattDescriptor));
                    } else {
                        onFailed("descriptor is null");
                    }

                } else {
                    onFailed("notification is false");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //蓝牙notification接收到数据的回调
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // BleFrameReader.read turns each notification into payload bytes, and processing
            // continues only when it returns non-empty bytes. Before the shared secret exists, the
            // payload is parsed as plain bytes. After that it is treated as Base64 text and
            // decrypted with the secret and the product id bytes.
            byte[] value = characteristic.getValue();
            Logger.i(TAG,"onCharacteristicChanged:"+ Arrays.toString(value) );
            try{
                byte[] bytes_PID = BleBytes.utf8(productId);

                byte[] aseSrc =BleFrameReader.getInstance().read(value);
                if (aseSrc != null && aseSrc.length > 0) {
                    byte[] decode;
                    if(publicKey4B!=null&&sharedSecret!=null){
                        decode = BleCipher.decrypt(BleCipher.fromBase64(new String(aseSrc, "UTF-8")), sharedSecret, bytes_PID);
                    }else{
                        decode= aseSrc;
                    }

                    Map<String,String> dataMap=BleMessage.parse(decode);
                    Logger.i(TAG,"onCharacteristicChanged KEY_METHOD_TYPE:"+dataMap.containsKey("cmdH_cmdL")+"   ,dataMap"+dataMap.containsKey("cmdH_cmdL"));

                    // The reply is routed by its cmdH_cmdL value, and each branch sends the next
                    // step's request.
                    if (BleMessage.CMD_PUBLIC_KEY.equals(dataMap.get("cmdH_cmdL"))) {
                        // A RESULT of "01" is treated as failure. It is only logged, so the caller
                        // hears about it only through the timeout.
                        if(dataMap.containsKey(BleMessage.RESULT)&&"01".equals(dataMap.get(BleMessage.RESULT))){
                            onFailed("01");
                            return;
                        }
                        Logger.i(TAG,"onCharacteristicChanged KEY_METHOD_TYPE:"+dataMap.containsKey(BleMessage.PUBLIC_KEY));
                        // 成功
                        if(dataMap.containsKey(BleMessage.PUBLIC_KEY)){
                            Logger.i(TAG,"resp GET_EC_ENCRYPTION_PUBLICKEY success");
                            String publicKeyB=dataMap.get(BleMessage.PUBLIC_KEY);

                            // The key is expected as 128 hex digits: X is the first 64 and Y the
                            // rest. Any other length is ignored and the handshake stops at this
                            // point until the timer fires.
                            if (!TextUtils.isEmpty(publicKeyB) && publicKeyB.length() == 128) {
                                String publicKeyBX = publicKeyB.substring(0, 64);
                                String publicKeyBY = publicKeyB.substring(64);

                                publicKey4B = EcdhKeys.publicKey(new BigInteger(publicKeyBX, 16), new BigInteger(publicKeyBY, 16));

                                // The shared secret is derived from this side's private key and
                                // the device's public key. Only a non-null secret moves on to the
                                // device-info request.
                                sharedSecret = EcdhKeys.sharedSecret(privateKey4A, publicKey4B);
                                if (sharedSecret != null) {
                                    writeHandle(WRITE_TYPE_GET_DEVICE_INFO);
                                }
                            }

                        }
                    } else if (BleMessage.CMD_DEVICE_INFO.equals(dataMap.get("cmdH_cmdL"))) {
                        Logger.i(TAG,"resp GET_DEVICE_INFO success");
                        // 成功
                        if(dataMap.containsKey(BleMessage.PRODUCT_ID)){
                            String pid=dataMap.get(BleMessage.PRODUCT_ID);
                            Logger.i(TAG,"pid"+BleBytes.hexToText(pid));
                        }
                        if(dataMap.containsKey(BleMessage.SERIAL_NUMBER)){
                            String sn=dataMap.get(BleMessage.SERIAL_NUMBER);
                            Logger.i(TAG," DeviceSn:"+BleBytes.hexToText(sn));
                        }
                        if(dataMap.containsKey(BleMessage.TOKEN)){
                            String token=dataMap.get(BleMessage.TOKEN);
                            Logger.i(TAG," Token:"+BleBytes.hexToText(token));
                        }
                        // The device-info fields are only logged. The Wi-Fi config is sent whether
                        // or not any of them were present.
                        writeHandle(WRITE_TYPE_SET_WIFI_CONFIG);

                    } else if (BleMessage.CMD_WIFI_CONFIG.equals(dataMap.get("cmdH_cmdL"))) {
                        Logger.i(TAG,"resp SET_WIFI_CONFIG success"+dataMap.get("cmdH_cmdL")+"SET_WIFI_CONFIG:"+BleMessage.CMD_WIFI_CONFIG);
                        // 设置wifi密码 成功
                        if(!dataMap.containsKey(BleMessage.RESULT)||!"01".equals(dataMap.get(BleMessage.RESULT))){
                            if(mHandler!=null){
                                Message msg=  mHandler.obtainMessage();
                                msg.what= 0;
                                msg.sendToTarget();
                            }
                            stop();
                        }


                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };


    /**
     * Synchronized together with isConnecting, so repeated scan results or a concurrent startScan
     * open at most one GATT connection. autoConnect is false and LE transport is forced. An
     * exception leaves isConnecting true until disconnect.
     */
    public synchronized void connectDeviceBle(String bluetoothlDevice){
        Logger.i(TAG,"connectDeviceBle:"+bluetoothlDevice+"  ,"+isConnecting);
        if(isConnecting){
            return;
        }
        isConnecting=true;
        try{
            bluetoothGatt=mBluetoothAdapter.getRemoteDevice(bluetoothlDevice).connectGatt(mContext, false, gattCallback,BluetoothDevice.TRANSPORT_LE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends the request for one handshake step. Any exception is printed and swallowed,
     * so a failed step only ends through the timer.
     */
    public void writeHandle(int type) {
        try {
            Log.d(TAG, "writeHandle：->type：" + type);

            switch (type) {
                case WRITE_TYPE_GET_EC_ENCRYPTION:
                    // Generates a fresh key pair, which is then sent to the device in plaintext
                    // framing.
                    initEccPublicKey();
                    Log.d(TAG, "writeHandle：WRITE_TYPE_GET_EC_ENCRYPTION->publicKey length：" + (publicKey4A.getW().getAffineX().toString(16)+publicKey4A.getW().getAffineY().toString(16)).length());
                    writeData(BleBytes.publicKeyRequest(publicKey4A));
                    break;

                case WRITE_TYPE_GET_DEVICE_INFO:
                    Log.d(TAG, "writeHandle：WRITE_TYPE_GET_DEVICE_INFO->sharedSecret：" + sharedSecret);
                    // Without a shared secret nothing is sent, and the handshake waits for the
                    // timer.
                    if(sharedSecret!=null){
                        String command = BleCipher.toBase64(BleCipher.encrypt(BleCommand.deviceInfoRequest(), sharedSecret,BleBytes.utf8(productId)));
                        // Removes every line break from the Base64 text so the whole command is
                        // one unbroken string.
                        command=command.replace("\n", "");
                        writeData(command.getBytes());
                    }
                    break;

                case WRITE_TYPE_SET_WIFI_CONFIG:
                    Log.d(TAG, "writeHandle：WRITE_TYPE_SET_WIFI_CONFIG->sharedSecret：" + sharedSecret);
                    String body = BleCommand.wifiConfig(wifiName, wifiPwd);
                    String postData = BleCipher.encryptToBase64(body, sharedSecret, BleBytes.utf8(productId));
                    // replace removes all line breaks, but this runs only when the text ends with
                    // one.
                    if(postData.endsWith("\n")){
                        postData=postData.replace("\n","");
                    }
                    writeData(postData.getBytes());
                    break;

                default:
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs. Nothing is torn down and no Handler message is posted, so failures reach the
     * caller only as the timer's what=-1.
     */
    private void onFailed(String msg) {
        Logger.i(TAG,"onFailed content:" + msg);
    }
    /**
     * Payloads longer than 17 bytes are split into queued frames marked 1 (first), 2 (middle) and
     * 4 (last). Shorter payloads go out at once as a single frame marked 5. For example, 40 bytes
     * gives 40%17=6, so totalNum=3 with chunks at offsets 0, 17 and 34, of 17, 17 and 6 bytes.
     * Exactly 34 bytes gives totalNum=2 with markers 1 and 4.
     */
    private void writeData(byte[] wholeBytes) throws Exception {
        Logger.i(TAG,"writeCharacter:" + wholeBytes.length);
        Logger.i(TAG,"writeCharacter data:" + Arrays.toString(wholeBytes));
        if(wholeBytes.length>DEFAULT_WRITE_DATA_SPLIT_COUNT){
            if(wholeBytes.length%DEFAULT_WRITE_DATA_SPLIT_COUNT!=0){
                totalNum=wholeBytes.length/DEFAULT_WRITE_DATA_SPLIT_COUNT+1;
            }else{
                totalNum=wholeBytes.length/DEFAULT_WRITE_DATA_SPLIT_COUNT;
            }
            Logger.i(TAG,"writeData total num:" + totalNum);
            for (int i = 0; i < (totalNum); i++) {

                byte[] messageBytes = new byte[DEFAULT_WRITE_DATA_SPLIT_COUNT];
                if (i == (totalNum-1)) {
                    // The last chunk takes whatever remains: 6 bytes for a 40-byte payload, or a
                    // full 17 when the length divides evenly.
                    messageBytes = new byte[wholeBytes.length - i * DEFAULT_WRITE_DATA_SPLIT_COUNT];
                    System.arraycopy(wholeBytes, i * DEFAULT_WRITE_DATA_SPLIT_COUNT, messageBytes, 0, wholeBytes.length - DEFAULT_WRITE_DATA_SPLIT_COUNT * i);
                } else {
                    System.arraycopy(wholeBytes, i * DEFAULT_WRITE_DATA_SPLIT_COUNT, messageBytes, 0, DEFAULT_WRITE_DATA_SPLIT_COUNT);

                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

                // i==0 is tested first, so a two-chunk payload gets markers 1 and 4 and never 2.
                if(i==0){
                    BleFrameWriter.write(outputStream,dataOutputStream, 1, messageBytes);
                }else if(i==(totalNum-1)){
                    BleFrameWriter.write(outputStream,dataOutputStream, 4, messageBytes);
                }else{
                    BleFrameWriter.write(outputStream,dataOutputStream, 2, messageBytes);
                }
                queue.add(outputStream);


            }
            //每次收到响应后继续写
            write();
        }else{

            // Payloads of 17 bytes or fewer, including exactly 17, take this branch and are never
            // queued.
            BluetoothGattCharacteristic characteristicWrite = bluetoothGatt.getService(UUID.fromString(service_uuid)).getCharacteristic(UUID.fromString(characteristic_write_uuid));
            Log.d(TAG, "onServicesDiscovered：characteristic->" + characteristicWrite.getUuid()+","+characteristicWrite.getWriteType()+","+characteristicWrite.getProperties());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            BleFrameWriter.write(outputStream,dataOutputStream, 5, wholeBytes);

            characteristicWrite.setValue(outputStream.toByteArray());
            //下面这个write一定要写，不然无法执行写操作
            boolean writeCharacteristic = bluetoothGatt.writeCharacteristic(characteristicWrite);
            Logger.i(TAG,"writeCharacteristic:"+writeCharacteristic);
        }

    }



    /**
     * Expects a non-empty queue and a connected bluetoothGatt that has the service. The head chunk
     * is removed whether or not writeCharacteristic returned true.
     */
    private void write() {
        BluetoothGattCharacteristic characteristicWrite = bluetoothGatt.getService(UUID.fromString(service_uuid)).getCharacteristic(UUID.fromString(characteristic_write_uuid));
        Log.d(TAG, "onServicesDiscovered：characteristic->position:"+0+"  ,"+ characteristicWrite.getUuid()+","+characteristicWrite.getWriteType()+","+characteristicWrite.getProperties());

        characteristicWrite.setValue(queue.get(0).toByteArray());
        Logger.i(TAG,"writeCharacteristic data :"+Arrays.toString(characteristicWrite.getValue()));
        //下面这个write一定要写，不然无法执行写操作
        boolean writeCharacteristic = bluetoothGatt.writeCharacteristic(characteristicWrite);
        queue.remove(0);

        Logger.i(TAG,"writeCharacteristic isWrite:"+writeCharacteristic+","+bluetoothGatt.getDevice()+","+bluetoothGatt.getServices());
    }

    /**
     * Runs for TIME_OUT with 1-second ticks that do nothing. When it finishes, it tears down and
     * posts what=-1.
     */
    private CountDownTimer cdt = new CountDownTimer(TIME_OUT, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.i(TAG,"CountDownTimer onFinish");

            disconnect();
            if(mHandler!=null){
                Message msg=   mHandler.obtainMessage();
                msg.what=-1;
                msg.sendToTarget();
            }

        }

    };

    /**
     * Resets every piece of session state, so the next startScan scans again and generates new
     * keys. Closing GATT, stopping the scan and cancelling the timer are each done only when the
     * object exists.
     */
    private void disconnect(){
        isConnecting=false;
        isScaning=false;
        Logger.i(TAG,"disconnect");
        if(bluetoothGatt!=null){
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        if(mBluetoothAdapter!=null&&mBluetoothAdapter.getBluetoothLeScanner()!=null){
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }

        if (cdt!=null){
            cdt.cancel();
        }
        if(queue!=null){
            queue.clear();
        }
        totalNum=0;
        sharedSecret=null;
        privateKey4A=null;
        publicKey4A=null;
        publicKey4B=null;
        bluetoothDevice=null;
    }
    /**
     * Public entry point for teardown. It is also called internally after a successful Wi-Fi
     * config.
     */
    public void stop() {
        disconnect();
    }

    private void gotoBindDevice(){

    }

    /**
     * Ignores devices with no name or with the literal name "null". On an exact name match it
     * stops scanning, remembers the device and connects. Extra results that arrive before the scan
     * stops are absorbed by the isConnecting guard in connectDeviceBle.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            Logger.i(TAG,"onScanResult:"+"," +
                    "device:"+device.getName()+"," +
                    "address:"+device.getAddress()+"," +
                    "deviceBleName:"+deviceBleName);
            if (device == null) {
                return;
            }
            if(device==null||TextUtils.isEmpty(device.getName())||device.getName().equals("null")){
                return;
            }
            Logger.i(TAG,"device:"+device.getAddress()+"  "+device.getName()+"  ,deviceBleName:"+deviceBleName);
            if (device.getName().equals(deviceBleName)) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                bluetoothDevice=device;
                connectDeviceBle(device.getAddress());
            }
        }
    };
}
