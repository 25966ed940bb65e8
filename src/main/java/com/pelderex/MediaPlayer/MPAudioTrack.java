/*
 * Plays PCM audio by sending every call either to an IAudioSink, when one is set, or to an Android
 * AudioTrack in streaming mode. Create first sets up the output for the requested format and then
 * allocates one shared byte buffer. Callers fill the array returned by GetDataBuffer and pass the
 * byte count to Write. The other methods forward playback control to whichever output exists. The
 * last accepted format and the buffer size are kept in fields, so a failed write can rebuild the
 * output through ReStart; Destroy releases the output and drops the buffer.
 */
package com.pelderex.MediaPlayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class MPAudioTrack {

    private final static String TAG = "MPAudioTrack";

    /**
     * The only data buffer; GetDataBuffer hands it out and every write reads from it. After a
     * successful Create its length equals m_nBufferSize.
     */
    private byte[] mAudioBuffer = null;
    private AudioTrack mAudioTrack = null;
    /**
     * When non-null it takes priority over mAudioTrack in every forwarding method.
     */
    private IAudioSink mAudioSink = null;

    private int m_nSampleRateInHz = 0;
    private int m_nChannelNumber = 0;
    private int m_nBitsPerSample = 0;

    private int m_nBufferSize = 0;
    /**
     * Start clears it and Stop sets it; while it is true, GetPosition reports 0.
     */
    private boolean m_bStopped = true;

    /**
     * Private, so no other class can call it; it leaves every field at its empty default.
     */
    private MPAudioTrack()
    {
        mAudioTrack = null;
        mAudioBuffer = null;
        mAudioSink = null;

        m_nSampleRateInHz = 0;
        m_nChannelNumber = 0;
        m_nBitsPerSample = 0;

        m_nBufferSize = 0;
        m_bStopped = true;
    }


    /**
     * An existing buffer of the same length is reused; otherwise a new one replaces it. A caller
     * still holding the old array after a size change writes into memory that Write no longer
     * reads.
     */
    private int initAudioBuffer(int nBufferSize)
    {
        if(mAudioBuffer != null && mAudioBuffer.length != nBufferSize)
            mAudioBuffer = null;
        if(mAudioBuffer == null)
            mAudioBuffer = new byte[nBufferSize];
        if(mAudioBuffer == null)
        {
            Log.e(TAG, "AudioTrack, memory alloc failed");

            return -1;
        }
        // Recorded here rather than in initAudioOutput; ReStart passes this value back when it
        // rebuilds the output.
        m_nBufferSize = nBufferSize;

        return 0;

    }

    /**
     * Returns 0 on success or -1 on failure. On any failure Destroy runs, so the object ends with
     * no output and no buffer rather than half built.
     */
    public int Create(int nSampleRateInHz, int nChannelNumber,
                      int nBitsPerSample, int nBufferSize)
    {
        int iRet = 0;
        iRet = initAudioOutput(nSampleRateInHz, nChannelNumber, nBitsPerSample, nBufferSize);

        if(iRet == 0)
        {
            iRet = initAudioBuffer(nBufferSize);
        }
        if(iRet != 0)
        {
            Destroy();
        }

        return iRet;

    }


    /**
     * Accepts only 1 or 2 channels and 8 or 16 bits; any other value returns -1 before the current
     * output is touched. For example, 2 channels at 16 bits maps to CHANNEL_OUT_STEREO with
     * ENCODING_PCM_16BIT.
     */
    public int initAudioOutput(int nSampleRateInHz, int nChannelNumber,
                               int nBitsPerSample, int nBufferSize)
    {
        int channelConfiguration;
        int audioEncoding;

        if(1 == nChannelNumber)
        {
            channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
        }
        else if(2 == nChannelNumber)
        {
            channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
        }
        else
        {
            return -1;
        }

        if(8 == nBitsPerSample)
        {
            audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
        }
        else if(16 == nBitsPerSample)
        {
            audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        else
        {
            return -1;
        }

        // The previous track is released before a new one is built, so calling this again replaces
        // the output instead of keeping two.
        if(mAudioTrack != null)
        {
            mAudioTrack.release();
            mAudioTrack=null;
        }
        if(mAudioSink!=null)
        {
            mAudioSink.close();
        }

        // The sink closed just above is initialised again with the new format; a nonzero result
        // fails the whole call.
        if (mAudioSink!=null) {
            //Init the external audio sink
            int ret = mAudioSink.init(nSampleRateInHz, nChannelNumber, nBitsPerSample, nBufferSize);
            if(ret!=0){
                return -1;
            }
        }else { //Use android audiotrack
            try {

                int iMinBufSize = AudioTrack.getMinBufferSize(nSampleRateInHz, channelConfiguration, audioEncoding);
                Log.i(TAG, "initAudioOutput iMinBufSize: " + iMinBufSize + "; nBuffSize:" + nBufferSize);
                // The platform minimum is only logged. The track is still built with the caller's
                // size, and if the AudioTrack constructor rejects it, the catch block returns -1.
                if (iMinBufSize > nBufferSize) {
                    Log.i(TAG, "initAudioOutput input BuffSize is too small, iMinBufSize " + iMinBufSize + "; nBuffSize:" + nBufferSize);
                }
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRateInHz, channelConfiguration, audioEncoding,
                        nBufferSize, AudioTrack.MODE_STREAM);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i(TAG, "initAudioOutput Exception: " + ex.getMessage());
                mAudioTrack = null;
                return -1;
            }
        }
        // Saved only after success, so ReStart reuses the last format that actually built an
        // output.
        m_nSampleRateInHz = nSampleRateInHz;
        m_nChannelNumber = nChannelNumber;
        m_nBitsPerSample = nBitsPerSample;

        return 0;
    }

    /**
     * Returns 0 for an unsupported channel count or sample width. Otherwise it returns the
     * platform's getMinBufferSize value, which is negative when the platform rejects the
     * parameters.
     */
    public int GetMiniBufSize(int nSampleRateInHz, int nChannelNumber, int nBitsPerSample)
    {
        int channelConfiguration;
        int audioEncoding;

        if(1 == nChannelNumber)
        {
            channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
        }
        else if(2 == nChannelNumber)
        {
            channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
        }
        else
        {
            return 0;
        }

        if(8 == nBitsPerSample)
        {
            audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
        }
        else if(16 == nBitsPerSample)
        {
            audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        else
        {
            return 0;
        }

        int iMinBufSize = AudioTrack.getMinBufferSize(nSampleRateInHz, channelConfiguration, audioEncoding);

        Log.i(TAG, "GetMiniBufSize iMinBufSize: " + iMinBufSize);

        return iMinBufSize;
    }

    /**
     * Forwards the left and right gains and always returns 0, even when no output exists.
     */
    public int SetVolume(float VolumeL, float VolumeR)
    {
        if(mAudioSink!=null){
            mAudioSink.setVolume(VolumeL, VolumeR);
        }else {
            if (mAudioTrack != null) {
                mAudioTrack.setStereoVolume(VolumeL, VolumeR);
            }
        }

        return 0;
    }

    /**
     * Create with a different size replaces this array and Destroy drops it, so fetch it again
     * after either call.
     */
    public byte[] GetDataBuffer()
    {
        return mAudioBuffer;
    }

    /**
     * Writes bytes 0..nLen-1 of the shared buffer and returns the output's result. Returns -1 when
     * neither output exists.
     */
    public int Write(int nLen)
    {
        int _iRet = -1;
        if(mAudioSink!=null){
            _iRet = mAudioSink.write(mAudioBuffer, 0, nLen);
        }else {
            if (mAudioTrack != null) {
                _iRet = mAudioTrack.write(mAudioBuffer, 0, nLen);
            }
        }

        // On a write error, restart the output once and retry
        if(_iRet < 0)
        {
            Log.e(TAG, "some error happened in AudioTrack, error code = " + _iRet
                    + " restart AudioTrack ");
            // ReStart rebuilds the output from the saved format. Only one retry is made, and its
            // result is returned as it is; if no output exists after the rebuild, the first error
            // value remains.
            ReStart();
            if(mAudioSink!=null){
                _iRet = mAudioSink.write(mAudioBuffer, 0, nLen);
            }else {
                if (mAudioTrack != null) {
                    _iRet = mAudioTrack.write(mAudioBuffer, 0, nLen);
                }
            }
            Log.e(TAG, "After AudioTrack restart, pos = " + _iRet);
        }

        return _iRet;
    }

    public void Flush()
    {
        if(mAudioSink!=null){
            mAudioSink.flush();
        }else {
            if (mAudioTrack != null) {
                mAudioTrack.flush();
            }
        }
    }

    public void Start()
    {
        if(mAudioSink!=null){
            mAudioSink.play();
        }else {
            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
        }
        m_bStopped = false;
    }

    public void Pause()
    {
        if(mAudioSink!=null){
            mAudioSink.pause();
        }else {
            if (mAudioTrack != null) {
                mAudioTrack.pause();
            }
        }
    }

    public void Stop()
    {
        if(mAudioSink!=null){
            mAudioSink.stop();
        }else if(mAudioTrack != null) {
            mAudioTrack.stop();
        }
        // Flushing after the stop discards queued data, so the next Start begins with an empty
        // queue.
        Flush();
        m_bStopped = true;
    }

    public void Destroy()
    {
        if(mAudioSink!=null){
            mAudioSink.close();
            mAudioSink = null;
        }
        if(mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        mAudioBuffer = null;
    }

    public int GetPosition()
    {
        // A stopped player reports 0 rather than the last head position; for AudioTrack that
        // position counts frames.
        if(!m_bStopped) {
            if(mAudioSink!=null) {
                return mAudioSink.getPlaybackHeadPosition();
            }else if( mAudioTrack != null ) {
                return mAudioTrack.getPlaybackHeadPosition();
            }
        }
        return 0;
    }

    /**
     * Stops playback, releases the output and rebuilds it with the saved settings. Playback starts
     * again only if the rebuild succeeded; otherwise it stays stopped and -1 is returned.
     */
    private int ReStart(){
        Stop();
        if(mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if(mAudioSink!=null){
            mAudioSink.close();
        }

        int iRetValue = initAudioOutput(m_nSampleRateInHz, m_nChannelNumber, m_nBitsPerSample, m_nBufferSize);

        if(iRetValue == 0)
        {
            Start();
            return 0;
        }

        return -1;
    }

}
