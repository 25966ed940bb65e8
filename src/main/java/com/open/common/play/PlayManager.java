/*
 * Wraps one native player object, held as a long handle, and gives it a Java interface. The
 * constructor stores the handle returned by the native createObject. Each public instance method
 * checks that the handle is nonzero and then passes its arguments, with the handle added last, to
 * a private static native method. destroyObject releases the native object and zeroes the handle.
 * After that, every instance method returns a fixed fallback, such as -1, false, 0 or 0f, without
 * calling native code. The play-group natives declared public static take no handle, so they work
 * apart from any one instance.
 */
package com.open.common.play;

import com.open.opensdk.OpenSDK_ConvertOsdInfo;

/**
 * The native object is released only through destroyObject. The class has no finalizer or close
 * hook, so an instance that is dropped without that call keeps its native object alive.
 */
public class PlayManager {

    /**
     * The guarded methods below return the literal -1 rather than FAIL when the handle is gone, so
     * they match FAIL by value only.
     */
    public static final int OK = 1;
    public static final int FAIL = -1;
    // Native player object handle, 0 once destroyed
    private long mHandle = 0;

    public PlayManager() {
        // The handle from the static native createObject is kept unchecked. If it is 0, the
        // instance acts as if already destroyed, and each wrapper returns its fallback from the
        // first call.
        mHandle = createObject();
    }

    public void destroyObject() {
        // The zero check makes a second destroyObject call do nothing, so a handle that was
        // already released is never passed to the native layer again.
        if (mHandle != 0) {
            destroyObject(mHandle);
            // Zeroing the handle after the native release is what turns every later wrapper call
            // into an early return.
            mHandle = 0;
        }
    }

    /**
     * The listener is typed only as Object, so no compile-time check limits what reaches the
     * native side.
     */
    public void setPlayerListener(Object obj) {
        if (mHandle == 0)
            return;
        setPlayerListener(obj, mHandle);
    }

    public void setNetWaitTime(int timeout) {
        if (mHandle == 0)
            return;
        setNetWaitTime(timeout, mHandle);
    }

    public void setStreamType(int dstType) {
        if (mHandle == 0)
            return;
        setStreamType(dstType, mHandle);
    }

    /**
     * The -1 fallback for a zero handle cannot be told apart from a native result of -1.
     */
    public int getStreamType() {
        if (mHandle == 0)
            return -1;
        return getStreamType(mHandle);
    }

    /**
     * When the handle is 0, the -1 fallback lies outside the ordinals 0 to 4 of PLAY_STATUS below.
     * A caller that indexes PLAY_STATUS.values() with this result needs a separate check for it.
     */
    public int getPlayerStatus() {
        if (mHandle == 0)
            return -1;
        return getPlayerStatus(mHandle);
    }

    /// The function set the callback function for the application layer to receive data.
    public void setStreamCallback(int mode) {
        if (mHandle == 0)
            return;
        setStreamCallback(mode, mHandle);
    }

    public void setSurfaceView(Object obj) {
        if (mHandle == 0)
            return;
        setSurfaceView(obj, mHandle);
    }

    /**
     * The three ints bind by position. The native declaration names them realPlayPolicy,
     * realPlayType and streamType, so the order of this call, not the parameter names, decides
     * which value goes where.
     */
    public int setRealPlayPolicy(int nPolicy, int nDataMask, int nRealPlaySpeed) {
        if (mHandle == 0)
            return -1;
        return setRealPlayPolicy(nPolicy, nDataMask, nRealPlaySpeed, mHandle);
    }

    public void setPlaySDKLog(int mode) {
        if (mHandle == 0)
            return;
        setPlaySDKLog(mode, mHandle);
    }

    public void setDecodeEngine(int engine) {
        if (mHandle == 0)
            return;
        setDecodeEngine(engine, mHandle);
    }

    public boolean setSEnhanceMode(int type) {
        if (mHandle == 0)
            return false;
        return setSEnhanceMode(type, mHandle);
    }

    /**
     * The native returns an int, but this wrapper is void, so the caller gets no result from it.
     */
    public void changePlayParams(String parms) {
        if (mHandle == 0)
            return;
        changePlayParams(parms, mHandle);
    }

