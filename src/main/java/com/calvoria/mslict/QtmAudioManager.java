/*
 * Captures microphone audio and turns each buffer into a magnitude spectrum. When the sound is
 * loud enough, it sends a level-scaled colour to groups of lights over UDP and reports the level
 * to the game thread. initialize sets up the recorder, UDP client and wake lock; startListening
 * reads the target settings and starts a worker thread running AudioRecordRunnable; stopListening
 * and destroy halt it and release resources. The worker calls modeTimeSequence for each buffer,
 * which uses the colours set by setMode and the light count and password settings stored by
 * startListening. Because these methods share the object lock, settings change between buffers
 * rather than during one.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.espressif.iot.esptouch.udp.UDPSocketClient;
import com.calvoria.quantum.udp.UdpAdapter;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 音乐管理器，处理音乐相关事件
 *
 */
public class QtmAudioManager {

    private static final String TAG = "QtmAudioManager";
    private Context context;
    private static boolean DEBUG= false;

    private static final int MODE_TIME_SEQUENCE = 1;

    static final int frequency = 8000;
    /**
     * This is the byte size from getMinBufferSize; with 16-bit samples, the worker reads half that
     * many samples per buffer.
     */
    private int recordBufSizeInBytes;
    private AudioRecord audioRecord;

    private AudioRecordRunnable runnable;
    private UDPSocketClient udpSocketClient;
    private int lightCount = 1;

    private int mode = MODE_TIME_SEQUENCE;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private PwdParams pwdParams;

    protected final Context getContext() {
        return context;
    }

    public QtmAudioManager(Context context) {
        this.context = context;
    }

    public synchronized int initialize() {
        try {
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setMicrophoneMute(false);
            if (udpSocketClient == null) {
                udpSocketClient = new UDPSocketClient();
            }
            // A result of zero or below means the platform rejects this rate and format, so
            // initialization stops with -1.
            recordBufSizeInBytes = AudioRecord.getMinBufferSize(
                    frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if (recordBufSizeInBytes <= 0) {
                Log.e(TAG, "Fail to initialize, hardware not support 1.");
                return -1;
            }

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    recordBufSizeInBytes);

            powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // A bright-screen wake lock keeps the screen on while listening; startListening
                // acquires it and stopListening releases it.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Fail to initialize MusicManagement, hardware not support 3.");
            return -1;
        }
    }

