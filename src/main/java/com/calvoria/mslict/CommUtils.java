/*
 * Static helpers used across the Java side of the app: a process-wide key/value store, a
 * timestamped text log in the cache directory, signed JSON request building, ringtone playback,
 * back-key forwarding, snackbars, random strings, avatar image hand-off to native code and logcat
 * capture to a file. Request building runs getJsonCallDesc, then getJsonCallRequest, then
 * generate_json_sign, then md5, each adding a layer around the caller's params. State kept between
 * calls lives in static fields: the variable map, the current ringtone, the cached log folder path
 * and a one-shot logcat flag. The log writer finds its folder lazily, so no setup call is needed,
 * but mslict must already hold an instance.
 */
package com.calvoria.mslict;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.calvoria.mslict.coroutines.CoroutinesKt;
import com.calvoria.mslict.email.EmailSenderUtils;
import com.calvoria.mslict.interfaces.OnKeyBackClickListener;
import com.zenvanor.bridge.ZenvaNor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.Unit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class CommUtils {
    private static final String TAG = "CommUtils";
    /**
     * Written after every log entry; the tag marks the entry as coming from Java and the newline
     * ends the line.
     */
    private static final String CRLN = "(Java) \n";
    /**
     * One map for the whole process; values stay until removed through RemoveIctVariable, and that
     * removes only String values.
     */
    private static final HashMap<String, Object> s_mapVariable = new HashMap<>();
    /**
     * The ringtone started last; playRingtoneSound stops and drops it before anything else plays,
     * so this class plays at most one sound at a time.
     */
    private static Ringtone s_ringtone;

    /**
     * Event key and name passed to ZenvaNor.OnEvent on each back press.
     */
    static private final String AndroidEventKey = "EventKey";
    static private final String EventKey_BACK = "EventKey_Back";

    /**
     * Any Number subclass is narrowed with intValue, so a Double 3.9 gives 3 and a Long past the
     * int range wraps; a null or a non-number such as the String "5" gives null, with no parsing.
     */
    public static Integer toInteger(Object object) {
        if(object == null) {
            return null;
        }
        else if(object instanceof Number) {
            return ((Number)object).intValue();
        }
        return null;
    }

    /**
     * An empty string means the folder has not been resolved yet.
     */
    static private String s_globalLogFileDir = "";
    /**
     * The first call builds the path of a fixed subfolder of the app cache directory; the second
     * emptiness check inside the lock stops two threads that both passed the first check from both
     * creating it.
     */
    public static String GetGlobalLogFileDir() {
        if(s_globalLogFileDir.isEmpty()) {
            synchronized (CommUtils.class) {
                if(s_globalLogFileDir.isEmpty()) {
                    Context context = mslict.getMslIctInstance();
                    File file = new File(context.getCacheDir(), "lifesmart");
                    // The path is stored before mkdir, so a failed mkdir is only logged and later
                    // calls return the same path without trying again.
                    s_globalLogFileDir = file.getAbsolutePath();
                    if (!file.exists()) {
                        final boolean result = file.mkdir();
                        Log.i(TAG, "mkdir " + s_globalLogFileDir + ", result=" + result);
                    }
                }
            }
        }
        return s_globalLogFileDir;
    }

    /**
     * The exact message "clear" empties the log by deleting and recreating the file and writes
     * nothing. Any other message is appended as an "H:m:s " time with no zero padding (for example
     * 9:5:7), the message, then CRLN. A null message is ignored, and errors are printed, never
     * thrown.
     */
    public static void WriteGlobalLogFile(String message) {
        if(message == null) {
            return;
        }
        FileWriter fw = null;
        String filename = CommUtils.GetGlobalLogFileDir() + File.separator + "lslog.txt";

        try {
            File filenew = new File(filename);
            if(message.equals("clear")) {
                filenew.delete();
                filenew.createNewFile();
            }
            else {
                boolean clear = !filenew.exists();
                if(clear) {
                    filenew.createNewFile();
                }

                // Append mode keeps earlier entries; a new writer is opened for each call and
                // closed in finally.
                fw = new FileWriter(filenew, true);
                SimpleDateFormat dateFormat = new SimpleDateFormat("H:m:s ");
                String dateTime = dateFormat.format(new Date());
                fw.write(dateTime);
                fw.write(message);
                fw.write(CRLN);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            if(fw != null) {
                try {
                    fw.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites any earlier value for the same key.
     */
    public static void SetIctVariable(String key, Object value) {
        s_mapVariable.put(key, value);
    }

    /**
     * The value is always returned, but the entry is deleted only when its class is exactly
     * String; other values stay, so getVariable still sees them afterwards. A missing key returns
     * null.
     */
    public static Object RemoveIctVariable(String key) {
        Object value = s_mapVariable.get(key);
        if(value != null && value.getClass() == String.class) {
            s_mapVariable.remove(key);
        }
        return value;
    }

    public static boolean containsVariable(String key) {
        return s_mapVariable.containsKey(key);
    }

    public static Object getVariable(String key) {
        return s_mapVariable.get(key);
    }

    public static String md5(String str) {
        return JNIStub.md5(str);
    }

    /**
     * Builds "method:M,k1:v1,k2:v2,time:T,uid:U,cid:C,token:X" and returns its md5 in lower case.
     * Only params whose class is exactly String, Integer, Boolean or Long take part, so method "A"
     * with params {b:2, a:"x", c:1.5} yields "method:A,a:x,b:2,time:..." and c is left out.
     */
    public static String generate_json_sign(String method, HashMap<String, Object> params, HashMap<String, Object> system, String token, long call_time) {
        List<String> keys = new ArrayList<>();
        for(Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if(value.getClass() == String.class ||
                    value.getClass() == Integer.class ||
                    value.getClass() == Boolean.class ||
                    value.getClass() == Long.class) {
                keys.add(key);
            }
        }
        // Sorting fixes the key order, so the signature does not depend on HashMap iteration
        // order.
        Collections.sort(keys);

        StringBuilder paramStr = new StringBuilder(String.format("method:%s", method));
        for(int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String kv = String.format("%s:%s", key, params.get(key));
            paramStr.append(",").append(kv);
        }
        paramStr.append(",").append(String.format("time:%d", call_time));
        // uid is always added and prints as "null" if absent, while cid is added only when
        // present.
        paramStr.append(",").append(String.format("uid:%s", system.get("uid")));
        if(system.get("cid")!=null) {
            paramStr.append(",").append(String.format("cid:%s", system.get("cid")));
        }
        paramStr.append(",").append(String.format("token:%s", token));
        return md5(paramStr.toString()).toLowerCase();
    }

    /**
     * Returns {system:{uid, cid, time, sign}, method, params}. A null params becomes an empty map,
     * so the signature then covers no params. Any exception, such as a missing uid or cid in
     * user_agent, is printed and the result is null.
     */
    public static HashMap<String, Object> getJsonCallRequest(String method, HashMap<String, Object> params, HashMap<String, Object> user_agent) {
        HashMap<String, Object> preTval = new HashMap<>();
        try {
            HashMap<String, Object> request = new HashMap<String, Object>();
            if(params == null) {
                params = new HashMap<>();
            }
            preTval.put("uid", user_agent.get("uid").toString());
            preTval.put("cid", user_agent.get("cid").toString());
            // Unix time in seconds
            long call_time = System.currentTimeMillis() / 1000L;
            preTval.put("time", call_time);
            // preTval is passed as the system map, so the signature uses the same uid and cid
            // strings that are sent.
            preTval.put("sign", generate_json_sign(method, params, preTval, (String)user_agent.get("token"), (long)preTval.get("time")));
            request.put("system", preTval);
            request.put("method",  method);
            request.put("params", params);

            return request;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String makeMsvWebUrl(String method, HashMap<String, Object> hub) {
        String host = (String) hub.get("hostip");
        if(host == null) {
            host = (String)hub.get("host");
        }
        return "http://" + host + "/msvweb/" + method;
    }

    /**
     * Returns a JSON string {"url": ..., "params": {system, method, params}}. httpMethod becomes
     * the URL path segment and lsMethod is the method that gets signed. Any exception is printed
     * and the result is null.
     */
    public static String getJsonCallDesc(String httpMethod, String lsMethod, HashMap<String, Object> params, HashMap<String, Object> user_agent) {
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("url", makeMsvWebUrl(httpMethod, user_agent));
            HashMap<String, Object> jsonReq = getJsonCallRequest(lsMethod, params, user_agent);
            JSONObject jsonParam = new JSONObject(jsonReq);
            jsonObj.put("params", jsonParam);
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Context getContext() {
        return mslict.getContext();
    }

    /**
     * Checks the two storage permissions in turn and logs each result. It returns true once the
     * lookups finish, whether or not the permissions are granted, and returns false only when
     * something throws, such as a failed package lookup.
     */
    public static boolean assurePermissions() {
        int i;
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        Context context = CommUtils.getContext();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int targetSdkVersion = info.applicationInfo.targetSdkVersion;
            List<String> list = new ArrayList<>(5);
            for (i = 0; i < permission.length; i++) {
                String p = permission[i];
                int checkResult = context.checkCallingOrSelfPermission(p);
                WriteGlobalLogFile("checkCallingOrSelfPermission " + p + ": " + checkResult);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    list.add(p);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            WriteGlobalLogFile("assurePermissions: exception" + e);
        }
        return false;
    }

    /**
     * bizSoundType names a raw resource in the app package, so "alarm" resolves to the raw
     * resource "alarm". An unknown name (id 0) changes nothing and leaves any current sound
     * playing. A known name stops the current sound and plays the new one only while the app is in
     * the background. A null name only stops the current sound.
     */
    public static void playRingtoneSound(String bizSoundType) {
        Context context = getContext();
        if(context == null) {
            return;
        }

        Resources resources = context.getResources();
        if(bizSoundType != null) {
            String xmlns = context.getPackageName();
            int resId = resources.getIdentifier(bizSoundType, "raw", xmlns);
            if(resId != 0) {
                // Builds an android.resource URI from the package name and the numeric resource id
                // so that RingtoneManager can load the bundled file.
                Uri uri = Uri.parse("android.resource://"+ xmlns +"/" + resId); //得到铃声的路径

                if(s_ringtone != null) {
                    if(s_ringtone.isPlaying()) {
                        s_ringtone.stop();
                    }
                    s_ringtone = null;
                }

                // In the foreground the old sound is still stopped, but nothing new starts.
                if(!MslIctApplication.isAppForeground()) {
                    s_ringtone = RingtoneManager.getRingtone(context, uri);
                    s_ringtone.play();
                }
            }
        }
        else {
            if(s_ringtone != null) {
                if(s_ringtone.isPlaying()) {
                    s_ringtone.stop();
                }
                s_ringtone = null;
            }
        }
    }

    public static void registerOnKeyBack() {
        // The listener returns true on every back press after forwarding the event with a single
        // true argument.
        mslict.getMslIctInstance().registerBackListener(new OnKeyBackClickListener() {
            @Override
            public boolean onKeyBack() {
                ZenvaNor.OnEvent(AndroidEventKey, EventKey_BACK, new Object[]{true});
                return true;
            }
        });
    }

    public static void unRegisterOnKeyBack() {
        mslict.getMslIctInstance().unRegisterBackListener();
    }

    /**
     * Snackbar.Duration.LENGTH_SHORT
     * Snackbar.Duration.LENGTH_LONG
     *
     */
    public static void showSnackbarMsg(View view,String content){
        //第二个参数，显示的文本，第三个参数，显示时长，可取值:
        Snackbar.make(view, content, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Each character is drawn independently from the 62-character alphabet of 26 lower-case
     * letters, 26 upper-case letters and 10 digits, which is why the bound is 62. A length of zero
     * or less returns an empty string.
     */
    static public String getRandomString(int length){
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * For one specific vendor value the crop step is skipped: the picked image is decoded,
     * compressed to JPEG at quality 80 and passed to native code through UserAvatarSelectionCB.
     * Any other vendor goes to mslict.cropPhoto. A null bitmap reports nothing, and an IOException
     * is rethrown unchecked.
     */
    static public void cropOrReturnImageForGallery(Context context, Uri srcFileUri, Uri destUri) {
        final String systemVender = SystemInformation.getSystemVender();
        if(systemVender.equals("xiaomi")) {
            try  {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), srcFileUri);
                if(bitmap != null) {
                    final ByteArrayOutputStream baos=new  ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    ((Cocos2dxActivity)CommUtils.getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = baos.toByteArray();
                            // Empty JPEG output is reported as a failure with the message "Failed"
                            // and no data.
                            if(bytes.length > 0) {
                                JNIStub.UserAvatarSelectionCB(true, bytes, "");
                                return;
                            }
                            JNIStub.UserAvatarSelectionCB(false, null, "Failed");
                        }
                    });
                    // Closing a ByteArrayOutputStream has no effect, so the queued callback can
                    // still read the bytes when it runs later.
                    baos.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            mslict.cropPhoto(srcFileUri, destUri);
        }
    }

    /**
     * Same flow as the gallery version, except that the bitmap comes from mslict.getBitmapFromUri.
     */
    static public void cropOrReturnImageForCamera(Context context, Uri sourceUri, Uri output) {
        final String systemVender = SystemInformation.getSystemVender();
        if(systemVender.equals("xiaomi")) {
            try  {
                Bitmap bitmap = mslict.getBitmapFromUri(sourceUri);
                if(bitmap != null) {
                    final ByteArrayOutputStream baos=new  ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    ((Cocos2dxActivity)CommUtils.getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = baos.toByteArray();
                            if(bytes.length > 0) {
                                JNIStub.UserAvatarSelectionCB(true, bytes, "");
                                return;
                            }
                            JNIStub.UserAvatarSelectionCB(false, null, "Failed");
                        }
                    });
                    baos.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            mslict.cropPhoto(sourceUri, output);
        }
    }

    /**
     * Cleared on the first call, so only the first startFileLogging in a process does any work.
     */
    private static boolean adb_logcat_once = true;

    /**
     * need_send is computed on the calling thread and the rest runs through executeOnThreads. A
     * non-empty log from an earlier run is copied to a file stamped with the date and time and
     * emailed only if the copy succeeds. The log is then deleted and recreated, and logcat is
     * restarted to write into it.
     */
    public static void startFileLogging(Context context, String destEmailAddress) {
        if(!adb_logcat_once) return;
        adb_logcat_once = false;

        final File sdk_log_file = new File(context.getExternalFilesDir(null), "sdk_log.txt");
        final boolean need_send = sdk_log_file.exists() && sdk_log_file.length() > 0;
        CoroutinesKt.executeOnThreads(() -> {
            try {
                if(need_send) {
                    final String dateNow = (new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")).format(new Date());
                    final File sdk_log_file_to_send = new File(context.getExternalFilesDir(null), "sdk_log_to_send_" + dateNow + ".txt");
                    boolean copyOk = EmailSenderUtils.copyFile(sdk_log_file, sdk_log_file_to_send);
                    if(copyOk) {
                        EmailSenderUtils.sendSdkLogEmail(sdk_log_file_to_send, destEmailAddress);
                    }
                }
                sdk_log_file.delete();
                // waitFor makes the buffer clear finish before capture starts, so the new file
                // does not repeat old lines.
                Runtime.getRuntime().exec("logcat -c").waitFor();   //clear the logcat buffer
                sdk_log_file.createNewFile();
                // This process is not waited for; it keeps appending timestamped logcat lines to
                // the file in the background.
                Runtime.getRuntime().exec("logcat -v time -f " + sdk_log_file.getAbsolutePath());   //write logcat output to file
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "startFileLogging: xxxxxx");
            return Unit.INSTANCE;
        }, null);
    }
}