    public void onViewSizeChange(int w, int h) {
        if (mHandle == 0)
            return;
        onViewSizeChange(w, h, mHandle);
    }

    public boolean isStreamPlayed() {
        if (mHandle == 0)
            return false;
        return isStreamPlayed(mHandle);
    }

    public void preparePlay() {
        if (mHandle == 0)
            return;
        preparePlay(mHandle);
    }

    public void stopPreparePlay() {
        if (mHandle == 0)
            return;
        stopPreparePlay(mHandle);
    }

    /**
     * The login handle is passed here as a String, while getPlayAndLoginHandle reports handles
     * through long arrays. This class does no conversion between the two forms.
     */
    public void createPlayer(String loginHandle) {
        if (mHandle == 0)
            return;
        createPlayer(loginHandle, mHandle);
    }

    public void createBroPlayer(String loginHandle) {
        if (mHandle == 0)
            return;
        createBroPlayer(loginHandle, mHandle);
    }

    /**
     * Both arrays go to the native call unchanged, with no null or length check here. A false
     * result comes both from a zero handle and from a native false.
     */
    public boolean getPlayAndLoginHandle(long[] playHandle, long[] loginHandle) {
        if (mHandle == 0)
            return false;
        return getPlayAndLoginHandle(playHandle, loginHandle, mHandle);
    }

    /**
     * The user name goes to the native call as given. A zero handle answers false, the same as a
     * native refusal.
     */
    public boolean isOptHandleOK(String strUserName) {
        if (mHandle == 0)
            return false;

        return isOptHandleOK(strUserName, mHandle);
    }

    public int play() {
        if (mHandle == 0)
            return -1;
        return play(mHandle);
    }

    /**
     * This uses a separate native entry from play() and returns nothing, so any outcome has to
     * reach the caller some other way, such as through the listener set earlier.
     */
    public void playAsync() {
        if (mHandle == 0)
            return;
        playAsync(mHandle);
    }

    public int pause() {
        if (mHandle == 0)
            return -1;
        return pause(mHandle);
    }

    public void pauseAsync() {
        if (mHandle == 0)
            return;
        pauseAsync(mHandle);
    }

    public int resume() {
        if (mHandle == 0)
            return -1;

        return resume(mHandle);
    }

    public void resumeAsync() {
        if (mHandle == 0)
            return;
        resumeAsync(mHandle);
    }


    /**
     * The picture name is forwarded unchanged. The int result is the native's, or -1 when the
     * handle is 0.
     */
    public int snapPic(String picName) {
        if (mHandle == 0)
            return -1;
        return snapPic(picName, mHandle);
    }

    public int setEffectMode(int mode) {
        if (mHandle == 0)
            return -1;
        return setEffectMode(mode, mHandle);
    }

    public void setIdentity() {
        if (mHandle == 0)
            return;
        setIdentity(mHandle);
    }

    public int rewake() {
        if (mHandle == 0)
            return -1;
        return rewake(mHandle);
    }

    /**
     * No range check is made on the speed here. The value goes straight to the native object.
     */
    public void setPlaySpeed(float f) {
        if (mHandle == 0)
            return;
        setPlaySpeed(f, mHandle);
    }

    public float getPlaySpeed() {
        // The fallback is 0f, which differs from the -1 that most int getters here use.
        if (mHandle == 0)
            return 0f;
        return getPlaySpeed(mHandle);
    }

    /// The function to get the current frame timestamp
    public long getCurTime() {
        // The -1 fallback is a valid long timestamp value, so a caller that may hit a destroyed
        // wrapper cannot tell it from a native -1.
        if (mHandle == 0)
            return -1;
        return getCurTime(mHandle);
    }

    /**
     * seek returns the native int status. seekAsync below takes the same time value but calls a
     * void native, so it reports nothing.
     */
    public int seek(long time) {
        if (mHandle == 0)
            return -1;
        return seek(time, mHandle);
    }

    public void seekAsync(long time) {
        if (mHandle == 0)
            return;
        seekAsync(time, mHandle);
    }

