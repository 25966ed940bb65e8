/*
 * Runs a camera barcode scan: onResume opens the camera and, once the preview surface exists,
 * starts the preview and asks for a single frame. Each frame is handed to a HandlerThread that
 * decodes it with ZXing and posts success or failure to a main-thread handler. That handler either
 * returns the text to the caller and finishes, or asks for the next frame. Because frames are
 * requested one at a time, at most one frame is decoded at once; onPause releases the camera and
 * onDestroy stops the decode thread.
 */
package com.calvoria.mslict.zxing.scan;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.calvoria.mslict.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvanor.bridge.ZenvaNor;

import java.util.HashMap;

/**
 * Scans a QR code (or another barcode) with the camera and answers the caller's callSn with the
 * decoded text. Extras: "callSn" (int) and "texts" (HashMap: "title", "content" for the page's texts).
 * Each preview frame goes to a decode thread; a frame that holds no code asks for the next one.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    private int callSn;
    private Camera camera;
    /**
     * Remembers that the surface exists, so a camera opened later in onResume can start its
     * preview on it.
     */
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only on the decode thread, and reset after every frame so no state carries from one
     * frame to the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; a failed frame leads to a new request only while the camera
            // is open, so results arriving after onPause end the loop.
            if (msg.what == R.id.decode_succeeded) {
                ZenvaNor.ReturnCallerSuccess(callSn, (String) msg.obj);
                finish();
            } else if (msg.what == R.id.decode_failed) {
                requestFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        callSn = getIntent().getIntExtra("callSn", -1);
        HashMap<String, String> texts = (HashMap<String, String>) getIntent().getSerializableExtra("texts");
        if (texts != null) {
            if (texts.get("title") != null) ((TextView) findViewById(R.id.title_view)).setText(texts.get("title"));
            if (texts.get("content") != null) ((TextView) findViewById(R.id.scanText)).setText(texts.get("content"));
        }
        findViewById(R.id.navbar_back).setOnClickListener(v -> finish());
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera cannot be connected; the page
            // then stays without a preview.
            camera = Camera.open();
            // A surface that already exists when the page returns from pause gets no new
            // surfaceCreated call, so the preview is started here by hand.
            if (hasSurface) {
                surfaceCreated(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
            }
            // Starts the decode loop; after this, each frame is requested only when the previous
            // one held no code.
            requestFrame();
        } catch (RuntimeException e) {
            Log.e(TAG, "no camera: " + e);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives during or after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit drops messages still queued, so a pending frame is not decoded after the page is
        // gone.
        decodeThread.quit();
        super.onDestroy();
    }

    private void requestFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Width and height travel in arg1 and arg2 and the frame bytes in obj, so the decode
        // thread needs no access to the camera.
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    /** The text of the code in a preview frame (NV21: its first width*height bytes are the luminance), or null. */
    String decode(byte[] data, int width, int height) {
        // The crop is the whole frame (left 0, top 0, full width and height), and false means no
        // horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after success and failure alike.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // With no camera yet only hasSurface is recorded, and onResume starts the preview later.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "preview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
