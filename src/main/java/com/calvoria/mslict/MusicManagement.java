/*
 * Reads mono 16-bit PCM at 8000 Hz from the microphone on a background thread. It runs a real FFT
 * on each buffer, reduces the magnitude spectrum to three band levels scaled by overall loudness,
 * and passes them to the MusicListener as a MusicEvent. The call order is initialize, beginWork,
 * endWork, then destroy. These public methods synchronize on the instance, while the recording
 * thread is stopped through a volatile flag. A screen-bright wake lock is held between beginWork
 * and endWork.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.util.Log;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

public class MusicManagement
{
    private final static String TAG = "MusicManagement";
    private static final boolean DEBUG = false;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private AudioRecord          mAudioRecord;

    private AudioRecordRunnable  mRunnable;

    /**
     * A size in bytes, so a buffer holds half as many 16-bit samples.
     */
    private int                  mRecordBufSizeInBytes;

    /**
     * 采样频率
     */
    static final int frequency = 8000;
    
    /**
     * Called on the recording thread, not the main thread.
     */
    private MusicListener  mMusicListener;

    public MusicListener getMusicListener() {
        return mMusicListener;
    }

    public void setMusicListener(MusicListener l) {
        mMusicListener = l;
    }

    public  interface MusicListener {
        void onMusic(MusicManagement mm, MusicEvent me);
    }

    public static class MusicEvent {
        /**
         * relaX, relaY and relaZ carry the low, middle and high spectrum bands, in that order.
         */
        float relaX; //0.0 - 1.0
        float relaY;
        float relaZ;

        @Override
        public String toString() {
            return "(" + relaX + "," + relaY + "," + relaZ + ")";
        }
    }

    /**
     * Returns -1 when the minimum buffer size is zero or a negative error code, or when setup
     * throws; otherwise returns 0. The recorder is created with exactly that minimum buffer size.
     */
    public synchronized int initialize(Context context)
    {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);

            mRecordBufSizeInBytes =
                    AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (mRecordBufSizeInBytes <= 0) {
                Log.e(TAG, "Fail to initialize MusicManagement, hardware not support 1.");
                return -1;
            }

            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    mRecordBufSizeInBytes);

            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(mPowerManager != null){
                mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
            }

            return 0;
        }catch(Exception e){
            e.printStackTrace();
        }

        Log.e(TAG, "Fail to initialize MusicManagement, hardware not support 3.");
        return -1;
    }
    
    /**
     * Calls endWork first, so recording and the wake lock stop before the recorder is released;
     * after this, beginWork returns -1.
     */
    public synchronized void destroy()
    {
        endWork();
        
        if(mAudioRecord != null) {
            try {
                mAudioRecord.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
            mAudioRecord = null;
        }
    }
    
    /**
     * Tells any earlier runnable to stop, then starts a new thread. Returns -1 if there is no
     * recorder or if starting throws.
     */
    public synchronized int beginWork()
    {
        if(mAudioRecord == null)
            return -1;

        try {
            mAudioRecord.startRecording();
            if(mRunnable != null) {
                mRunnable.mIsRun = false;
            }
            // The runnable copies mAudioRecord when it is built, so destroy setting the field to
            // null does not affect a running loop.
            mRunnable = new AudioRecordRunnable();
            new Thread(mRunnable).start();

            if(mWakeLock != null) {
                try{
                    if(!mWakeLock.isHeld()){
                        mWakeLock.acquire();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            
            return 0;
        }catch(Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
    
    /**
     * Clearing the flag ends the loop only after the current read returns.
     */
    public synchronized void endWork() {
        if(mRunnable != null) {
            mRunnable.mIsRun = false;
        }

        if(mAudioRecord != null) {
            try {
                mAudioRecord.stop();//stop() on an uninitialized AudioRecord throws IllegalStateException, which is ignored below
            }catch(IllegalStateException ise){
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(mWakeLock != null) {
            try{
                if(mWakeLock.isHeld()){
                    mWakeLock.release();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Also returns false after the thread stopped itself on a read error.
     */
    public synchronized boolean isWorking()
    {
        if(mRunnable == null) return false;
        return mRunnable.mIsRun;
    }

    private class AudioRecordRunnable implements Runnable {
        private volatile boolean mIsRun;

        private DoubleFFT_1D fftTransformer = null;

        private final AudioRecord mRecorder;

        public AudioRecordRunnable() {
            super();
            mIsRun = true;
            mRecorder = mAudioRecord;

            // The FFT length equals the number of samples per buffer.
            fftTransformer = new DoubleFFT_1D(mRecordBufSizeInBytes / 2);
        }

        @Override
        public void run() {
            // Example: a 1280-byte minimum buffer gives 640 samples, a 640-point FFT and 320 bins.
            int bufSize = mRecordBufSizeInBytes / 2;
            short[] sbuf = new short[bufSize];
            double[] bufFFT = new double[bufSize];

            while (mIsRun) {
                // read returns the number of samples read, or a negative error code.
                int samplesReaded = mRecorder.read(sbuf, 0, bufSize);
                if (samplesReaded < 0) {
                    Log.e(TAG, "Fail to read content from AudioRecord");
                    mIsRun = false;
                    break;
                }

                try {
                    long startTS = System.currentTimeMillis();

                    for (int i = 0; i < bufSize; i++) {
                        // After a short read, entries past samplesReaded are set to zero.
                        if (i >= samplesReaded) {
                            bufFFT[i] = 0;
                            continue;
                        }
                        // Dividing by 0x8000 (32768) scales each sample into the range [-1, 1).
                        bufFFT[i] = ((double) sbuf[i]) / 0x8000;
                    }

                    // JTransforms' realForward works in place. For an even length n, a[0] holds
                    // the DC term, a[1] holds the term at n/2, and each pair a[2k], a[2k+1] holds
                    // the real and imaginary parts of bin k.
                    fftTransformer.realForward(bufFFT);

                    long endTS = System.currentTimeMillis();
                    if (DEBUG) Log.e(TAG, "FFT Transform CostTime: " + (endTS - startTS) + "(ms)");

                    int ycount = bufSize / 2;
                    float[] data1 = new float[ycount];

                    // Bin 0 is skipped, so data1[0] stays 0. For an even length the guard never
                    // fires, since the last i is n-2 and j is ycount-1; for an odd length it stops
                    // before i+1 would run past the array.
                    for (int i = 2, j = 1; i < bufSize; i += 2, j++) {
                        if (j >= ycount) break;

                        //Convert complex to real
                        data1[j] = (float) Math.hypot(bufFFT[i], bufFFT[i + 1]);
                    }

                    float[] colors = calculateRGBMode1(data1, ycount);
                    if(mMusicListener != null) {
                        MusicEvent ev = new MusicEvent();
                        ev.relaX = colors[0];
                        ev.relaY = colors[1];
                        ev.relaZ = colors[2];
                        if (DEBUG) Log.e(TAG, "Fire MusicEvent " + ev);

                        mMusicListener.onMusic(MusicManagement.this, ev);
                    }
                } catch(Exception e) {
                    Log.e(TAG, "Fail to deal audio record, cause exception");
                    e.printStackTrace();
                }
            }
        }

        // Splits the spectrum into three bands and scales them by the average level
        private float[] calculateRGBMode1(float[] data1, int len) 
        {
            // Finds the peak bin and the mean over bins 1..len-1, dividing by len; hz1 is used
            // only in the debug log.
            int max = 0;
            float avg = 0, maxValue = 0;
            for(int i=1; i < len; i++) {
                if(data1[i] > maxValue) {
                    max = i;
                    maxValue = data1[i];
                }
                avg += data1[i];
            }
            avg = avg/len;

            int hz1 = max * frequency / len;
            // The mean is clamped to 5 and mapped to 0..1. Example: a mean of 2.5 gives 0.5, and a
            // mean of 8 gives 1.0.
            float levelMeter = (avg > 5.0f? 5.0f: avg) / 5;

            if(DEBUG) Log.e(TAG, "BufSizeInBytes=" + mRecordBufSizeInBytes + ", MaxIndex=" + max + ", MaxValue=" + maxValue + ", AvgValue=" + avg + ", FreqOnMaxPeak=" + hz1 + ", LevelMeter=" + levelMeter);

            // The bands are consecutive runs starting at bin 1. Example with len=320: the loop
            // counts 39, 58 and 224 bins, but the idx<len guard stops at bin 319, so the bands
            // cover bins 1–39, 40–97 and 98–319.
            float segmentRatios[] = {0.12f, 0.18f, 0.7f};
            
            float segmentRatioValues[] = {0, 0, 0};
            float maxSegmentRateValue = 0;
            int idx = 1;
            for(int i=0; i<segmentRatios.length; i++)
            {
                for(int j=0; j<segmentRatios[i]*len; j++)
                {
                    if(idx < len) {
                        segmentRatioValues[i] += data1[idx++];
                    }
                }

                // The sixth power widens differences: band sums of 2 and 1 become 64 and 1.
                segmentRatioValues[i] = (float)Math.pow(segmentRatioValues[i], (double)6);
                if(maxSegmentRateValue < segmentRatioValues[i]) maxSegmentRateValue = segmentRatioValues[i];
            }
            // When the middle band is largest, the smaller of the outer two is zeroed; equal outer
            // values are both kept.
            if(maxSegmentRateValue == segmentRatioValues[1]){
                if(segmentRatioValues[0] < segmentRatioValues[2]) segmentRatioValues[0] = 0.0f;
                else if(segmentRatioValues[2] < segmentRatioValues[0]) segmentRatioValues[2] = 0.0f;
            }

            // Keeps the division below from dividing by zero when every band is 0; they stay 0.
            if(maxSegmentRateValue == 0) maxSegmentRateValue = 0.1f; //default set

            for(int i=0; i<segmentRatioValues.length; i++)
            {
                // The largest band becomes levelMeter and the others scale in proportion. Example:
                // 64, 1 and 0 with level 0.5 give 0.5, about 0.0078, and 0.
                segmentRatioValues[i] =  segmentRatioValues[i] / maxSegmentRateValue * levelMeter;
            }

            return segmentRatioValues;
        }
    }
}