    /**
     * The -1 fallback lets a caller tell a destroyed wrapper from any channel count of zero or
     * more.
     */
    public int getAudioChannelNum() {
        if (mHandle == 0)
            return -1;
        return getAudioChannelNum(mHandle);
    }

    public boolean chooseAudio(int chooseAudioNum, boolean enable) {
        if (mHandle == 0)
            return false;

        // The audio index and enable flag pass through without a bounds check against
        // getAudioChannelNum.
        return chooseAudio(chooseAudioNum, enable, mHandle);
    }

    /// The function to play the next frame.
    public int playNextFrame() {
        if (mHandle == 0)
            return -1;
        return playNextFrame(mHandle);
    }

    /// The function to play the next frame continuously.
    public int playContinuousFrame() {
        if (mHandle == 0)
            return -1;

        return playContinuousFrame(mHandle);
    }

    public void setKey(String key) {
        if (mHandle == 0)
            return;
        // The native declares a boolean result, which this void wrapper does not pass on.
        setKey(key, mHandle);
    }

    /**
     *
     * The function about record
     *
     */
    public static enum RECORD_TYPE {
        /**
         * The declaration order gives RECORDER_TYPE_DAV ordinal 0 and RECORDER_TYPE_MP4 ordinal 1.
         * The recording methods below take a plain int, and nothing in this class maps the enum to
         * that int.
         */
        RECORDER_TYPE_DAV,
        RECORDER_TYPE_MP4
    }

    public int startRecord(String fileName, int recordType,
                           long fileSize, int flag) {
        if (mHandle == 0)
            return -1;
        // The file name, type, size and flag are forwarded as given. No Java-side check is made on
        // fileSize, including zero or negative values.
        return startRecord(fileName, recordType, fileSize, flag, mHandle);
    }

    public int startRecordVideoOnly(String fileName, int recordType,
                                    long fileSize, int flag) {
        if (mHandle == 0)
            return -1;
        // This has the same parameter list as startRecord but a separate native entry, so the two
        // cannot be swapped by changing arguments alone.
        return startRecordVideoOnly(fileName, recordType, fileSize, flag, mHandle);

    }

    public int stopRecord() {
        if (mHandle == 0)
            return -1;
        // With a zero handle this returns -1 even if recording was running before destroyObject.
        // Destroying the object does not call stopRecord first.
        return stopRecord(mHandle);
    }

    public int addFileList(String filename) {
        if (mHandle == 0)
            return -1;

        // Each call forwards a single file name. updateFileList below takes one String as well,
        // under a different native entry.
        return addFileList(filename, mHandle);
    }

    public int updateFileList(String filelist) {
        if (mHandle == 0)
            return -1;
        return updateFileList(filelist, mHandle);
    }

    public int stop() {
        if (mHandle == 0)
            return -1;
        return stop(mHandle);
    }

    public void stopAsync() {
        if (mHandle == 0)
            return;
        // This no-argument form calls the native stopAsync. The boolean overload below calls
        // stopAsyncEx instead.
        stopAsync(mHandle);
    }

    public void setCleanScreenColor(int red, int green, int blue, int alpha) {
        if (mHandle == 0)
            return;
        // The four channel values are passed unchecked, so the native side alone decides what
        // values outside the usual colour range mean.
        setCleanScreenColor(red, green, blue, alpha, mHandle);
    }

    public void stopAsync(boolean clean_screen) {
        if (mHandle == 0)
            return;
        // Overload resolution by argument picks this method for stopAsync(true) or
        // stopAsync(false). It forwards the flag to stopAsyncEx.
        stopAsyncEx(clean_screen, mHandle);
    }

    public int playAudio() {
        if (mHandle == 0)
            return -1;

        return playAudio(mHandle);
    }

    public int stopAudio() {
        if (mHandle == 0)
            return -1;
        return stopAudio(mHandle);
    }

    public int renderPrivateData(int data) {
        if (mHandle == 0)
            return -1;

        // The int is forwarded as is. -1 is returned both for a zero handle and for a native -1.
        return renderPrivateData(data, mHandle);
    }

