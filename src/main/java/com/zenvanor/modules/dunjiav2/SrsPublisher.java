package com.zenvanor.modules.dunjiav2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pushes the microphone to the stream server (SRS) as an FLV stream over HTTP: POST
 * <server>/live/<streamId>.flv, the FLV header and then one audio tag (16-bit mono PCM, 44.1 kHz)
 * per buffer read. The server comes from the setting "mslict.srsServer" (http://host:port).
 * startPublish throws when no server is set or the microphone can't record; the upload runs on a
 * thread of its own until stopPublish.
 */
public class SrsPublisher {
    private static final String TAG = "SrsPublisher";
    private static final int SAMPLE_RATE = 44100;

    private volatile boolean publishing;
    private AudioRecord audioRecord;
    private Thread worker;

    public void startPublish(String streamId) throws IOException {
        String server = System.getProperty("mslict.srsServer");
        if (server == null || server.isEmpty()) {
            throw new IOException("no stream server set (mslict.srsServer)");
        }
        final URL url = new URL(server + "/live/" + streamId + ".flv");
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("microphone not available");
        }
        audioRecord = record;
        publishing = true;
        record.startRecording();
        final byte[] buffer = new byte[bufferSize];
        worker = new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setChunkedStreamingMode(0);
                conn.setRequestProperty("Content-Type", "video/x-flv");
                OutputStream out = conn.getOutputStream();
                // FLV header: version 1, audio only; then PreviousTagSize0
                out.write(new byte[]{'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0});
                long start = System.currentTimeMillis();
                while (publishing) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n <= 0) continue;
                    writeAudioTag(out, buffer, n, (int) (System.currentTimeMillis() - start));
                }
                out.close();
                conn.getResponseCode();
            } catch (IOException e) {
                Log.e(TAG, "publish " + url + " failed: " + e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, "SrsPublisher");
        worker.start();
    }

    /** One FLV audio tag: PCM little-endian (format 3), 44 kHz, 16 bit, mono. */
    private static void writeAudioTag(OutputStream out, byte[] pcm, int len, int timestamp) throws IOException {
        int dataSize = len + 1;
        byte[] h = new byte[12];
        h[0] = 8;
        h[1] = (byte) (dataSize >> 16);
        h[2] = (byte) (dataSize >> 8);
        h[3] = (byte) dataSize;
        h[4] = (byte) (timestamp >> 16);
        h[5] = (byte) (timestamp >> 8);
        h[6] = (byte) timestamp;
        h[7] = (byte) (timestamp >> 24);
        h[11] = (byte) ((3 << 4) | (3 << 2) | (1 << 1));
        out.write(h);
        out.write(pcm, 0, len);
        int tagSize = 11 + dataSize;
        out.write(new byte[]{(byte) (tagSize >> 24), (byte) (tagSize >> 16), (byte) (tagSize >> 8), (byte) tagSize});
        out.flush();
    }

    public void stopPublish() {
        publishing = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
