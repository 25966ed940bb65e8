/*
 * Wraps playback for one camera. The constructor builds a device session and, on the UI thread,
 * adds a player view and a hidden timeline view to the decor frame from mslict. Callers then start
 * or pause video through the player controller, open the microphone for talk-back, send pan-tilt
 * commands on a worker thread, and save settings whose asynchronous results go to an
 * OnResultListener. Showing the timeline loads recorded sections from the camera's SD card (last
 * three days) or from the cloud (last day), and when scrolling settles on a recorded span,
 * playback seeks there. Player state changes are sent out as events whose object name is built
 * from playerId.
 */
package com.calvoria.CloseliCamera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.clplayer.videoview.CommonVideoView;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.LBMCloseliCamera;
import com.v2.cldevicedata.CLRegionCallback;
import com.v2.cldevicedata.CLXTimeSection;
import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clsdk.AsyncTask;
import com.v2.clsdk.CLXDeviceSession;
import com.v2.clsdk.fullrelay.AudioTalker;
import com.v2.clsdk.model.CameraInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v2.clsdk.player.CLXPlayerController;
import com.v2.clsdk.player.CLXPlayerControllerInterface;
import com.v2.clsdk.player.CLXPlayerDelegate;
import com.v2.clsdk.player.CLXPlayerInterface;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.CLXPlayerViewCallback;
import com.v2.settings.bean.HDVideo;
import com.v2.settings.bean.NightVision;
import com.v2.settings.bean.Profile;
import com.v3.clsdk.CLXPTZType;
import com.v3.clsdk.protocol.CLStreamSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the player's state delegate, so play state and messages arrive in the callbacks below,
 * and as the timeline's scroll listener, so a finished scroll can seek playback.
 */
public class LCLCameraPlayer implements CLXPlayerDelegate, LCLTimelineView.OnScrollListener {

    private final static String TAG = "LCLCameraPlayer";

    /**
     * Either "sd" or "cloud"; isPlaySDCard, the player view callback and the seek path all read
     * it, so changing it switches both the timeline source and the playback mode.
     */
    private String timelineDataSource = "sd";
    /**
     * Set only by setMobileMicrophoneOpen, and forced to false whenever that method finds no
     * controller or the player not playing.
     */
    private boolean mobileMicrophoneOpen = false;

    private CLXPlayerView playerView;
    private CLXPlayerController playerController;
    /**
     * Taken from the player view on the first start; while it is non-null, startPlayVideo skips
     * preparePlayer, and the talker's audio buffer is attached to it.
     */
    private CLStreamSession streamSession;
    private LCLTimelineView timelineView;
    private AudioTalker audioTalker;
    /**
     * The section picked by a timeline scroll; together with non-null timelineData it makes
     * startPlayVideo prepare recorded playback instead of the default preparation.
     */
    private TimelineSectionInfo playingTimelineClip = null;
    /**
     * Sections shown on the timeline; null when the chosen source is unavailable or after release,
     * and searched by getSectionByDate.
     */
    private List<TimelineSectionInfo> timelineData;
    private List<TimelineEventInfo> eventInfos;
    private CameraInfo cameraInfo;
    private CLXDeviceSession deviceSession;
    /**
     * sectionServer is taken from the first cloud section list and then kept; cloud seeks and
     * recorded prepares pass it to the controller.
     */
    private String playerId, sectionServer, nightVision;

    /**
     * Event names handed to ZenvaNor.OnEvent by the two player callbacks below.
     */
    private static String EvtKey_PlayStateChanged = "playStateChanged";
    private static String EvtKey_PlayMessage  = "playMessage";
    /**
     * Last reported "start" or "stop"; null until the first callback, so the first state change is
     * always sent.
     */
    private String playState;

