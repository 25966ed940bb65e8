/*
 * Wraps one camera stream. The constructor builds a player window bound to a TextureView that is
 * added, almost transparent, to the content view. Callers then drive live play, speaker audio,
 * talk and recording, and each call answers by callback serial number. Player results set or clear
 * the shared playStatus flag and raise CAMERA_PlayStatus. While that flag is true, each texture
 * update after a real image has been detected is sent as a JPEG frame event. Recording writes a
 * cache file, copies it into the MediaStore video collection and then deletes it.
 */
package com.zenvanor.modules.dolynk;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.utils.ImageDetectionUtils;
import com.open.opensdk.OpenSDK_EventListener;
import com.open.opensdk.OpenSDK_PlayWindow;
import com.open.opensdk.OpenSDK_Talk;
import com.open.opensdk.OpenSDK_TalkerListener;
import com.open.opensdk.params.RealTimeParams;
import com.open.opensdk.params.TalkParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Plays a camera stream into a nearly invisible TextureView and forwards play status, talk status
 * and JPEG frames to Lua through ZenvaNor events keyed by cameraId.
 */
public class DoLynkCamera {
    /**
     * These are event names passed to ZenvaNor.OnEvent together with cameraId. The play and talk
     * status payload is a single boolean; the texture update payload is a format tag, the JPEG
     * bytes and false.
     */
    public static final String CAMERA_PlayStatus = "CAMERA_PlayStatus";
    public static final String CAMERA_TalkStatus = "CAMERA_TalkStatus";
    public static final String DOLYNK_CAMERA_ON_TEXTURE_UPDATE = "DOLYNK_CAMERA_ON_TEXTURE_UPDATE";
    private static final String TAG = DoLynkCamera.class.getSimpleName();
    private String cameraId;
    private OpenSDK_PlayWindow mPlayWin; // OpenSDK 播放器
    private TextureView textureView;
    /**
     * The requested view size in pixels sets the TextureView layout params, so it is also the size
     * of the bitmaps sent as frames.
     */
    private int width, height;
    protected ViewGroup _contentView; // TextureView的父ViewGroup
    protected Cocos2dxActivity _cocos2dxActivity;
    private OpenSDK_Talk mTalk;
    /**
     * Each recordVideo start sets this; the stop branch treats an empty value as nothing to save.
     */
    private String path = "";
    /**
     * True from onPlayBegan until a stop or an unfiltered player result. While it is false,
     * onSurfaceTextureUpdated sends no frames.
     */
    private boolean playStatus;
    /**
     * Latched by the first frame that ImageDetectionUtils accepts and never reset, so later frames
     * are sent without further checks for the life of this instance.
     */
    private boolean isLastRealImage = false;

