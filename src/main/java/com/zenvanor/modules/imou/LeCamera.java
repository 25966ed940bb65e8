/*
 * Drives a camera SDK's live and playback windows for one camera id and feeds their frames into
 * the game engine. The constructor runs its setup on the UI thread. It builds a hidden frame
 * holding a live window and a playback window, and wraps each window's TextureView listener. Each
 * updated frame is copied into shared bitmap and byte buffers and sent as RGBA to JNIStub, under
 * camId for live and camId + "history" for playback. The public control methods take a callback
 * serial and sometimes an options map; they start or stop live, device-record, cloud-record, audio
 * and talk sessions and answer through ZenvaNor.ReturnCallerSuccess, while SDK listeners report
 * state changes as ZenvaNor events. Snapshots are written as JPEG files, optionally added to the
 * media store, and returned as bytes.
 */
package com.zenvanor.modules.imou;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.mslict.JNIStub;
import com.calvoria.mslict.mslict;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord;
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;
import com.lorreno.opensdk.media.LCOpenSDK_ParamTalk;
import com.lorreno.opensdk.media.LCOpenSDK_Talk;
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener;
import com.lorreno.opensdk.media.playback.LCOpenSDK_PlayBackWindow;
import com.lorreno.opensdk.media.realtime.LCOpenSDK_PlayRealWindow;
import com.lorreno.opensdk.media.realtime.listener.LCOpenSDK_PlayRealListener;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.utils.ImageDetectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LeCamera {
    public static final String TAG = "LeCamera";

    /**
     * Event name posted through ZenvaNor.OnEvent with a single boolean whenever the live or
     * playback state flips; both windows use the same name and camId, so the name alone does not
     * say which window changed.
     */
    public static final String CAMERA_PlayStatus = "CAMERA_PlayStatus";
    /**
     * Event name for playback progress; its string value differs from the constant's name, and the
     * payload is the SDK timestamp cast to int.
     */
    public static final String CAMERA_Video_DURATION = "CAMERA_Video_Changes";
    public static final String CAMERA_ON_TEXTURE_UPDATE = "CAMERA_ON_TEXTURE_UPDATE";
    public static final String CAMERA_ON_TEXTURE_VIDEO_UPDATE = "CAMERA_ON_TEXTURE_VIDEO_UPDATE";

    private static final String PlayStatus_ERROR = "ERROR";
    public static final String PlayStatus_ERROR_WRONG_PASSWORD = "ERROR_WRONG_PASSWORD";
    private static final String PlayStatus_PLAY = "PLAY";

    /**
     * Pixel size of the hidden frame layout; width is also passed into the live-stream parameters.
     */
    private int width;
    private int height;

    private String camId;
    /**
     * Gates the live frame copy; set by the live window's listener and cleared by videoControl
     * when stopping.
     */
    private boolean playStatus;
    /**
     * The same flag for the playback window; playLocalVideo and cloudVideoControl read it to
     * decide whether a running record stream must be stopped first.
     */
    private boolean videoStatus;
    private TextureView mTextureView;
    private LCOpenSDK_PlayRealWindow mPlayWin;
    private LCOpenSDK_PlayBackWindow mBackWin;
    private FrameLayout frameLayout;
    /**
     * The listener the SDK installed on the live TextureView, kept so the wrapper can forward
     * lifecycle callbacks to it.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;

    private TextureView mRecordTextureView;
    private TextureView.SurfaceTextureListener mRecordSurfaceTextureListener;

    /**
     * Bitmap and buffers shared by both frame paths and reused across frames; they are reallocated
     * only when the view size changes or the buffers are too small, so a steady stream allocates
     * nothing per frame.
     */
    private Bitmap mCachedBitmap = null;
    private ByteArrayOutputStream mCachedBaos = new ByteArrayOutputStream();
    private ByteBuffer mCachedRgbaBuffer = null;
    private byte[] mCachedRgbaBytes = null;

    protected ViewGroup _contentView;
    protected Cocos2dxActivity _cocos2dxActivity;

    private String deviceId;
    private String token;
    private LCOpenSDK_TalkerListener audioTalkerListener = new LCOpenSDK_TalkerListener() {// 音频对讲回调
        @Override
        public void onTalkResult(String result, int code) {
            super.onTalkResult(result, code);
        }

        @Override
        public void onTalkBegan() {
            super.onTalkBegan();
        }
    };

    /**
     * Last speed requested through setPlaySpeed, reapplied whenever a playback stream begins;
     * starts at 1.
     */
    private int speed = 1;
    private boolean isLastRealImage = false;

    /**
     * Stores the id and size, then posts all view and window setup to the UI thread. mPlayWin,
     * mBackWin and the texture views stay null until that runnable runs, so the control methods
     * must not be called before then.
     */
    public LeCamera(String camId, int width, int height) {
        this.camId = camId;
        this.width = width;
        this.height = height;
        _contentView = mslict.getMslIctInstance().getContentView();

        _cocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        _contentView.post(() -> {
            // Returning true from dispatchTouchEvent consumes every touch at this frame, so no
            // touch reaches the SDK's child views.
            frameLayout = new FrameLayout(_cocos2dxActivity) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    return true;
                }
            };
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            frameLayout.setLayoutParams(params);
            frameLayout.setBackgroundColor(Color.GRAY);
            // An alpha just above zero with setZ(-1) keeps the frame effectively invisible and
            // behind its siblings, while it stays attached and laid out at width x height.
            frameLayout.setAlpha(0.000000001f);
            frameLayout.setZ(-1f);
            _contentView.addView(frameLayout);

            mPlayWin = new LCOpenSDK_PlayRealWindow();
            // Window index 0 is added to the frame first; its TextureView is fetched from child 0
            // below.
            mPlayWin.initPlayWindow(_cocos2dxActivity, frameLayout, 0, false);
            mPlayWin.setPlayRealListener(new LCOpenSDK_PlayRealListener() {
                @Override
                public void onPlayBegin(int playWinId, String deviceId) {
                    super.onPlayBegin(playWinId, deviceId);
                    // Begin and fail post the same event, carrying true or false.
                    playStatus = true;
                    ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{playStatus});
                }

                @Override
                public void onPlayFail(int playWinId, String deviceId, int errorcode) {
                    super.onPlayFail(playWinId, deviceId, errorcode);
                    playStatus = false;
                    ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{playStatus});
                }
            });
            // The cast relies on initPlayWindow having added a TextureView as the frame's first
            // child; the SDK's own listener is saved before it is replaced.
            mTextureView = (TextureView) frameLayout.getChildAt(0);
            mSurfaceTextureListener = mTextureView.getSurfaceTextureListener();
            // The wrapper forwards the available, size-changed and destroyed callbacks to the SDK
            // listener, but handles frame updates itself without forwarding them.
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return mSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    // Frames are copied only after the live stream has begun; before onPlayBegin,
                    // or after a stop or failure, updates are ignored.
                    if (playStatus) {
                        try {
                            int textureViewWidth = mTextureView.getWidth();
                            int textureViewHeight = mTextureView.getHeight();
                            // A view not yet laid out reports zero size, and Bitmap.createBitmap
                            // would throw on it, so such frames are skipped.
                            if (textureViewWidth <= 0 || textureViewHeight <= 0) return;

                            // The bitmap is recreated only on a size change; the old one is
                            // recycled first to free its pixel memory at once rather than waiting
                            // for garbage collection.
                            if (mCachedBitmap == null || mCachedBitmap.getWidth() != textureViewWidth || mCachedBitmap.getHeight() != textureViewHeight) {
                                if (mCachedBitmap != null && !mCachedBitmap.isRecycled())
                                    mCachedBitmap.recycle();
                                mCachedBitmap = Bitmap.createBitmap(textureViewWidth, textureViewHeight,
                                        Bitmap.Config.ARGB_8888);
                            }

                            // getBitmap(Bitmap) draws the current frame into the existing bitmap
                            // instead of allocating a new one.
                            mTextureView.getBitmap(mCachedBitmap);

                            // Frames that ImageDetectionUtils.isRealImage rejects are dropped
                            // here, before any byte copy or native call.
                            if (!ImageDetectionUtils.isRealImage(mCachedBitmap)) {
                                return;
                            }
                            isLastRealImage = true;

                            // ARGB_8888 uses four bytes per pixel, so a 640 x 360 view needs 640 *
                            // 360 * 4 = 921,600 bytes. Buffer and array only grow, so a smaller
                            // frame after a larger one reuses the larger storage.
                            int requiredSize = textureViewWidth * textureViewHeight * 4;
                            if (mCachedRgbaBuffer == null || mCachedRgbaBuffer.capacity() < requiredSize) {
                                mCachedRgbaBuffer = ByteBuffer.allocate(requiredSize);
                            }
                            if (mCachedRgbaBytes == null || mCachedRgbaBytes.length < requiredSize) {
                                mCachedRgbaBytes = new byte[requiredSize];
                            }

                            // copyPixelsToBuffer writes from the buffer's position and advances
                            // it. The first rewind makes it write from index 0, and the second
                            // lets get read the same bytes back from the start.
                            mCachedRgbaBuffer.rewind();
                            mCachedBitmap.copyPixelsToBuffer(mCachedRgbaBuffer);
                            mCachedRgbaBuffer.rewind();
                            mCachedRgbaBuffer.get(mCachedRgbaBytes, 0, requiredSize);

                            // The array is passed whole together with width and height, keyed by
                            // camId; only its first requiredSize bytes belong to this frame.
                            JNIStub.drawToSpriteByRenderKey(camId, "rgba", mCachedRgbaBytes,
                                    textureViewWidth, textureViewHeight);

                        } catch (Throwable e) {
                            // Any Throwable, including an OutOfMemoryError from allocation, is
                            // printed and the frame dropped instead of propagating out of the
                            // texture callback.
                            e.printStackTrace();
                        }
                    }
                }
            });

            mBackWin = new LCOpenSDK_PlayBackWindow();
            // Index 1, and being created after the live window, put this window's TextureView at
            // child 1 of the same frame.
            mBackWin.initPlayWindow(_cocos2dxActivity, frameLayout, 1, false);
            mBackWin.setPlayBackListener(new LCOpenSDK_PlayBackListener() {
                @Override
                public void onPlayBegin(int playWinId, String deviceId) {
                    super.onPlayBegin(playWinId, deviceId);
                    videoStatus = true;
                    ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{videoStatus});
                    // Re-applies the last requested speed to each stream as it begins, so a speed
                    // chosen earlier carries over to the next recording.
                    mBackWin.setPlaySpeed(speed);
                }

                @Override
                public void onPlayFail(int playWinId, String deviceId, int errorcode) {
                    super.onPlayFail(playWinId, deviceId, errorcode);
                    videoStatus = false;
                    ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{videoStatus});
                }

                @Override
                public void onPlayFinished(int playWinId, String deviceId) {
                    super.onPlayFinished(playWinId, deviceId);
                    // Finishing and failing both report false through the same event as start, so
                    // the caller sees a single on/off state for playback.
                    videoStatus = false;
                    ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{videoStatus});
                }

                @Override
                public void onPlayTime(int playWinId, String deviceId, long timeStamp) {
                    super.onPlayTime(playWinId, deviceId, timeStamp);
                    // Progress is posted on every timestamp callback; the long is narrowed to int.
                    ZenvaNor.OnEvent(camId, CAMERA_Video_DURATION, new Object[]{(int) timeStamp});
                }
            });

            // Same wrapping as the live view, but gated on videoStatus and sharing the cached
            // bitmap and buffers with the live path.
            mRecordTextureView = (TextureView) frameLayout.getChildAt(1);
            mRecordSurfaceTextureListener = mRecordTextureView.getSurfaceTextureListener();
            mRecordTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mRecordSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mRecordSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return mRecordSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    if (videoStatus) {
                        try {
                            int textureViewWidth = mRecordTextureView.getWidth();
                            int textureViewHeight = mRecordTextureView.getHeight();
                            if (textureViewWidth <= 0 || textureViewHeight <= 0) return;

                            if (mCachedBitmap == null || mCachedBitmap.getWidth() != textureViewWidth || mCachedBitmap.getHeight() != textureViewHeight) {
                                if (mCachedBitmap != null && !mCachedBitmap.isRecycled())
                                    mCachedBitmap.recycle();
                                mCachedBitmap = Bitmap.createBitmap(textureViewWidth, textureViewHeight,
                                        Bitmap.Config.ARGB_8888);
                            }

                            mRecordTextureView.getBitmap(mCachedBitmap);

                            if(!ImageDetectionUtils.isRealImage(mCachedBitmap)){
                                return;
                            }

                            isLastRealImage = true;

                            int requiredSize = textureViewWidth * textureViewHeight * 4;
                            if (mCachedRgbaBuffer == null || mCachedRgbaBuffer.capacity() < requiredSize) {
                                mCachedRgbaBuffer = ByteBuffer.allocate(requiredSize);
                            }
                            if (mCachedRgbaBytes == null || mCachedRgbaBytes.length < requiredSize) {
                                mCachedRgbaBytes = new byte[requiredSize];
                            }

                            mCachedRgbaBuffer.rewind();
                            mCachedBitmap.copyPixelsToBuffer(mCachedRgbaBuffer);
                            mCachedRgbaBuffer.rewind();
                            mCachedRgbaBuffer.get(mCachedRgbaBytes, 0, requiredSize);

                            // The "history" suffix keeps playback frames under a different key
                            // from live frames drawn with camId alone.
                            JNIStub.drawToSpriteByRenderKey(camId + "history", "rgba", mCachedRgbaBytes,
                                    textureViewWidth, textureViewHeight);

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        });
    }

    /**
     * Starting builds live parameters from options and asks mPlayWin to play. The outcome arrives
     * later through onPlayBegin or onPlayFail, so the immediate reply of true only confirms the
     * request was issued. Stopping turns off window audio and talk before the stream, then clears
     * playStatus and posts false directly.
     */
    public void videoControl(int callBackSn, boolean status, Map<String, Object> options) {
        if (status) {
            String token = "";
            // playToken is optional and becomes an empty string when absent; the other keys are
            // read without checks.
            if (options.containsKey("playToken")) {
                token = (String) options.get("playToken");
            }
            // Numbers must arrive as Double. A missing channelId or channel makes intValue throw
            // NullPointerException, and another boxed type throws ClassCastException, before any
            // reply is sent.
            LCOpenSDK_ParamReal realParam = new LCOpenSDK_ParamReal(
                    (String) options.get("token"),
                    (String) options.get("deviceId"),
                    ((Double) options.get("channelId")).intValue(),
                    (String) options.get("encryptKey"),
                    token,
                    ((Double) options.get("channel")).intValue(),
                    true,
                    false,
                    width,
                    (String) options.get("productId"));
            mPlayWin.playRtspReal(realParam);
        } else {
            closeAudio();
            stopTalk();
            mPlayWin.stopRtspReal(true);
            playStatus = false;
            ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{playStatus});
        }
        ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{true});
    }

    /**
     * Plays a device-stored recording on the shared playback window between beginTimeMills and
     * endTimeMills, stopping any stream already running there first. The reply carries no values;
     * the result arrives as a play-status event.
     */
    public void playLocalVideo(int callBackSn, boolean status, Map<String, Object> options) {
        if (status) {
            if (videoStatus) {
                // videoStatus is left as is here; the new stream's onPlayBegin or onPlayFail sets
                // it again.
                mBackWin.stopRecordStream(true);
            }
            String token = "";
            if (options.containsKey("playToken")) {
                token = (String) options.get("playToken");
            }
            LCOpenSDK_ParamDeviceRecord deviceRecord = new LCOpenSDK_ParamDeviceRecord(
                    (String) options.get("token"),
                    (String) options.get("deviceId"),
                    ((Double) options.get("channelId")).intValue(),
                    (String) options.get("encryptKey"),
                    token,
                    (String) options.get("recordId"),
                    ((Double) options.get("beginTimeMills")).longValue(),
                    ((Double) options.get("endTimeMills")).longValue(),
                    0,
                    0,
                    true,
                    (String) options.get("productId"),
                    false);
            mBackWin.playRecordStream(deviceRecord);
        } else {
            // When nothing is playing, stopping does nothing and posts no event, but the caller is
            // still answered.
            if (videoStatus) {
                mBackWin.stopRecordStream(true);
                videoStatus = false;
                ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{videoStatus});
            }
        }
        ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{});
    }

    /**
     * Same flow as playLocalVideo for a cloud recording chosen by recordId. Unlike device
     * playback, it takes no begin or end time from options and passes fixed numeric values
     * instead.
     */
    public void cloudVideoControl(int callBackSn, boolean status, Map<String, Object> options) {
        if (status) {
            if (videoStatus) {
                mBackWin.stopRecordStream(true);
            }

            String token = "";
            if (options.containsKey("playToken")) {
                token = (String) options.get("playToken");
            }
            LCOpenSDK_ParamCloudRecord cloudRecord = new LCOpenSDK_ParamCloudRecord(
                    (String) options.get("token"),
                    (String) options.get("deviceId"),
                    ((Double) options.get("channelId")).intValue(),
                    (String) options.get("encryptKey"),
                    token,
                    (String) options.get("recordId"),
                    1000,
                    0,
                    60 * 60 * 24,
                    (String) options.get("productId"),
                    false);
            mBackWin.playRecordStream(cloudRecord);
        } else {
            if (videoStatus) {
                mBackWin.stopRecordStream(true);
                videoStatus = false;
                ZenvaNor.OnEvent(camId, CAMERA_PlayStatus, new Object[]{videoStatus});
            }
        }
        ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{});
    }

    /**
     * Applies the speed to whatever the playback window is playing, and stores it so onPlayBegin
     * reapplies it to later streams. The stored value is updated after the reply is sent.
     */
    public void setPlaySpeed(int callBackSn, int speed) {
        mBackWin.setPlaySpeed(speed);
        ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{});
        this.speed = speed;
    }

    /**
     * Only resets the stored value used for the next stream; a stream already playing keeps its
     * current speed.
     */
    public void resetLocalPlaySpeed() {
        speed = 1;
    }

    /**
     * Sound on the playback window; the reply carries the SDK's boolean result rather than a fixed
     * true.
     */
    public void playLocalAudio(int callBackSn, boolean status) {
        boolean response = true;
        if (status) {
            response = mBackWin.playAudio();
        } else {
            response = mBackWin.stopAudio();
        }
        ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{response});
    }

    /**
     * Same as playLocalAudio, but for the live window.
     */
    public void audioControl(int callBackSn, boolean status) {
        boolean response = true;
        if (status) {
            response = mPlayWin.playAudio();
        } else {
            response = mPlayWin.stopAudio();
        }
        ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{response});
    }

    /**
     * Starting a talk session defers the reply until the SDK's first talk result, whereas stopping
     * replies true at once.
     */
    public void microphoneControl(
            int callBackSn,
            boolean status,
            Map<String, Object> optionMap) {
        if (status) {
            // The listener is static on LCOpenSDK_Talk, so a new one replaces any earlier one.
            // answered makes sure the caller gets one reply even if the SDK reports several
            // results.
            LCOpenSDK_Talk.setListener(new LCOpenSDK_TalkerListener() {
                private boolean answered = false;

                @Override
                public void onTalkResult(String result, int code) {
                    super.onTalkResult(result, code);
                    if (answered) {
                        return;
                    }
                    answered = true;
                    boolean response = false;
                    // Code 99 always gives false. Otherwise the chain is true only when result is
                    // exactly "4", so result "1" or "-1000" yields false. A null result with
                    // another code would throw before the reply.
                    if (code == 99) {
                        response = false;
                    } else if (!result.equals("-1000") && !result.equals("0") && !result.equals("1") && !result.equals("3") && result.equals("4")) {
                        response = true;
                    }
                    // On a false result the talk is stopped and the listener removed before
                    // replying.
                    if (!response) {
                        stopMicrophone();
                    }
                    ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{response});
                }
            });
            // Unlike the play methods, playToken is passed exactly as read, so it is null when the
            // key is absent.
            LCOpenSDK_ParamTalk paramTalk = new LCOpenSDK_ParamTalk(
                    (String) optionMap.get("token"),
                    (String) optionMap.get("deviceId"),
                    ((Double) optionMap.get("channelId")).intValue(),
                    (String) optionMap.get("encryptKey"),
                    (String) optionMap.get("playToken"),
                    true,
                    "talk",
                    (String) optionMap.get("productId"),
                    false);
            LCOpenSDK_Talk.playTalk(paramTalk);
        } else {
            stopMicrophone();
            ZenvaNor.ReturnCallerSuccess(callBackSn, new Object[]{true});
        }
    }

    // 停止麦克风采集
    private void stopMicrophone() {
        // Clears the static talk listener along with stopping talk, so the listener set by
        // microphoneControl is no longer registered.
        LCOpenSDK_Talk.stopTalk();
        LCOpenSDK_Talk.setListener(null);
    }

    // 关闭播放窗口的声音
    private void closeAudio() {
        mPlayWin.stopAudio();
    }

    // 停止麦克风并释放资源
    private void stopTalk() {
        LCOpenSDK_Talk.stopTalk();
        LCOpenSDK_Talk.setListener(null);
    }

    /**
     * Takes a JPEG snapshot of the live window and replies with the success flag and the file's
     * bytes. capture decides whether the file stays and is added to the photo album, or is deleted
     * after the reply.
     */
    public void capture(int callbackSn, boolean capture) {
        Boolean mIsSnap = false;
        String path = "";
        try {
            // DCIM is preferred and Pictures is used only if DCIM is missing. If neither exists,
            // path stays empty, no snapshot is attempted, and the reply is false with null bytes.
            File dcimFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
            if (!dcimFolder.exists()) {
                dcimFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            }
            if (dcimFolder.exists()) {
                File nvrPicFile = new File(dcimFolder, "CameraSnaps");
                if (!nvrPicFile.exists()) {
                    nvrPicFile.mkdir();
                }
                // The file name is the current epoch-millisecond time with a .jpg suffix.
                String imgName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                File imgFile = new File(nvrPicFile, imgName);
                path = imgFile.getAbsolutePath();
            }
            if (!TextUtils.isEmpty(path)) {
                // Exceptions from the folder lookup or the snapshot leave mIsSnap false, which
                // also skips the album step and the byte read.
                mIsSnap = mPlayWin.snapShot(path);
            }
        } catch (Exception e) {
            Log.e(TAG, "capture: error " + e.getMessage());
        }

        // Only snapshots the caller wants kept are added to the album.
        if (mIsSnap && !TextUtils.isEmpty(path) && capture) {
            updatePhotoAlbum(path);
        }

        byte[] jpegResult = null;

        if (mIsSnap && !TextUtils.isEmpty(path)) {
            FileInputStream inputStream = null;
            try {
                File jpegFile = new File(path);
                jpegResult = new byte[(int) jpegFile.length()];
                inputStream = new FileInputStream(jpegFile);
                inputStream.read(jpegResult);
            } catch (Exception e) {
                Log.e(TAG, "capture: read jpeg error " + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The reply is sent before the file is removed, so the bytes are already in memory when it
        // is deleted.
        ZenvaNor.ReturnCallerSuccess(callbackSn, new Object[]{mIsSnap, jpegResult});

        // With capture false the snapshot served only to produce bytes and is deleted; with
        // capture true it stays on disk.
        if (!capture && !TextUtils.isEmpty(path)) {
            File delFile = new File(path);
            if (delFile.exists()) delFile.delete();
        }
    }


    /**
     * Same steps as capture, but the snapshot is taken from the playback window used for device
     * and cloud recordings.
     */
    public void captureSDOrCloud(int callbackSn, boolean capture) {
        Boolean mIsSnap = false;
        String path = "";
        try {
            File dcimFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
            if (!dcimFolder.exists()) {
                dcimFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            }
            if (dcimFolder.exists()) {
                File nvrPicFile = new File(dcimFolder, "CameraSnaps");
                if (!nvrPicFile.exists()) {
                    nvrPicFile.mkdir();
                }
                String imgName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                File imgFile = new File(nvrPicFile, imgName);
                path = imgFile.getAbsolutePath();
            }
            if (!TextUtils.isEmpty(path)) {
                mIsSnap = mBackWin.snapShot(path);
            }
        } catch (Exception e) {
            Log.e(TAG, "capture: error " + e.getMessage());
        }

        if (mIsSnap && !TextUtils.isEmpty(path) && capture) {
            updatePhotoAlbum(path);
        }

        byte[] jpegResult = null;

        if (mIsSnap && !TextUtils.isEmpty(path)) {
            FileInputStream inputStream = null;
            try {
                File jpegFile = new File(path);
                jpegResult = new byte[(int) jpegFile.length()];
                inputStream = new FileInputStream(jpegFile);
                inputStream.read(jpegResult);
            } catch (Exception e) {
                Log.e(TAG, "capture: read jpeg error " + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        ZenvaNor.ReturnCallerSuccess(callbackSn, new Object[]{mIsSnap, jpegResult});

        if (!capture && !TextUtils.isEmpty(path)) {
            File delFile = new File(path);
            if (delFile.exists()) delFile.delete();
        }
    }

    /**
     * Makes a saved JPEG visible in the device gallery. Before Android 10 (Q) it scans the file in
     * place; from Q onward it inserts a copy through MediaStore. All errors are logged and
     * swallowed.
     */
    private void updatePhotoAlbum(String masterPath) {
        if (TextUtils.isEmpty(masterPath)) return;
        try {
            String[] paths = masterPath.split("/");
            // The display name is the part after the last slash, e.g.
            // "/x/DCIM/CameraSnaps/123.jpg" gives "123.jpg".
            String fileName = paths[paths.length - 1];

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Before Q the file already sits in a public folder, so scanning registers it
                // without copying; no completion callback is passed.
                MediaScannerConnection.scanFile(
                        _cocos2dxActivity.getApplicationContext(),
                        new String[]{masterPath},
                        new String[]{"image/jpeg"},
                        null);
                return;
            }

            // From Q a new entry is created under DCIM and filled with a copy of the bytes, so the
            // file under CameraSnaps remains as a separate copy.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            ContentResolver resolver = _cocos2dxActivity.getContentResolver();
            Uri uri = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);

            // insert can return null; then nothing is copied and nothing is logged.
            if (uri == null) {
                return;
            }

            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            try {
                outputStream = resolver.openOutputStream(uri);
                inputStream = new FileInputStream(masterPath);
                // FileUtils.copy exists only from Android 10, which this branch already requires.
                FileUtils.copy(inputStream, outputStream);
            } catch (Exception e) {
                Log.e(TAG, "updatePhotoAlbum: copy error " + e.getMessage());
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip
                // closing the other.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception exception) {
            Log.e(TAG, "updatePhotoAlbum: error " + exception.getMessage());
        }
    }
}