    /**
     * View creation is posted to the UI thread; if mslict has no decor frame at that moment the
     * views stay null, and every playback method that checks them then returns false.
     */
    public LCLCameraPlayer(CameraInfo cameraInfo, String playerId) {
        this.cameraInfo = cameraInfo;
        this.playerId = playerId;
        this.deviceSession = new CLXDeviceSession(cameraInfo);

        mslict.getMslIctInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViewsIfNeeded();
            }
        });
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CLXDeviceSession getDeviceSession() {
        return deviceSession;
    }

    public String getNightVision() {
        return this.nightVision;
    }

    /**
     * Returns false only for a null profile; a profile whose night vision value is null still
     * returns true and leaves the previous value in place.
     */
    public boolean syncDeviceProfile(Profile profile) {
        if (profile == null) {
            return false;
        }

        /* save night vision */
        String nightVision = profile.getGeneral().getNightVision().getValue();
        if (nightVision != null) this.nightVision = nightVision;
        return true;
    }

    /**
     * Creates each view only when its field is null, so repeated calls add nothing twice; returns
     * false without a decor frame. Within this class it runs only from the constructor, so after
     * releasePlayer the views are not rebuilt.
     */
    private boolean setupViewsIfNeeded() {
        FrameLayout frameLayout = mslict.getMslIctInstance().getDecorView();
        if (frameLayout == null) {
            return false;
        }

        if (playerView == null) {
            playerView = new CLXPlayerView(mslict.getMslIctInstance());
            playerView.setTag(cameraInfo.getUuid());
            playerView.init(cameraInfo.isFishEyeCamera(), true, cameraInfo, false);
            // Reports SD playback from the current timeline source, always allows retry, and
            // supplies no recording handle and an empty next-time list.
            playerView.setPlayerViewCallback(new CLXPlayerViewCallback() {
                @Override
                public boolean isPlaySdCard() {
                    return LCLCameraPlayer.this.isPlaySDCard();
                }

                @Override
                public boolean enableRetry() {
                    return true;
                }

                @Override
                public long getRecordingHandler() {
                    return 0;
                }

                @Override
                public long[] getNextTimeList() {
                    return new long[0];
                }
            });
            playerController = playerView.getPlayerController();
            // Registering this object routes play state and messages to onPlayStateChanged and
            // onPlayMessage.
            playerController.setPlayerStateDelegate(this);
            CommonVideoView commonVideoView = (CommonVideoView)playerView.getmSurfaceView();
            // The surface ignores touch and is drawn above the window and above other media
            // surfaces in the same frame.
            commonVideoView.setTouchEnabled(false);
            commonVideoView.setZOrderOnTop(true);
            commonVideoView.setZOrderMediaOverlay(true);

            frameLayout.addView(playerView);
        }

        if (timelineView == null) {
            timelineView = new LCLTimelineView(mslict.getMslIctInstance());
            timelineView.setTag(cameraInfo.getUuid());
            // Starts hidden until showTimelineView; the Z of 999 raises it above sibling views in
            // the frame, including the player view.
            timelineView.setVisibility(View.INVISIBLE);
            frameLayout.addView(timelineView);
            timelineView.setZ(999);
        }

        return true;
    }

    /**
     * Tears down in a fixed order: the audio buffer is detached from the stream before the talker
     * is stopped and uninitialized, then the timeline is removed, the controller is paused, its
     * mux handle cleared and released, and finally the player view is removed.
     */
    public synchronized void releasePlayer() {
        FrameLayout frameLayout = mslict.getMslIctInstance().getDecorView();

        // Detach the talker's audio from the stream before stopping it.
        if (streamSession != null) {
            streamSession.removeAudioBuf();
        }

        if (audioTalker != null) {
            audioTalker.stop();
        }

        if (audioTalker != null) {
            audioTalker.uninit();
            audioTalker = null;
        }

        if (timelineView != null) {
            timelineView.setVisibility(View.INVISIBLE);
            frameLayout.removeView(timelineView);
            timelineView = null;
        }

        // Clearing the sections means later scroll lookups in getSectionByDate find nothing.
        timelineData = null;
        if (playerController != null) {
            playerController.pause();
            playerController.setMP4MuxHandle(0);
            playerController.releasePlayer();
            playerController = null;
        }

        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
            frameLayout.removeView(playerView);
            playerView = null;
        }
    }

    /**
     * Prepares only once per stream session. With a clip picked from a loaded timeline it prepares
     * from that clip's start using sectionServer; otherwise it calls the plain preparePlayer.
     * Returns false when the views were never set up or were released.
     */
    public synchronized boolean startPlayVideo() {
        if (playerView == null || playerController == null) {
            return false;
        }

        if (streamSession == null) {
            if (playingTimelineClip != null && timelineData != null) {
                // For example a clip starting at 1,000,000 gives [1, 1,000,000, 1,000,000], or [1,
                // 1,000,000, 1,600,000] on a GB or NVR device.
                long[] arrayTimes = getPlayerTimelineArray(playingTimelineClip.getStartTime());
                playerController.preparePlayer(sectionServer, arrayTimes,
                        CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_NORMAL, null);
            } else {
                playerController.preparePlayer();
            }
            streamSession = playerView.getStreamSession();
        }

        playerController.start();
        return true;
    }

    /**
     * Pauses instead of releasing, so the stream session stays and the next startPlayVideo resumes
     * without preparing again.
     */
    public synchronized boolean stopPlayVideo() {
        if (playerView == null || playerController == null) {
            return false;
        }
        playerController.pause();
        return true;
    }

    /**
     * Uses the same 3-to-9 range as onPlayStateChanged, so it agrees with the last reported
     * "start" or "stop".
     */
    public boolean isPlaying() {
        // Play states 3 to 9 count as playing.
        int playState = playerController.getPlayStatus();
        if (playState == 3
                || playState == 4
                || playState == 5
                || playState == 6
                || playState == 7
                || playState == 8
                || playState == 9) {
            return true;
        }
        return false;
    }

    /**
     * Returns JPEG bytes at the given compression quality, or null when there is no controller or
     * no captured frame; a failure to close the stream is only printed and the bytes are still
     * returned.
     */
    public byte[] getPlayerSnapshot(int quality) {
        if (playerController == null) {
            return null;
        }

        Bitmap bitmap = playerController.captureFrame();
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] _byte = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return _byte;
    }

    /**
     * Returns false for empty input, missing camera info or a missing session, and for any unknown
     * direction.
     */
    public boolean setPlayerPtzDirection(String direction) {
        if (TextUtils.isEmpty(direction) || cameraInfo == null || deviceSession == null) {
            return false;
        }

        int ptzCmd = 0;
        // Matching is case-insensitive, and diagonals keep only their horizontal part: "Right_Up"
        // becomes "right_up" and maps to 2. "reset" and "stop" leave the command at 0.
        direction = direction.toLowerCase();
        if (direction.equals("right") || direction.equals("right_up") || direction.equals("right_down")) {
            ptzCmd = 2;
        } else if (direction.equals("left") || direction.equals("left_up") || direction.equals("left_down")) {
            ptzCmd = 1;
        } else if (direction.equals("up")) {
            ptzCmd = 3;
        } else if (direction.equals("down")) {
            ptzCmd = 4;
        } else if (!direction.equals("reset") && !direction.equals("stop")) {
            return false;
        }

        final int ptzDir = ptzCmd;
        // The commands go out on a new thread and the method returns true at once, so the result
        // reflects only the direction check. Each run sends stop-continuous twice, then a
        // continuous move only when the command is non-zero, so "stop" and "reset" just halt
        // motion.
        Thread setThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deviceSession.getCmdSession().setPtzPosition(cameraInfo.getSrcId(),
                        CLXPTZType.CLXPTZTypeStopContinuos, 0, null);
                deviceSession.getCmdSession().setPtzPosition(cameraInfo.getSrcId(),
                        CLXPTZType.CLXPTZTypeStopContinuos, 0, null);
                if (ptzDir != 0) {
                    deviceSession.getCmdSession().setPtzPosition(cameraInfo.getSrcId(),
                        CLXPTZType.CLXPTZTypeDoContinuos, ptzDir, null);
                }
            }
        });
        setThread.start();
        return true;
    }

    /**
     * Scales the caller's value down by 100 for the controller, so 50 becomes 0.5;
     * getMobileSpeakerVolume scales it back, turning 0.5 into 50.
     */
    public void setMobileSpeakerVolume(float value) {
        if (playerController != null) {
           playerController.setVolume(value / 100.0f);
        }
    }

    public float getMobileSpeakerVolume() {
        if (playerController == null) {
            return 0;
        }
        return playerController.getVolume() * 100;
    }


    /**
     * The microphone can only open while isPlaying is true; otherwise the flag is forced to false
     * and the talker is left as it is.
     */
    public void setMobileMicrophoneOpen(boolean on) {
        if (playerController == null || !isPlaying()) {
            mobileMicrophoneOpen = false;
            return;
        }

        if (on) {
            // Stays 0 for cameras without full duplex talk.
            long nativeAudioOutput = 0;

            /* Full duplex cameras hand the player's audio output to the talker. */
            if (cameraInfo != null && cameraInfo.isSupportFullDuplexTalk()) {
                nativeAudioOutput = playerController.getAudioOutputPointer();
            }

            // The talker is created and initialized once and then reused across later opens,
            // keeping the audio format and output pointer from its first init.
            if (audioTalker == null) {
                audioTalker = new AudioTalker();
                audioTalker.init(cameraInfo.getAudioFormat(), nativeAudioOutput);
            }
            audioTalker.start(nativeAudioOutput);

            // The buffer is attached only when a stream session exists, that is, after
            // startPlayVideo has prepared one; the flag becomes true either way.
            if (streamSession != null) {
                streamSession.addAudioBuf(audioTalker.getAudioTalkerHandle());
            }
            mobileMicrophoneOpen = true;
        } else {
            // Detaches the audio before stopping the talker, the same order releasePlayer uses;
            // the talker object is kept for the next open.
            if (streamSession != null) {
                streamSession.removeAudioBuf();
            }

            if (audioTalker != null) {
                audioTalker.stop();
            }
            mobileMicrophoneOpen = false;
        }
    }

    public boolean getMobileMicrophoneOpen() {
        return mobileMicrophoneOpen;
    }


    public void setVideoResolution(String resolution, final OnResultListener listener) {
        // Only the exact string "hd" turns HD on; any other value, including null, saves "Off".
        final boolean hdVideo = TextUtils.equals(resolution, "hd");

        HDVideo request = new HDVideo();
        request.setValue(hdVideo ? "On" : "Off");
        // The save result arrives in the callback; a null result, a non-zero fail flag or any
        // exception reports failure to the listener.
        Closeli.getInstance().saveSettingByPath(cameraInfo.getSrcId(), cameraInfo.getSrcId(), -1,
            "profile/general/HDVideo", request, new CLCallback<EsdRequestResult>() {
            @Override
            public void onResponse(EsdRequestResult esdRequestResult) {
                try {
                    if (esdRequestResult == null || esdRequestResult.getFailflag() != 0) {
                        Log.d(TAG, "setVideoResolution failed");
                        listenerReturnFailed(listener);
                        return;
                    }

                    Log.d(TAG, "setVideoResolution success");
                    listenerReturnSuccess(listener);
                    // The cached HD value changes only after the listener is told of success, so a
                    // listener that calls getPlayerVideoResolution right away still sees the old
                    // value.
                    cameraInfo.setHDVideo(hdVideo ? "On" : "Off");
                } catch (Exception e) {
                    e.printStackTrace();
                    listenerReturnFailed(listener);
                }
            }
        });
    }

    /**
     * Maps the cached value "On" to "hd" and anything else, including null, to "sd".
     */
    public String getPlayerVideoResolution() {
        String valueString = cameraInfo.getHDVideo();
        if (TextUtils.equals(valueString, "On")) {
            return "hd";
        }
        return "sd";
    }

    /**
     * Saves the value as given; the cached nightVision returned by getNightVision changes only
     * after a successful result, after the listener has been told.
     */
    public void setNightVision(final String value, final OnResultListener listener) {
        NightVision nightversion = new NightVision();
        nightversion.setValue(value);
        Closeli.getInstance().saveSettingByPath(cameraInfo.getSrcId(), cameraInfo.getSrcId(), -1,
            "profile/general/nightVision", nightversion, new CLCallback<EsdRequestResult>() {
            @Override
            public void onResponse(EsdRequestResult esdRequestResult) {
                try {
                    if (esdRequestResult == null || esdRequestResult.getFailflag() != 0) {
                        listenerReturnFailed(listener);
                        return;
                    }

                    listenerReturnSuccess(listener);
                    nightVision = value;
                } catch (Exception e) {
                    listenerReturnFailed(listener);
                }
            }
        });
    }

    public synchronized void setPlayerViewVisible(boolean visible) {
        if (playerView != null) {
            playerView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Accepts "sd", "cloud" or null, where null reuses the previous source; any other string
     * returns without changing anything. Nothing happens before the timeline view exists.
     */
    public synchronized void showTimelineView(String region) {
        if (region != null
                && !TextUtils.equals(region, "sd")
                && !TextUtils.equals(region, "cloud")) {
            return;
        }

        if (timelineView == null) {
            return;
        }

        if (region == null){
            region = timelineDataSource;
        }

        timelineDataSource = (region != null) ? region : "sd";
        timelineView.setVisibility(View.VISIBLE);

        // SD mode shows 30 days and marks the camera info for SD record playback; cloud mode shows
        // as many days as the camera's service allows.
        if (isPlaySDCard()) {
            timelineView.setDays(30);
            cameraInfo.setSupportSdcard(true);
            cameraInfo.setPlayRecordMode(2);
            cameraInfo.setRegion("AP SDCard");
        } else {
            timelineView.setDays(cameraInfo.getServiceDays());
        }
        timelineView.setTimeZone(cameraInfo.getTimeZone(mslict.getContext()));
        timelineView.setOnScrollListener(this);

        // Loading runs asynchronously, so the view is shown before its sections arrive.
        startGetTimeline();
    }

    /**
     * Hides the timeline and seeks to start time 0 with no clip, which also clears
     * playingTimelineClip; it always returns true.
     */
    public synchronized boolean hideTimelineView() {
        if (timelineView != null) {
            timelineView.setVisibility(View.INVISIBLE);
        }
        playTimeLineWithStartTime(0, null);
        return true;
    }


    /**
     * Does nothing until all three views and the controller exist. SD playback seeks with the time
     * array alone, while cloud playback also passes sectionServer; the timeline cursor then moves
     * to the same time.
     */
    private void playTimeLineWithStartTime(long startTime, TimelineSectionInfo playingSection) {
        if (playerView == null || playerController == null || timelineView == null) {
            return;
        }

        playingTimelineClip = playingSection;
        long[] arrayTimes = getPlayerTimelineArray(startTime);
        if (isPlaySDCard()) {
            playerController.seek(0, arrayTimes);
        } else {
            playerController.seek(0, arrayTimes, sectionServer,
                        CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_NORMAL, null);
        }
        timelineView.setPlayerCurrentTime(startTime);
        timelineView.scrollToPlayerTime();
    }

    /**
     * Builds a three-slot array of 1, the start time and an end time; GB and NVR devices get an
     * end 600,000 ms (ten minutes) after the start, other devices an end equal to the start.
     */
    private long[] getPlayerTimelineArray(long startTime) {
        long[] arrayTimes = new long[3];
        arrayTimes[0] = 1;
        arrayTimes[1] = startTime;
        if (cameraInfo.isGBDevice() || cameraInfo.isNVRDevice()) {
            arrayTimes[2] = startTime + 10 * 1000 * 60;
        } else {
            arrayTimes[2] = startTime;
        }
        return arrayTimes;
    }

    /**
     * Linear scan that returns the first section whose open interval contains the time, so edges
     * do not match: for a section from 100 to 200, time 100 gives null and 150 gives the section.
     */
    private TimelineSectionInfo getSectionByDate(long time) {
        if (timelineData == null) {
            return null;
        }

        for (int i = 0; i < timelineData.size(); i++) {
            TimelineSectionInfo sectionInfo = timelineData.get(i);
            long startTime = sectionInfo.getStartTime();
            long endtime = sectionInfo.getEndTime();
            if (time > startTime && time < endtime) {
                return sectionInfo;
            }
        }
        return null;
    }

    /**
     * Same open-interval scan over the cloud events, which are loaded only by
     * getTimelineWithCloud.
     */
    private TimelineEventInfo getEventByDate(long time) {
        if (eventInfos == null) {
            return null;
        }

        for (int i = 0; i < eventInfos.size(); i++) {
            TimelineEventInfo eventInfo = eventInfos.get(i);
            long startTime = eventInfo.getStartTime();
            long endtime = eventInfo.getEndTime();
            if (time > startTime && time < endtime) {
                return eventInfo;
            }
        }

        return null;
    }

    /**
     * Keeps the existing list instance and clears it, creating one only when it is null.
     */
    private void resetTimelineData() {

        if (timelineData == null) {
            timelineData = new ArrayList<TimelineSectionInfo>();
        }
        timelineData.clear();
    }

    /**
     * Clears the sections before the query, so a scroll during loading finds nothing to play;
     * always returns true once the task is started.
     */
    private boolean getTimelineWithSDCard() {
        resetTimelineData();
        new getSDCardAsyncTask().execute();
        return true;
    }

    /**
     * SD needs SD support on the camera, and cloud needs a service status of 1; otherwise the
     * sections are dropped and false is returned.
     */
    private boolean startGetTimeline() {
        if (TextUtils.equals(timelineDataSource, "sd")) {
            if (cameraInfo.isSupportSdcard()) {
                return getTimelineWithSDCard();
            }
            timelineData = null;
            return false;
        }

        if (cameraInfo.getServiceStatus() == 1) {
            return getTimelineWithCloud();
        }

        timelineData = null;
        return false;
    }

    /**
     * Sends two requests over the same window, one for events and one for sections, and returns
     * true once both are issued, not when data arrives. Results that are null or carry a non-zero
     * code are ignored.
     */
    private boolean getTimelineWithCloud() {
        IDeviceData deviceData = LBMCloseliCamera.getDeviceData();
        if (deviceData == null) {
            return false;
        }

        // The window is the last 24 hours, 86,400,000 ms before now.
        long startTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        long endTime = System.currentTimeMillis();

        CLXTimeSection timeSection = new CLXTimeSection(startTime, endTime);

        deviceData.getTimelineEventList(2, false, cameraInfo.getSrcId(),
            cameraInfo.getShareId(), timeSection, 100, -1, false,
            null, "", "", "", "", new CLRegionCallback<GetTimelineDataListResult>(){
                @Override
                public void onDataChanged(GetTimelineDataListResult result) {
                    if (result == null || result.getCode() != 0) {
                        return;
                    }

                    // Each callback replaces the whole event list rather than adding to it.
                    eventInfos = new ArrayList<TimelineEventInfo>();
                    List<EventInfo> events = result.getEvents();
                    for (EventInfo eventInfo : events) {
                        TimelineEventInfo entry = new TimelineEventInfo(eventInfo, eventInfo.getDownloadServer());
                        eventInfos.add(entry);
                    }

                    // View updates are posted to the main looper because the callback thread is
                    // not known here.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (timelineView != null) {
                                timelineView.addEventList(eventInfos);
                                timelineView.postInvalidate();
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }

                @Override
                public void onDataComplete(long end, long status) {}

                @Override
                public boolean isContinue() {
                    return true;
                }

                @Override
                public void onDataError(int code) {}
            });

        deviceData.getTimelineSectionList(2, cameraInfo.getSrcId(), cameraInfo.getShareId(), timeSection,
            -1, 100, "", "", new CLRegionCallback<GetTimelineDataListResult>(){
                @Override
                public void onDataChanged(GetTimelineDataListResult result) {
                    if (result == null || result.getCode() != 0) {
                        return;
                    }

                    // The list is built in the callback, but timelineData is assigned only on the
                    // main thread and only while the timeline view still exists.
                    final List<TimelineSectionInfo> sectionlist = new ArrayList<TimelineSectionInfo>();
                    List<SectionInfo> sections = result.getSections();
                    for (SectionInfo sectionInfo : sections) {
                        TimelineSectionInfo entry = new TimelineSectionInfo(sectionInfo, sectionInfo.getRegion());
                        sectionlist.add(entry);
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (timelineView != null) {
                                timelineData = sectionlist;
                                timelineView.addSectionList(timelineData);
                                timelineView.postInvalidate();
                            }
                        }
                    };

                    mainHandler.post(myRunnable);

                    // Only the first non-empty section list sets the server; later lists leave it
                    // unchanged.
                    if (TextUtils.isEmpty(sectionServer) && sectionlist.size() > 0) {
                        sectionServer = sectionlist.get(0).getServer();
                    }
                }

                @Override
                public void onDataComplete(long end, long status) {}

                @Override
                public boolean isContinue() {
                    return true;
                }

                @Override
                public void onDataError(int code) {
                }
            });
        return true;
    }

    //Just set playerView rotate to certain angle.
    public synchronized void animateRotation(String easing, Double angle) {
        // Maps easing to a source degree, "left" to 270, "right" to 90 and anything else to 0, and
        // always switches the view to fill mode.
        if (playerView == null) {
            return;
        }

        int nSourceDegree = 0;
        if(TextUtils.equals(easing, "left")) {
            nSourceDegree = 270;
        } else if(TextUtils.equals(easing, "right")) {
            nSourceDegree = 90;
        }

        playerView.setVideoMode(CommonVideoView.DISPLAY_SCALE_MODE_FILL);
        playerView.setVideoDegree(nSourceDegree);
    }

    public CLXPlayerView getPlayerView() {
        return playerView;
    }

    public LCLTimelineView getTimelineView() { return timelineView; }

    /**
     * Counts as having service when the DVR status is positive.
     */
    private boolean isCameraHaveService() {
        int dvrStatus = cameraInfo.getDvrStatus();
        return (dvrStatus > 0);
    }

    /**
     * Sends an event only when the derived state differs from the last one sent: states 3 then 5
     * give a single "start" event, and a following 10 gives "stop". Adding 0.0 stores the numbers
     * as Double values in the single map passed as the only parameter.
     */
    @Override
    public void onPlayStateChanged(int iPlayStates, int iErrorCode) {
        /* Play states 3 to 9 are reported as "start", all others as "stop". */
        String state = "stop";
        if (iPlayStates == 3
                || iPlayStates == 4
                || iPlayStates == 5
                || iPlayStates == 6
                || iPlayStates == 7
                || iPlayStates == 8
                || iPlayStates == 9) {
            state = "start";
        }

        if (playState == null || !state.equals(playState)) {
            String eventName = EvtKey_PlayStateChanged;
            Object[] parms = new Object[1];
            HashMap<String, Object> parm1 = new HashMap<String, Object>();
            parms[0] = parm1;
            parm1.put("state", state);
            parm1.put("playState", iPlayStates + 0.0);
            parm1.put("code", iErrorCode + 0.0);
            ZenvaNor.OnEvent(getEventObj(), eventName, parms);
            playState = state;
        }

    }

    /**
     * Every message is forwarded without filtering, with the type under "code" and the code under
     * "extra", both as Double.
     */
    @Override
    public void onPlayMessage(int iType, int iCode) {

        String eventName = EvtKey_PlayMessage;
        Object[] parms = new Object[1];
        HashMap<String, Object> parm1 = new HashMap<String, Object>();
        parms[0] = parm1;
        parm1.put("code", iType + 0.0);
        parm1.put("extra", iCode + 0.0);
        ZenvaNor.OnEvent(getEventObj(), eventName, parms);
    }

    @Override
    public void onPlayerVideoSize(CLXPlayerInterface playerView, int iWidth, int iHeight) {

    }

    @Override
    public void onPlayerDataCollection(CMMFMediaPlayer mediaPlayer, String key, String value) {

    }

    /**
     * For playerId "2" this gives "closelicam_player_2", which ties events to this player.
     */
    private String getEventObj() {
        return "closelicam_player_" + playerId;
    }

    /**
     * Scrolling itself does nothing; only the scroll-state callback below can seek.
     */
    @Override
    public void onScroll(LCLTimelineView view, long startTime) {

    }

    /**
     * Only scroll state 3 seeks, and only when the position lies inside a section or an event; an
     * event-only match seeks with a null clip, so playingTimelineClip becomes null.
     */
    @Override
    public void onScrollStateChanged(LCLTimelineView view, int scrollState) {

        if (scrollState == 3) {

            long currentTime = view.getCurrentPosition();

            TimelineSectionInfo sectionInfo = getSectionByDate(currentTime);
            TimelineEventInfo eventInfo = getEventByDate(currentTime);
            if (sectionInfo != null || eventInfo != null) {
                playTimeLineWithStartTime(currentTime, sectionInfo);
            }
        }
    }

    /**
     * Any source other than exactly "sd" counts as cloud.
     */
    private boolean isPlaySDCard() {
        return TextUtils.equals(timelineDataSource, "sd");
    }

    /**
     * Queries the SD card for up to 1000 sections from the last three days (259,200,000 ms) and
     * then rebuilds timelineData from the result.
     */
    class getSDCardAsyncTask extends AsyncTask<Void, Void, TimelineDef.OutTimeLineParam> {

        @Override
        protected TimelineDef.OutTimeLineParam doInBackground(Void... voids) {
            TimelineDef.InTimeLineParam inTimeLineParamParam = new TimelineDef.InTimeLineParam();
            TimelineDef.OutTimeLineParam outTimeLineParam = new TimelineDef.OutTimeLineParam();
            inTimeLineParamParam.szDeviveID = cameraInfo.getSrcId();
            inTimeLineParamParam.llEndTime = System.currentTimeMillis();
            inTimeLineParamParam.llStartTime = System.currentTimeMillis()
                - 3 * 24 * 60 * 60 * 1000;
            inTimeLineParamParam.llPageSize = 1000;
            deviceSession.getSDCardTimeLineSectionList(inTimeLineParamParam, outTimeLineParam);
            return outTimeLineParam;
        }

        @Override
        protected void onPostExecute(TimelineDef.OutTimeLineParam outTimeLineParam) {
            // Clears again before filling, and fills only when the result is non-empty and the
            // timeline view still exists; these sections carry an empty server string.
            resetTimelineData();
            if (outTimeLineParam != null && outTimeLineParam.sectionInfo != null && outTimeLineParam.sectionInfo.length > 0
                    && timelineView != null) {
                for (int i = 0; i < outTimeLineParam.sectionInfo.length; i++) {
                    SectionInfo sectionInfo = new SectionInfo();
                    sectionInfo.setStartTime(outTimeLineParam.sectionInfo[i].llStartTime);
                    sectionInfo.setEndTime(outTimeLineParam.sectionInfo[i].llEndTime);
                    timelineData.add(new TimelineSectionInfo(sectionInfo, ""));
                }
                timelineView.addSectionList(timelineData);
                timelineView.postInvalidate();
            }
        }
    }
    
    /**
     * Both helpers do nothing for a null listener, so callers may pass none.
     */
    public static void listenerReturnSuccess(OnResultListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }
    
    public static void listenerReturnFailed(OnResultListener listener) {
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * Receives the outcome of the setting saves: exactly one of the two methods per save.
     */
    public interface OnResultListener {
        void onSuccess();
        void onFailed();
    }
}