    public void playBroAsync() {
        if (mHandle == 0)
            return;
        // This uses the same instance handle as the ordinary play path. playBroAsync and
        // stopBroAsync are the asynchronous, result-free pair for it.
        playBroAsync(mHandle);
    }

    public void stopBroAsync() {
        if (mHandle == 0)
            return;
        stopBroAsync(mHandle);
    }

    public boolean isRecording() {
        if (mHandle == 0)
            return false;
        // A zero handle reads as not recording, whatever state the native object had before it was
        // destroyed.
        return isRecording(mHandle);
    }

    public boolean enableFishEye() {
        if (mHandle == 0)
            return false;
        // enableFishEye returns a boolean, but its counterpart disableFishEye is void and gives no
        // confirmation.
        return enableFishEye(mHandle);
    }

    public void disableFishEye() {
        if (mHandle == 0)
            return;
        disableFishEye(mHandle);
    }

    public boolean startFishEye(float x, float y) {
        if (mHandle == 0)
            return false;
        // startFishEye, doingFishEye and endFisEye pass float coordinates to the native object.
        // Any pairing between them lives in the native state, not in this class.
        return startFishEye(x, y, mHandle);
    }


    public boolean endFisEye() {
        if (mHandle == 0)
            return false;
        return endFisEye(mHandle);
    }

    public boolean isFishEyeStream() {
        if (mHandle == 0)
            return false;
        return isFishEyeStream(mHandle);
    }

    public void doingFishEye(float x, float y) {
        if (mHandle == 0)
            return;
        doingFishEye(x, y, mHandle);
    }

    public boolean setCacheMode(int mode) {
        if (mHandle == 0)
            return false;
        // The native parameter is named lPlayHandle, but it receives the same mHandle that every
        // other wrapper passes.
        return setCacheMode(mode, mHandle);
    }

    public void setMaxScale(float maxScale) {
        if (mHandle == 0)
            return;
        setMaxScale(maxScale, mHandle);
    }

    public void setPlayMethod(int method, int memMax, int memMid, int videoMaxCout) {
        if (mHandle == 0)
            return;
        // All four ints are forwarded unchecked, including zero or negative memory and count
        // values.
        setPlayMethod(method, memMax, memMid, videoMaxCout, mHandle);
    }

    public float getScale() {
        // getScale, getTranslateX and getTranslateY all fall back to 0 for a zero handle, which is
        // also a possible real translate value.
        if (mHandle == 0)
            return 0;
        return getScale(mHandle);
    }

    public float getTranslateX() {
        if (mHandle == 0)
            return 0;
        return getTranslateX(mHandle);
    }

    public float getTranslateY() {
        if (mHandle == 0)
            return 0;
        return getTranslateY(mHandle);
    }

    public void scale(float scale) {
        if (mHandle == 0)
            return;
        scale(scale, mHandle);
    }

    /**
     * use these two methods to starts scale
     */
    public void doEZoomBegin() {
        // This class keeps no gesture state. Begin, step and end all go straight to the native
        // object, which holds whatever ties them together.
        if (mHandle == 0)
            return;
        doEZoomBegin(mHandle);
    }

    public void doEZoomEnd() {
        if (mHandle == 0)
            return;
        doEZoomEnd(mHandle);
    }

    public void doEZooming(float scale) {
        if (mHandle == 0)
            return;
        doEZooming(scale, mHandle);
    }

    /**
     * use these two methods to starts translate
     */
    public boolean doTranslateBegin() {
        if (mHandle == 0)
            return false;
        // Unlike the void zoom-begin call, translation begin and end report success as a boolean.
        return doTranslateBegin(mHandle);
    }

    public boolean doTranslateEnd() {
        if (mHandle == 0)
            return false;
        return doTranslateEnd(mHandle);
    }

    public void doTranslating(float x, float y) {
        if (mHandle == 0)
            return;
        doTranslating(x, y, mHandle);
    }

    public void translate(float x, float y) {
        if (mHandle == 0)
            return;
        translate(x, y, mHandle);
    }

