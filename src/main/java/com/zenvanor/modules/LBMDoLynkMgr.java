/*
 * Routes Lua calls for camera playback to per-key DoLynkCamera objects held in a map, and answers
 * each call through ZenvaNor with the caller's cbsn. prepare must run for a key before any of the
 * control methods, because each of them looks the key up and returns a "Camera not found" error
 * when it is absent. A repeated prepare for the same key keeps the existing camera. The two sync_
 * methods do not call back; they return their result arrays directly.
 */
package com.zenvanor.modules;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.dolynk.DoLynkCamera;
import com.zenvanor.modules.dolynk.MD5Helper;
import com.zenvanor.modules.dolynk.SignHelper;
import com.open.common.crypt.Decrypter;

import java.util.HashMap;
import java.util.Map;

/**
 * Lua-facing manager that keeps one DoLynkCamera per key. Every public call answers the Lua caller
 * through ZenvaNor with the cbsn it was given.
 */
public class LBMDoLynkMgr {
    private static final String TAG = "LBMDoLynkMgr";

    private static LBMDoLynkMgr s_instance;
    /**
     * Creates the instance on the first call, which also runs the constructor's reads of the
     * application context and the window size.
     */
    public static LBMDoLynkMgr getInstance() {
        if (s_instance == null) {
            s_instance = new LBMDoLynkMgr();
        }
        return s_instance;
    }

    private Context context;
    /**
     * Display width in pixels, read once at construction; every camera that prepare creates gets
     * this width.
     */
    private int windowWidth;
    /**
     * Cameras by key; prepare adds entries and nothing in this class removes them.
     */
    private Map<String, DoLynkCamera> cameras = new HashMap<>();

    static {
        // Loads the native libraries when the class is initialized, before any instance exists; a
        // library that cannot be loaded makes class initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("Business");
        System.loadLibrary("RtspStream");
        System.loadLibrary("DHHTTPStream");
        System.loadLibrary("HlsStream");
        System.loadLibrary("OpenSDK");
    }

    private LBMDoLynkMgr() {

        context = MslIctApplication.getApplication();

        // get window width
        mslict cocos = mslict.getMslIctInstance();
        Point size = new Point();
        // getSize fills the Point with the default display's size, and only x is kept.
        cocos.getWindowManager().getDefaultDisplay().getSize(size);
        windowWidth = size.x;

        // enable hardware acceleration
        cocos.getContentView().post(() -> cocos.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED));

    }

    /**
     * Ignores all of its arguments and immediately reports true to the caller.
     */
    public void initialize(int cbsn, String appkey, String appSecret, String appAuthToken, String env) {

        ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {new Boolean(true)});
    }

    /**
     * Creates a camera only when the key is new, so a second prepare with a different ratio keeps
     * the first size. Either way it reports true to the caller.
     */
    public void prepare(int cbsn, String key, double ratioWidth, double ratioHeight) {
        if (!cameras.containsKey(key)) {

            // create camera
            int width = windowWidth;
            // With windowWidth 1080, ratioHeight 9 and ratioWidth 16 this is 1080 * 9 / 16 =
            // 607.5, truncated to 607. A ratioWidth of 0 gives Infinity, which the int cast
            // turns into Integer.MAX_VALUE.
            int height = (int) (width * ratioHeight / ratioWidth);

            DoLynkCamera camera = new DoLynkCamera(key, width, height);
            cameras.put(key, camera);
        }
        ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {new Boolean(true)});
    }

    /**
     * Hands the cbsn to the camera, which answers the caller itself; the early return keeps this
     * method from answering a second time. The other control methods below follow the same
     * pattern.
     */
    public void videoControl(int cbsn, String key, boolean enable, Map<String, Object> params) {
        if (cameras.containsKey(key)) {
            cameras.get(key).videoControl(cbsn, enable, params);
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    public void tfVideoControl(int cbsn, String key, boolean enable, Map<String, Object> params) {
        if (cameras.containsKey(key)) {
            cameras.get(key).tfVideoControl(cbsn, enable, params);
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    public void audioControl(int cbsn, String key, boolean enable) {
        if (cameras.containsKey(key)) {
            cameras.get(key).audioControl(cbsn, enable);
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    public void tfAudioControl(int cbsn, String key, boolean enable) {
        if (cameras.containsKey(key)) {
            cameras.get(key).tfAudioControl(cbsn, enable);
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    /**
     * Only checks that the key exists and then reports true; speed is never passed on to the
     * camera.
     */
    public void setPlaySpeed(int cbsn, String key, double speed) {
        if (cameras.containsKey(key)) {
            ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {new Boolean(true)});
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    /**
     * Like setPlaySpeed, this checks only the key and ignores speed.
     */
    public void resetLocalPlaySpeed(int cbsn, String key, double speed) {
        if (cameras.containsKey(key)) {
            ZenvaNor.ReturnCallerSuccess(cbsn, new Object[] {new Boolean(true)});
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    public void microphoneControl(int cbsn, String key, boolean enable, Map<String, Object> params) {
        if (cameras.containsKey(key)) {
            cameras.get(key).microphoneControl(cbsn, enable, params);
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    public void recordVideo(int cbsn, String key, boolean enable) {
        if (cameras.containsKey(key)) {
            cameras.get(key).recordVideo(cbsn, enable);
            return;
        }
        ZenvaNor.ReturnCallerError(cbsn, new Object[] {new Boolean(false), "Camera not found: " + key});
    }

    /**
     * Decrypts synchronously and returns {true, text}. The output buffer is sized to the encrypted
     * string's length, and outSize[0], which decryptIOTPlayInfo fills, gives how many of those
     * bytes are decoded into the result with the default charset. The same key is passed as both
     * key arguments.
     */
    public Object[] sync_decryptIOTPlayInfo(String key,String encrypted) {
        byte[] out = new byte[encrypted.length()];
        int[] outSize = {0};

        Decrypter decrypter = new Decrypter();
        decrypter.initDecrypter(1);
        decrypter.decryptIOTPlayInfo(encrypted,key,key,out,outSize);

        String result = new String(out,0,outSize[0]);
        Log.d(TAG, "sync_decryptIOTPlayInfo: result length="+result.length());

        return new Object[]{true,result};
    }

    /**
     * Calls AES256 over content with the upper-cased MD5 of the upper-cased appSecret plus a fixed
     * string argument, and returns {true, key}. Any exception, including a NullPointerException
     * for a null appSecret, is logged and yields {false, ""}.
     */
    public Object[] sync_getAES256DeviceKey(String content,String appSecret) {
        try {
            String key = SignHelper.AES256(content, MD5Helper.encode(appSecret.toUpperCase()).toUpperCase(), "86AEF6D8335104B9");
            return new Object[]{true,key};
        } catch (Exception error) {
            Log.e(TAG, "Failed to get AES256 device key", error);
        }
        return new Object[]{false,""};
    }

}