    /**
     * Only stores the arguments and looks up the views. The player, TextureView and talker are
     * created in the runnable posted to the content view, so mPlayWin and mTalk stay null until it
     * has run, and control calls need that to have happened first.
     */
    public DoLynkCamera(String cameraId, int width, int height) {
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        _contentView = mslict.getMslIctInstance().getContentView();
        _cocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        _contentView.post(() -> {
            mPlayWin = new OpenSDK_PlayWindow();
            textureView = new TextureView(_cocos2dxActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            textureView.setLayoutParams(params);
            // A tiny alpha keeps the view in the layout while making it practically invisible.
            textureView.setAlpha(1e-9f);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // Each time a surface becomes available, the same player is initialised on a
                    // new Surface with a freshly generated id and gets a new listener.
                    Surface surface = new Surface(surfaceTexture);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mPlayWin.initPlayWindowWithSurface(surface, View.generateViewId());
                            mPlayWin.setWindowListener(new OpenSDK_EventListener() {
                                @Override
                                public void onPlayBegan(int mode) {
                                    super.onPlayBegan(mode);
                                    // 视频播放开始
                                    playStatus = true;
                                    ZenvaNor.OnEvent(cameraId, CAMERA_PlayStatus, new Object[]{playStatus});
                                }

                                @Override
                                public void onPlayerResult(int result, String msg, int detail) {
                                    super.onPlayerResult(result, msg, detail);
                                    // 视频播放失败
                                    if (detail == 99) {
                                        if (!Objects.equals(msg, "-1000")) {
                                            String errorMessage = "Play Failed, Code:" + msg;
                                        }
                                        // TODO：根据错误信息进行处理
                                    } else if (detail == 5) {
                                        // 收到了设备状态
                                        if (Objects.equals(msg, "1000") || Objects.equals(msg, "2000") || Objects.equals(msg, "3000") || Objects.equals(msg, "4000") || Objects.equals(msg, "39892")) {
                                            // 这些设备状态码不处理
                                            return;
                                        }
                                    }
                                    // Any result not filtered above runs the full stop path: audio
                                    // and talk are stopped and CAMERA_PlayStatus false is emitted.
                                    // The ignored device statuses keep playStatus, so frames go on.
                                    playStatus = false;
                                    // Passing cbSn -1 suppresses the caller reply, and the empty
                                    // map is not read on the stop branch.
                                    videoControl(-1, false, new HashMap<>());
                                }
                            });
                        }
                    });
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    // Runs for every new frame; a null bitmap or a false playStatus drops the
                    // frame.
                    Bitmap bitmap = textureView.getBitmap();
                    if (!playStatus || bitmap == null) {
                        return;
                    }
                    // Detection runs on each frame only until the first accepted image. A rejected
                    // frame is not sent, and the next frame is checked again.
                    if (!isLastRealImage) {
                        isLastRealImage = ImageDetectionUtils.isRealImage(bitmap);
                    }
                    if (isLastRealImage) {
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // The catch is needed because close() declares IOException, although
                            // closing a ByteArrayOutputStream does nothing.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
                            ZenvaNor.OnEvent(cameraId, DOLYNK_CAMERA_ON_TEXTURE_UPDATE, new Object[]{"jpeg", byteArrayOutputStream.toByteArray(), false});
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            // The surface, and so the player window setup in onSurfaceTextureAvailable, only comes
            // into being once this view is attached.
            _contentView.addView(textureView);
            mTalk = new OpenSDK_Talk();
        });
    }

    /**
     * Play reads playInfo, deviceId, channel, nightMode and audio from params; missing or
     * malformed numbers become 0 through getIntValue. Channel becomes the channel id and nightMode
     * the stream type, and playRealTime is posted to the main looper. Stop turns off audio and
     * talk, posts stopPlay, clears playStatus and emits CAMERA_PlayStatus false.
     */
    public void videoControl(int cbSn, boolean isPlay, Map<String, Object> params) {
        if (isPlay) {
            // 开始视频播放
            String playInfo = (String) params.get("playInfo");
            String deviceId = (String) params.get("deviceId");
            int channelId = getIntValue(params, "channel", 0);
            int nightMode = getIntValue(params, "nightMode", 0);
            int audioControl = getIntValue(params, "audio", 0);
            Log.i(TAG, "Start video playback: " + cameraId + ", defiMode=" + channelId + ", nightMode=" + nightMode + ", audio=" + audioControl);
            RealTimeParams playParam = new RealTimeParams();
            playParam.setPlayInfo(playInfo);
            playParam.setChannelId(channelId);
            playParam.setStreamType(nightMode);
            playParam.setDeviceId(deviceId);
            playParam.setDisableSharedLink(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mPlayWin.playRealTime(playParam);
                }
            });
            // Only the value 1 turns speaker audio on; 0, the default, or any other value leaves
            // audio as it is.
            if (audioControl == 1) {
                // Posted after playRealTime, so on the main queue playAudio runs after playback is
                // requested.
                audioControl(-1, true);
            }
        } else {
            // 关闭视频播放
            Log.i(TAG, "Stop video playback: " + cameraId);
            audioControl(-1, false);
            microphoneControl(-1, false, new HashMap<>());// 同时关闭语音通话
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The guard makes stopping a stream that is not playing a no-op for the
                    // player.
                    if (mPlayWin.isStreamPlayed()) {
                        mPlayWin.stopPlay();
                    }
                }
            });
            // Cleared on the calling thread at once, so frame export stops even before the posted
            // stopPlay runs.
            playStatus = false;
            ZenvaNor.OnEvent(cameraId, CAMERA_PlayStatus, new Object[]{false});
        }
        // Success only confirms the request was queued; playback results come later through
        // CAMERA_PlayStatus. Internal calls pass -1 and get no reply.
        if (cbSn != -1) {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
        }
    }

    /**
     * Only logs the parsed parameters, sets or clears playStatus and replies true; no player call
     * is made and no CAMERA_PlayStatus event is raised. Any exception, such as a
     * ClassCastException when playInfo is not a String, is returned through ReturnCallerError with
     * its message.
     */
    public void tfVideoControl(int cbSn, boolean isPlay, Map<String, Object> params) {
        try {
            if (isPlay) {
                // 开始视频播放
                String playInfo = (String) params.get("playInfo");
                int channelId = getIntValue(params, "channel", 0);
                int nightMode = getIntValue(params, "nightMode", 0);
                int audioControl = getIntValue(params, "audio", 0);

                Log.i(TAG, "Start video playback: " + cameraId + ", channel=" + channelId + ", nightMode=" + nightMode + ", audio=" + audioControl);

                // TODO: 添加TF卡视频播放逻辑
                playStatus = true;
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
            } else {
                // 关闭视频播放
                Log.i(TAG, "Stop video playback: " + cameraId);
                // TODO: 添加关闭播放逻辑
                playStatus = false;
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
            }
        } catch (Exception e) {
            Log.e(TAG, "Video control failed", e);
            ZenvaNor.ReturnCallerError(cbSn, new Object[]{false, e.getMessage()});
        }
    }

    /**
     * Posts playAudio or stopAudio to the main looper. When cbSn is not -1, the reply says whether
     * the player returned 0, and it is sent from the posted task, so it arrives after this method
     * has returned.
     */
    public void audioControl(int cbSn, boolean isPlaying) {
        // 开始视频音频扬声器播放
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean audioStatus;
                if (isPlaying) {
                    audioStatus = mPlayWin.playAudio() == 0;
                } else {
                    audioStatus = mPlayWin.stopAudio() == 0;
                }
                if (cbSn != -1) {
                    ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{audioStatus});
                }
            }
        });
    }

    /**
     * Logs the request and replies true; isPlaying changes no state.
     */
    public void tfAudioControl(int cbSn, boolean isPlaying) {
        try {
            // 开始视频音频扬声器播放
            Log.i(TAG, "tfAudioControl control: " + cameraId + ", play=" + isPlaying);

            // TODO: 添加TF卡音频控制逻辑

            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
        } catch (Exception e) {
            Log.e(TAG, "Audio control failed", e);
            ZenvaNor.ReturnCallerError(cbSn, new Object[]{false, e.getMessage()});
        }
    }

    /**
     * Start builds TalkParams from params, then posts a fresh listener registration followed by
     * playTalk. The caller gets success as soon as the request is queued, and the talk result
     * arrives later through the listener; only failure raises CAMERA_TalkStatus.
     */
    public void microphoneControl(int cbSn, boolean isPlaying, Map<String, Object> params) {
        if (isPlaying) {
            // 控制麦克风
            String playInfo = (String) params.get("playInfo");
            String deviceId = (String) params.get("deviceId");
            int channelId = getIntValue(params, "channel", 0);
            // This checks containsKey rather than null, so a key that is present but mapped to
            // null gives a null talkType instead of the talk default.
            String talkType = params.containsKey("talkType") ? (String) params.get("talkType") : "talk";

            Log.i(TAG, "Start microphone: " + cameraId + ", channel=" + channelId + ", talkType=" + talkType);
            // 开始语音对讲
            TalkParams talkParam = new TalkParams();
            talkParam.setDeviceId(deviceId);
            talkParam.setPlayInfo(playInfo);
            // The channel id is always 0; channelId is only logged.
            talkParam.setChannelId(0);
            talkParam.setTalkType(talkType);
            talkParam.setDisableSharedLink(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mTalk.setListener(new OpenSDK_TalkerListener() {
                        @Override
                        public void onTalkResult(String result, int detail) {
                            super.onTalkResult(result, detail);
                            // 状态为2或1000时连接成功，开始录音和播放
                            if (result.equals("2") || result.equals("1000")) {
                                mTalk.startSampleAudio(); // 开启录音
                                mTalk.playSound(); // 播放对端语音
                            } else {
                                // 麦克风推流失败
                                stopMicrophone();
                                ZenvaNor.OnEvent(cameraId, CAMERA_TalkStatus, new Object[]{false});
                            }
                        }
                    });
                    // playTalk runs in the same task right after the new listener is set, so the
                    // first talk result goes to that listener.
                    mTalk.playTalk(talkParam);
                }
            });
        } else {
            // 关闭麦克风
            Log.i(TAG, "Stop microphone: " + cameraId);
            stopMicrophone();
        }
        if (cbSn != -1) {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
        }
    }

    /**
     * Posts stopTalk and the listener removal as one main-looper task. It is called on an explicit
     * stop, from the videoControl stop path, and from the talk listener on failure.
     */
    private void stopMicrophone() {
        // 关闭麦克风
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTalk.stopTalk();
                mTalk.setListener(null);
            }
        });
    }

    /**
     * Unlike the other controls, this calls mPlayWin directly on the calling thread. Start builds
     * a new path under the cache directory and replies with whether startRecord returned 0. Stop
     * replies true without saving when nothing is recording. Otherwise it stops the recording,
     * lets saveVideoToGallery send the reply, and deletes the cache file whatever the save
     * outcome.
     */
    public void recordVideo(int cbSn, boolean isRecording) {
        // 录制视频
        if (isRecording) {
            // 开始录制视频
            path = MediaPlayHelper.getCaptureAndVideoPath(mslict.getMslIctInstance().getCacheDir().getAbsolutePath(), MediaPlayHelper.DHFilesType.DHVideo, "");
            int ret;
            ret = mPlayWin.startRecord(path, 1, Integer.MAX_VALUE, 0);
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{ret == 0});
        } else {
            // 关闭录制视频
            if (!mPlayWin.isRecording()) {
                // 未开启录制
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
                return;
            }
            // 停止录制
            mPlayWin.stopRecord();
            if (!path.isEmpty()) {
                File file = new File(path);
                saveVideoToGallery(cbSn, mslict.getContext(), file);
                file.delete();
            } else {
                String errorMessage = "Save Record Failed";
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, errorMessage});
            }
        }
    }

    /**
     * Integers pass as they are, Doubles are truncated toward zero and Strings are parsed. Any
     * other type, null or an absent key gives defaultValue. For example, 2.9 gives 2, -1.5 gives
     * -1, "3" gives 3 and "x" gives the default; a Long also gives the default.
     */
    private int getIntValue(Map<String, Object> params, String key, int defaultValue) {
        Object value = params.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Double) {
            return ((Double) value).intValue();
        } else if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Inserts a MediaStore video row named after the file with MIME type video/mp4, then streams
     * the file into it. Every outcome replies through ReturnCallerSuccess, with false and a
     * message on failure. An exception after the insert deletes the new row, and both streams are
     * closed in finally, output first.
     */
    private void saveVideoToGallery(int cbSn, Context context, File file) {
        if (file == null || !file.exists()) {
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "Save Record Failed: 文件不存在"});
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());  // 文件名称
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");        // MIME类型
        // On API 29 and later the row goes under Movies in primary external storage. Below that,
        // RELATIVE_PATH is not set and the legacy external content URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 将视频保存到 Movies 目录
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        }
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用主存储外部链接
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            // Android 9- 使用传统的外部存储根链接
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Uri destinationUri = null;
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            destinationUri = context.getContentResolver().insert(collection, values);
            // A null from insert means no row was created, so the method replies false and
            // attempts nothing more.
            if (destinationUri == null) {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "Save Record Failed: 无法插入到媒体库"});
                return;
            }
            outputStream = context.getContentResolver().openOutputStream(destinationUri);
            if (outputStream == null) {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "Save Record Failed: 无法写入视频数据"});
                return;
            }

            // 读取源文件并写入目标流
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 only at end of file, and only bytesRead bytes of each 4096-byte
            // chunk are written, so a short final chunk is copied exactly.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();

            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
        } catch (Exception e) {
            // 如果插入过，需要从 MediaStore 中移除
            if (destinationUri != null) {
                try {
                    context.getContentResolver().delete(destinationUri, null, null);
                } catch (Exception ignored) {
                    Log.e(TAG, "删除无效的 MediaStore 记录失败", ignored);
                }
            }
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "Save Record Failed: " + e.getMessage()});
        } finally {
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭流失败", e);
            }
        }
    }
}