    public boolean switchPlayer(boolean bOpenBuffer, boolean bOpenStream) {
        if (mHandle == 0)
            return false;
        // Both flags are forwarded as given. false comes from either a zero handle or the native
        // call.
        return switchPlayer(bOpenBuffer, bOpenStream, mHandle);
    }

    public boolean setViewProportion(int area_w, int area_h) {
        if (mHandle == 0)
            return false;
        // The area width and height pass unchecked, so zero values reach the native call.
        return setViewProportion(area_w, area_h,mHandle);
    }


    public int setOSDInfo(OpenSDK_ConvertOsdInfo osdInfo) {
        if (mHandle == 0)
            return -1;
        // The osdInfo reference is forwarded with no null check here.
        return setOSDInfo(osdInfo, mHandle);
    }

    public int setIvsEnable(int nType, int nEnable) {
        if (mHandle == 0)
            return -1;
        // The type and enable flag are plain ints passed by position. -1 also marks a zero handle.
        return setIvsEnable(nType, nEnable, mHandle);
    }

    ///////////////////////////FishEye////////////////////

    public  boolean fishEyeCheckPointPosition(int nWinWidth, int nWinHeight, int nPosition) {
        // The window size and position code are forwarded unchecked. false comes from a zero
        // handle or the native answer.
        if (mHandle == 0)
            return false;
        return fishEyeCheckPointPosition(nWinWidth, nWinHeight, nPosition, mHandle);
    }



    public boolean fishEyeMove(int nwidth, int nheight, int nMode,int[][] OptInfo) {
        if (mHandle == 0)
            return false;
        // The two-dimensional array is passed by reference, with no null or shape check here.
        return fishEyeMove(nwidth, nheight, nMode, OptInfo, mHandle);
    }

    public boolean fishEyeRotate(int nwidth,int nheight, int[][] OptInfo)
    {
        if (mHandle == 0)
            return false;

        // Width, height and array are forwarded in the order the native declares.
        return fishEyeRotate(nwidth,nheight, OptInfo,mHandle);
    }

    public boolean fishEyeExtend(int nWinWidth, int nWinHeight, int nExtendNumber, int[][] opt_info)
    {
        if (mHandle == 0)
            return false;
        // nExtendNumber and opt_info are forwarded unchecked. The class does not relate the count
        // to the array size.
        return fishEyeExtend(nWinWidth, nWinHeight, nExtendNumber, opt_info,mHandle);
    }

    public boolean fishEyeSetOptInfo(int nType , int nfishEyeMode)
    {
        if (mHandle == 0)
            return false;
        // Two ints are forwarded by position. A zero handle returns false without calling native
        // code.
        return fishEyeSetOptInfo(nType, nfishEyeMode,mHandle);
    }

    public boolean fishEyeGetOptInfo(int nWinWidth, int nWinHeight,int nType, int nParam, int nOpt_status[][], int nOpt_type[][])
    {
        if (mHandle == 0)
            return false;
        // Both two-dimensional arrays are passed by reference. Anything placed in them comes only
        // from the native call, and nothing is placed in them when the handle is 0.
        return fishEyeGetOptInfo(nWinWidth, nWinHeight,nType, nParam, nOpt_status, nOpt_type,mHandle);
    }

    public boolean fishEyeDragPic(int nWinWidth, int nWinHeight, int nPointX, int nPointY, int[][] optInfo)
    {
        if (mHandle == 0)
            return false;
        // The point coordinates are ints in window terms and travel with the window size and array
        // unchanged.
        return fishEyeDragPic(nWinWidth, nWinHeight, nPointX, nPointY, optInfo,mHandle);
    }
    ///////////////////////////FishEye////////////////////


    public long getMediaStreamHandler()
    {
        // The 0 fallback is the same value as a zero handle, so callers can test the result
        // against 0.
        if (mHandle == 0)
           return 0;
        return getMediaStreamHandler(mHandle);
    }

    public int addToPlayGroup() {
        // Unlike most int wrappers here, the play-group methods fall back to 0 rather than -1. A 0
        // result therefore does not show whether the handle was gone.
        if (mHandle == 0)
            return 0;
        return addToPlayGroup(mHandle);
    }

