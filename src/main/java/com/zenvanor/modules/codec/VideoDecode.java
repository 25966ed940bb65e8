/*
 * Decodes a stream of compressed video chunks with an asynchronous MediaCodec that renders onto a
 * TextureView, then captures every updated frame as a bitmap, compresses it to JPEG and sends it
 * to ZenvaNor.OnEvent. The constructor creates the view on the UI thread. play() waits on a pool
 * thread until its surface texture exists, sets the state to playing, configures the codec and
 * starts a feeder thread. stream() queues chunks only while playing, and the feeder pairs each
 * chunk with a free input buffer index reported by the codec callback. An empty chunk from stop()
 * marks end of stream, which triggers destroy(); stopAndRelease() frees the codec, surface and
 * view.
 */
package com.zenvanor.modules.codec;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Decodes streamed chunks with MediaCodec onto a nearly transparent TextureView, then re-encodes
 * each drawn frame as JPEG and sends it to ZenvaNor under id.
 */
public class VideoDecode {

    private MediaCodec mCodec;
    private TextureView mTextureView;
    protected ViewGroup _contentView;
    protected Cocos2dxActivity _cocos2dxActivity;
    /**
     * 1 while playing, 0 otherwise; isStatus maps 1 to "play" and every other value to "ready".
     */
    private AtomicInteger playState;
    /**
     * Input buffer indices the codec callback reports as free; offer drops an index if all 100
     * slots are taken.
     */
    private ArrayBlockingQueue<Integer> mAvailableInputBuffers;
    /**
     * Chunks waiting to be fed to the codec, bounded at 100; a zero-length entry means end of
     * stream.
     */
    private ArrayBlockingQueue<byte []> mPlayQueue;
    private Thread decodeThread;
    private Surface mSurface;
    private int width, height;
    public final static String TAG = "VideoDecode";
    private String id;
    private String mimeType;
    private long frameCount = 0;
    /**
     * Multiplied by frameCount to form the presentation time in microseconds, so the fourth chunk
     * (frameCount 3) is stamped 15.
     */
    private int TIME_INTERNAL = 5;
    private double scale;
    private Bitmap bitmap;