    public synchronized void destroy() {
        stopListening();
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioRecord = null;
        }
        if (udpSocketClient != null) {
            udpSocketClient.close();
            udpSocketClient = null;
        }
    }

    /**
     * Any value that CommUtils cannot turn into an integer, or that yields null, becomes 0.
     */
    private static int convertToInteger(Object value) {
        try {
            Integer integer = CommUtils.toInteger(value);
            return integer == null ? 0 : integer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static final class PwdParams {
        public String ip;
        public String pwd;
        public int salt;
        public int secuSN;
    }

    private String ip = "192.168.0.101";
    /**
     * Each map entry overwrites ip, lightCount and the password settings, so with several entries
     * only the last one iterated takes effect.
     */
    private synchronized int startListening(HashMap<Object, HashMap<Object, Object>> listeners) {
        for (Map.Entry<Object, HashMap<Object, Object>> entry : listeners.entrySet()) {
            if(DEBUG) {
                Log.d(TAG, "startListening:  HashMap:" + entry.getKey() + entry.getValue());
            }
            ip = (String) entry.getValue().get("ip");
            lightCount = convertToInteger(entry.getValue().get("lightCount"));
            String pwd = (String) entry.getValue().get("pwd");
            // An empty or missing pwd clears the password settings, so packets are built with null
            // password parameters.
            if (pwd == null || TextUtils.isEmpty(pwd)) {
                pwdParams = null;
            } else {
                pwdParams = new PwdParams();
                pwdParams.ip = ip;
                pwdParams.pwd = pwd;
                pwdParams.salt = convertToInteger(entry.getValue().get("salt"));
                pwdParams.secuSN = convertToInteger(entry.getValue().get("secuSN"));
            }
        }

        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // If this fails, audioRecord may stay null; startRecording then throws, and the catch
            // below turns that into -1.
            initialize();
        }

        try {
            audioRecord.startRecording();

            // Any previous worker is told to stop, and its loop ends after its current buffer; the
            // new worker starts on a fresh thread.
            if (runnable != null) {
                runnable.isRun = false;
            }
            runnable = new AudioRecordRunnable();
            new Thread(runnable).start();

            if (wakeLock != null) {
                try {
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    private synchronized int stopListening() {
        Log.d(TAG, "stopListening: ");
        if (runnable != null) {
            runnable.isRun = false;
        }

        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public synchronized boolean isListening() {
        Log.d(TAG, "isListening: " + (runnable != null && runnable.isRun));
        return runnable != null && runnable.isRun;
    }

    public synchronized int setMode(int mode, HashMap<Object, HashMap<Object, Object>> colors) {
        // The colour list is replaced as a whole. A missing r, g or b becomes 0, and the list
        // order follows the map's iteration order.
        this.mode = mode;

        if (currColors == null) {
            currColors = new ArrayList<int[]>();
        } else {
            currColors.clear();
        }
        for (Map.Entry<Object, HashMap<Object, Object>> entry : colors.entrySet()) {
            int[] color = new int[]{0, 0, 0};
            color[0] = convertToInteger(entry.getValue().get("r"));
            color[1] = convertToInteger(entry.getValue().get("g"));
            color[2] = convertToInteger(entry.getValue().get("b"));
            currColors.add(color);
        }

        return 0;
    }

    private long lastTime;
    private List<int[]> currColors;

    private float lastValue = 0;
    private int count = 0;

    private class AudioRecordRunnable implements Runnable {

        private volatile boolean isRun = true;

        /**
         * The transform length is half the byte buffer, which is the number of 16-bit samples per
         * read.
         */
        private DoubleFFT_1D fftTransformer = new DoubleFFT_1D(recordBufSizeInBytes / 2);

        @Override
        public void run() {
            int fftLen = recordBufSizeInBytes / 2;
            short[] fromMic = new short[fftLen];
            double[] input = new double[fftLen];

            // The loop stops when isRun is cleared, when audioRecord becomes null, or after a
            // failed read.
            while (isRun) {
                AudioRecord record = audioRecord;
                if (record == null) {
                    break;
                }
                int nRead = record.read(fromMic, 0, fftLen);
                if (nRead < 0) {
                    Log.e(TAG, "Fail to read content from AudioRecord");
                    isRun = false;
                } else {
                    try {
                        // 把short数组转换成double数组
                        for (int i = 0; i < fftLen; i++) {
                            // A short read leaves the tail zeroed, so stale samples from the
                            // previous buffer do not enter the transform.
                            if (i >= nRead) {
                                input[i] = 0;
                                continue;
                            }
                            input[i] = fromMic[i] / 32768.0; //16位信号，信号的取值范围为-32768~32767
                        }
                        fftTransformer.realForward(input); //input中存放的是N个时间采样点，转换成realFft后，存放的是N/2个频率点实部和虚部的分量。

                        // 取magnitude分量，即声音强度
                        int listLen = fftLen / 2;
                        float[] mags = new float[listLen];
                        // 从第2个元素起，每两个元素依次为一个频率点的实部和虚部
                        for (int i = 1, j = 2; j < fftLen; i++, j += 2) {
                            // Bin 0 is never filled, because input[0] and input[1] hold the zero
                            // and Nyquist terms, which this loop skips. For 320 samples this fills
                            // bins 1 to 159.
                            if (i >= listLen) {
                                break;
                            }
                            double real = input[j];
                            double imaginary = input[j + 1];
                            double magnitude = Math.hypot(real, imaginary);
                            mags[i] = (float) magnitude;
                        }

                        if (mode == MODE_TIME_SEQUENCE) {
                            modeTimeSequence(mags, listLen);
                        }

                        // Pauses 10 ms between buffers. An exception inside one buffer is logged
                        // and the loop continues.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.e(TAG, "Fail to deal audio record, cause exception");
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @SuppressWarnings("all")
    private synchronized void modeTimeSequence(float[] mags, int listLen) {
        // Sums bins 1 onward; that sum divided by listLen is the sound level used by the rest of
        // the method.
        int maxIdx = 0;
        float maxVelocity = 0;

        float avgVelocity = 0;
        for (int i = 1; i < listLen; i++) {
            if (mags[i] > maxVelocity) {
                maxVelocity = mags[i];
                maxIdx = i;
            }

            avgVelocity += mags[i];
        }

        float frequcy = frequency * maxIdx / listLen;
        float maxThredshold = 1200;
        // Maps the average to the range 0 to 1, saturating at 0.6; for example, an average of 0.3
        // gives 0.5.
        final float levelMeter = Math.min(0.6f, avgVelocity / listLen) / 0.6f;
        long currTime = System.currentTimeMillis();
        long timeSegment = currTime - lastTime;
        // Buffers with an average below 0.15 are dropped. Within 500 ms of the last send, a buffer
        // quieter than the last sent one is also dropped, so rising sound is sent at once while
        // falling sound waits.
        if (avgVelocity / listLen < 0.15) {
            return;
        } else if (timeSegment < 500 && avgVelocity / listLen < lastValue) {
            return;
        }

        // Only levels that pass the gate become the reference for the next comparison.
        lastValue = avgVelocity / listLen;

        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // This runs through runOnGLThread, so JNIStub is called on the GL thread, not on
                // the worker.
                JNIStub.OnAudioMgmtListening(levelMeter);
            }
        });

        int[] fillColor = new int[]{
                0, 0, 0
        };

        int[] bgColor = {0, 0, 0};
        if (currColors != null && currColors.size() > 0) {
            // Each sent buffer advances count, stepping through the colours in turn; with no
            // colours set, red is used.
            bgColor = currColors.get(count % currColors.size());
        } else {
            bgColor = new int[]{
                    0xff, 0, 0
            };
        }

        // Each channel is scaled by the level; for example, red 255 at level 0.5 becomes 127.
        fillColor[0] = (int) (bgColor[0] * levelMeter);
        fillColor[1] = (int) (bgColor[1] * levelMeter);
        fillColor[2] = (int) (bgColor[2] * levelMeter);
        count++;

        lastTime = System.currentTimeMillis();

        List<ArrayList<Integer>> lamps = new ArrayList<ArrayList<Integer>>();

        // lightCount / 10 is integer division, so ceil changes nothing, and lights are split by
        // their number's last digit into up to ten groups. For 25 lights, group 1 holds 1, 11 and
        // 21, and group 6 holds 6 and 16. With 5 lights each group holds one light, and with 0
        // lights nothing is sent.
        int capacity = (int) Math.ceil(lightCount / 10);
        for (int i = 1; i <= 10; i++) {
            ArrayList<Integer> lamp = new ArrayList<Integer>();
            for (int j = 0; j <= capacity; j++) {
                int sn = i + j * 10;
                if (sn > lightCount) {
                    continue;
                }
                lamp.add(sn);
            }

            if (lamp.size() > 0) {
                lamps.add(lamp);
            }
        }

        final int lampsPageCount = lamps.size();
        for (int k = 0; k < lampsPageCount; k++) {
            // One packet per group goes to the same ip and port, with 50 ms between packets. The
            // object lock is held for the whole loop, so other synchronized calls wait until it
            // finishes.
            byte[] datas = UdpAdapter.parcelLightsRGB(lamps.get(k), fillColor, pwdParams);
            udpSocketClient.sendData(datas, ip, 8900);
            if (k != lampsPageCount - 1) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