    public int delFromPlayGroup() {
        if (mHandle == 0)
            return 0;
        return delFromPlayGroup(mHandle);
    }

    public int setPlayGroupBaseChannel() {
        if (mHandle == 0)
            return 0;
        return setPlayGroupBaseChannel(mHandle);
    }


    // ---------------------Macro
    // definition------------------
    public static enum PLAY_STATUS {
        /**
         * The ordinals run from STATUS_PLAYING = 0 to STATUS_FAILED = 4, in declaration order.
         */
        STATUS_PLAYING,
        STATUS_STOPED,
        STATUS_PAUSE,
        STATUS_REQUESING,
        STATUS_FAILED
    }

    /**
     * Each private native below shares its name with a public wrapper. Java tells them apart by
     * the extra trailing long handle parameter.
     */
    private static native long createObject();

    /**
     * This private static overload takes the raw handle. The public no-argument destroyObject is
     * the only caller shown.
     */
    private static native void destroyObject(long lObject);

    private static native void setPlaySDKLog(int mode, long lObject);

    private static native void setPlayerListener(Object obj, long lObject);

    private static native void setStreamType(int dstType, long lObject);

    private static native int getStreamType(long lObject);

    private static native int getPlayerStatus(long lObject);

    private static native void setStreamCallback(int mode, long lObject);

    private static native void setNetWaitTime(int waitTime, long lObject);

    private static native void setSurfaceView(Object obj, long lObject);

    /**
     * This native takes no handle parameter, unlike the instance natives around it.
     */
    private static native boolean setDisplayRegion(int nx, int ny, int nw, int nh);

    private static native int setRealPlayPolicy(int realPlayPolicy, int realPlayType, int streamType, long lObject);

    private static native void setDecodeEngine(int engine, long lObject);

    private static native boolean setSEnhanceMode(int type, long lObject);

    private static native int changePlayParams(String parms, long lObject);

    private static native void onViewSizeChange(int w, int h, long lObject);

    private static native boolean isStreamPlayed(long lObject);

    private static native void preparePlay(long lObject);

    private static native void stopPreparePlay(long lObject);

    private static native void createPlayer(String loginHandle, long lObject);

    private static native void createBroPlayer(String loginHandle, long lObject);

    private static native boolean getPlayAndLoginHandle(long[] playHandle, long[] loginHandle, long lObject);

    private static native boolean isOptHandleOK(String strUserName, long lObject);

    private static native int play(long lObject);

    private static native void playAsync(long lObject);

    private static native int resume(long lObject);

    private static native void resumeAsync(long lObject);

    private static native int pause(long lObject);

    private static native void pauseAsync(long lObject);

    private static native int seek(long timeStamp, long lObject);

    private static native void seekAsync(long seekTime, long lObject);

    private static native long getCurTime(long lObject);

    private static native void setPlaySpeed(float fSpeed, long lObject);

    private static native float getPlaySpeed(long lObject);

    private static native int setEffectMode(int mode, long lObject);

    private static native int snapPic(String fileName, long lObject);

    private static native int stop(long lObject);

    private static native void stopAsync(long lObject);

    private static native void setCleanScreenColor(int red, int green, int blue, int alpha, long lObject);

    private static native void stopAsyncEx(boolean bCleanScreen, long lObject);

    private static native int rewake(long lObject);

    private static native int playNextFrame(long lObject);

    private static native int playContinuousFrame(long lObject);

    private static native boolean setKey(String key, long lObject);

    private static native void setIdentity(long lObject);

    /**
     *
     * The functions for record
     *
     */
    private static native int startRecord(String fileName, int recordType,
                                          long fileSize, int flag, long lObject);

    private static native int startRecordVideoOnly(String fileName, int recordType,
                                                   long fileSize, int flag, long lObject);

    private static native int stopRecord(long lObject);

    /**
     *
     * The functions for audios
     *
     */
    private static native int playAudio(long lObject);

    private static native int stopAudio(long lObject);

    private static native int getAudioChannelNum(long lObject);

    private static native boolean chooseAudio(int chooseAudioNum, boolean enable, long lObject);

    private static native int addFileList(String fileName, long lObject);