    public VideoDecode(String id, String mimeType, int width, int height,double scale) {
        this.id = id;
        this.mimeType = mimeType;
        this.scale = scale;
        playState = new AtomicInteger(0);
        mAvailableInputBuffers = new ArrayBlockingQueue<Integer>(100);
        mPlayQueue = new ArrayBlockingQueue<byte []>(100);
        _contentView = mslict.getMslIctInstance().getContentView();
        _cocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        this.width = width;
        this.height = height;
        // Reused by getBitmap on every frame so capture does not allocate a new bitmap each time.
        bitmap = Bitmap.createBitmap(_cocos2dxActivity.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888); 
        // Runs later on the UI thread, so mTextureView is still null when the constructor returns;
        // play() polls until it and its surface texture exist.
        _contentView.post(() -> {
            mTextureView = new TextureView(_cocos2dxActivity);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, height);
            mTextureView.setLayoutParams(frameParams);

            // nearly invisible, but still rendered so frames can be grabbed
            mTextureView.setAlpha(0.000000001f);
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {return false;}

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    onSurfaceTextureUpdate();
                }
            });
            _contentView.addView(mTextureView);
        });
    }
    
    public void startLoop() {
        try {
            startMediaCodec();
            
            decodeThread = new Thread(() -> {
                try {//拿输入缓冲区,送入解码器
                    // Exits once destroy() or a failed codec start sets the state to 0, or on
                    // interrupt.
                    while (playState.get() > 0) {
                        try {
                            // Blocks for data before taking a buffer index, so no input buffer is
                            // held while waiting for the next chunk.
                            byte [] tmp = mPlayQueue.take();
                            int inputIndex = mAvailableInputBuffers.take();
                            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputIndex);
                            // Resets position and limit so the chunk is written from offset 0.
                            if (inputBuffer.capacity() != 0) inputBuffer.clear();
                            inputBuffer.put(tmp);
                            // A zero-length chunk is queued with the end-of-stream flag, which the
                            // codec passes on to onOutputBufferAvailable.
                            int flag = (tmp.length == 0? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            mCodec.queueInputBuffer(inputIndex, 0, tmp.length, TIME_INTERNAL * frameCount, flag);
                            frameCount ++;
                        } catch (InterruptedException ie) { break;
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            decodeThread.start();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * The first call creates and configures the codec against the TextureView's surface texture,
     * which must already exist; later calls flush and restart the same codec. On failure the state
     * drops to 0, so the feeder loop started afterwards ends at once.
     */
    public void startMediaCodec() {
        try {
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                mCodec.setCallback(new MediaCodec.Callback() {
                    @Override
                    public void onInputBufferAvailable(MediaCodec codec, int index) {
                        mAvailableInputBuffers.offer(index);
                    }

                    @Override
                    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                        boolean isEnded = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        // Rendering to the surface is what fires onSurfaceTextureUpdated and thus
                        // the JPEG capture.
                        codec.releaseOutputBuffer(index, true);
                        // End of stream stops feeding but leaves the codec configured for a later
                        // play().
                        if (isEnded) destroy();
                    }

                    @Override
                    public void onError(MediaCodec codec, MediaCodec.CodecException e) {}

                    @Override
                    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {}
                });
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                mSurface = new Surface(mTextureView.getSurfaceTexture());
                mCodec.configure(mediaFormat, mSurface, null, 0);
            } else {
                // Reuse path: pending input and output buffers are discarded before start().
                mCodec.flush();
            }
            mCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            playState.set(0);
        }
    }

    /**
     * Called for each texture update. getBitmap fills the reused bitmap at its size, and the JPEG
     * is encoded at quality 80.
     */
    private void onSurfaceTextureUpdate() {
        try {
            bitmap = mTextureView.getBitmap(bitmap);
            if (bitmap == null) return;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // Payload is the format tag, the encoded bytes and false.
            ZenvaNor.OnEvent(id, id, new Object[]{"jpeg", baos.toByteArray(), false});
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void play() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(()->{
            try {
                // Also waits while the state is already 1, so a second play() holds until the
                // current session ends.
                while (mTextureView == null ||
                        mTextureView.getSurfaceTexture() == null ||
                        playState.get() == 1) {
                    Thread.sleep(100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set before startLoop so the feeder's loop condition holds on entry and stream()
            // starts accepting chunks.
            playState.set(1);
            startLoop();
        });
    }

    public void stop() {
        // Routed through stream, so it only has effect while playing.
        stream(new byte[0]);
    }

    /**
     * Stops the feeder and empties both queues but keeps the codec, view and surface.
     */
    public void destroy() {
        try {
            if (decodeThread != null) decodeThread.interrupt();
            mAvailableInputBuffers.clear();
            mPlayQueue.clear();
        } catch (Exception e) { e.printStackTrace(); } finally { playState.set(0); }
    }

    /**
     * Interrupts the feeder, then stops, resets and releases the codec, releases the surface and
     * removes the view on the UI thread; playState is left unchanged.
     */
    public void stopAndRelease() {
        try {
            if (decodeThread != null) {
                decodeThread.interrupt();
            }
            if (mCodec != null) {
                try { mCodec.stop(); } catch (Exception e) { e.printStackTrace(); }
                mCodec.reset();
                mCodec.release();
            }
        } catch(Exception ex) { ex.printStackTrace(); }
        if (mSurface != null) mSurface.release();
        _contentView.post(() -> { if (mTextureView != null) _contentView.removeView(mTextureView); });
    }
    public boolean isStatus(String status) {
        // Any string other than "play" or "ready" yields false.
        return status.equals(playState.get() == 1? "play" : "ready");
    }
    public void stream(byte [] data) {
        if(isStatus("play")) {
            try {
                // Waits up to one second for space. If the queue is still full, the whole backlog
                // is cleared and this chunk is dropped.
                if (!mPlayQueue.offer(data, 1000, TimeUnit.MILLISECONDS)) {
                    mPlayQueue.clear();
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
}