    private static native int renderPrivateData(int data, long lObject);

    private static native void playBroAsync(long lObject);

    private static native void stopBroAsync(long lObject);

    private static native boolean isRecording(long lObject);

    private static native boolean enableFishEye(long lObject);

    private static native void disableFishEye(long lObject);

    private static native void doingFishEye(float curx, float cury, long lObject);

    private static native boolean startFishEye(float curx, float cury, long lObject);

    private static native boolean endFisEye(long lObject);

    private static native boolean isFishEyeStream(long lObject);

    private static native void setMaxScale(float maxScale, long lObject);

    private static native void setPlayMethod(int method, int memMax, int memMid, int videoMaxCout, long lObject);

    private static native float getScale(long lObject);

    private static native float getTranslateX(long lObject);

    private static native float getTranslateY(long lObject);

    private static native void doEZoomBegin(long lObject);

    private static native void doEZoomEnd(long lObject);

    private static native void doEZooming(float s, long lObject);

    private static native void scale(float percent, long lObject);

    private static native boolean doTranslateBegin(long lObject);

    private static native boolean doTranslateEnd(long lObject);

    private static native void doTranslating(float offsetX, float offsetY, long lObject);

    private static native void translate(float x, float y, long lObject);

    private static native boolean switchPlayer(boolean bOpenBuffer, boolean bOpenStream, long lObject);

    private static native boolean setViewProportion(int area_w, int area_h,long lObject);

    private static native int setOSDInfo(OpenSDK_ConvertOsdInfo osdInfo,long lObject);

    private static native int setIvsEnable(int nType, int nEnable, long lObject);

    /**
     * Play control
     *
     */
    public static native int openPlayGroup();

    public static native int setPlayGroupDirection(int direction);

    public static native int pausePlayGroup(boolean bPause);

    public static native int stepPlayGroup();

    public static native int seekPlayGroup(long startTime);

    public static native int setPlayGroupSpeed(float fSpeed);

    /**
     * This native and the two below it are the only group natives that take an instance handle.
     * They are reached through the public wrappers addToPlayGroup, setPlayGroupBaseChannel and
     * delFromPlayGroup.
     */
    private static native int addToPlayGroup(long lObject);

    private static native int setPlayGroupBaseChannel(long lObject);

    private static native int delFromPlayGroup(long lObject);

    /**
     * The int array is passed by reference with no length check, and the long result comes
     * straight from native code.
     */
    public static native long queryGroupPlayingTime(int[] playTimeArray);

    public static native int closePlayGroup();

    private static  native int updateFileList(String fileName, long lObject);

    /**
     * As with every other instance native, the handle comes last, whatever its parameter name.
     */
    private  static  native  boolean setCacheMode(int nCacheMode,long lPlayHandle);

    /**
     *
     *FishEye
     *
     */
    private static native boolean fishEyeMove(int nwidth, int nheight, int nMode,int[][] OptInfo,long lObject);

    private static native boolean fishEyeRotate(int nwidth,int nheight, int[][] OptInfo,long lObject);

    private static native boolean fishEyeExtend(int nWinWidth, int nWinHeight, int nExtendNumber, int opt_info[][],  long lObject);
    private static native boolean fishEyeSetOptInfo(int nType , int nfishEyeMode,long lObject);
    private static native boolean fishEyeGetOptInfo(int nWinWidth, int nWinHeight,int nType, int nParam, int nOpt_status[][], int nOpt_type[][],long lObject);

    private static native boolean fishEyeDragPic(int nWinWidth, int nWinHeight, int nPointX, int nPointY, int[][] optInfo,long lObject);

    private static native boolean fishEyeCheckPointPosition(int nWinWidth, int nWinHeight, int nPosition,long lObject);

    /**
     * This native takes the handle last, like the other fish-eye natives. The public fish-eye
     * wrappers above do not call it.
     */
    private static native boolean fishEyeMoveExtendRotate(int nWinWidth, int nWinHeight, int nAngle,int[][] pfpOptInfo,long lObject);
    /**
     *
     *return lstreamHandle
     *
     */
    private static native long getMediaStreamHandler(long lObject);
}
