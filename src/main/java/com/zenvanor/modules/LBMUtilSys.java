/*
 * Exposes device, window, storage, hashing, permission and app-launch operations to Lua scripts
 * through one lazily created instance returned by getInstance. Most asynchronous methods take a
 * callback number and answer through ZenvaNor.ReturnCallerSuccess. Some answer at once, others
 * later from a UI-thread runnable, a dialog listener, a background thread or an activity result.
 * Methods prefixed sync_ return their values directly as an Object[] instead. Many operations
 * reach the current activity through mslict.getMslIctInstance(), so that activity must already
 * exist. Shared state includes the remembered keep-screen-on flag and brightness, a once-only init
 * guard, and the audio picker's launcher and pending callback number.
 */
package com.zenvanor.modules;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.calvoria.mslict.CommUtils;
import com.calvoria.mslict.Encryptor;
import com.calvoria.mslict.JNIStub;
import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.PermissionPageManagement;
import com.calvoria.mslict.PermissionUtil;
import com.calvoria.mslict.R;
import com.calvoria.mslict.SystemInformation;
import com.calvoria.mslict.appstore.AppUpgradeMgr;
import com.calvoria.mslict.coroutines.CoroutinesKt;
import com.calvoria.mslict.email.EmailSenderUtils;
import com.calvoria.mslict.mslict;
import com.calvoria.mslict.services.BLEBindService;
import com.calvoria.mslict.zxing.scan.CaptureActivity;
import com.calvoria.notification.PushHelper;
import com.lorreno.opensdk.utils.LCOpenSDK_Utils;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.functions.appsettings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util functions.
 */

public class LBMUtilSys {
    static final String TAG = LBMUtilSys.class.getSimpleName();

    /**
     * Name of the SharedPreferences file holding the user cache, where both keys and values pass
     * through Encryptor before being stored.
     */
    private static final String user_sp = "cipher";
    /**
     * Name of the SharedPreferences file used by setLocalData and sync_getLocalData, where keys
     * and values are stored as given.
     */
    private static final String local_sp = "localData";
    /**
     * Plain key for the cached user list; cacheUserList and sync_getCacheUserList both pass it
     * through Encryptor's two-argument variant before using it as the preference key.
     */
    private static final String cacheUserListKey = "CachedUids";
    /**
     * Filled lazily by isScreenOn on first use and reused afterwards.
     */
    private static PowerManager pm = null;
    /**
     * Holds the interactive state seen when the instance was created or at the last 0/1
     * keepScreenUnlock call; keepScreenUnlock(-1) applies this value.
     */
    private static boolean currScreenKeepUnlock = false;

    /**
     * Null until setScreenBrightness receives a valid 0..1 value; it then stores the system
     * brightness scaled to the 0..1 window range, for a later -1 call to apply.
     */
    private Float currScreenBrightness;

    /**
     * Created on the first getInstance call and reused afterwards; setForceOrientation checks it
     * before touching the activity.
     */
    static LBMUtilSys s_instance = null;

    public static final String PKG_NAME_JD = "com.jingdong.app.mall";
    public static final String PKG_NAME_TAOBAO = "com.taobao.taobao";

    public static final String PKG_NAME_TAOBAO_SHOP = "com.taobao.android.shop.activity.ShopHomePageActivity";
    public static final String PKG_NAME_TAOBAO_DETAIL = "com.taobao.tao.detail.activity.DetailActivity";

    /**
     * Works as a once-only guard for initUmengSDK: the first call sets it to false, and every
     * later call returns true without doing the setup again.
     */
    boolean allowedPrivacy = true;
    /**
     * Callback number of the pending audio pick, written by openAudioFilePicker and read when the
     * picker result arrives, so only one pick can be answered at a time.
     */
    private int audioCbsn = 0;

    /**
     * Creates the instance on first call and at that moment records whether the screen is
     * interactive, which needs the main activity to exist already because isScreenOn gets
     * PowerManager from it.
     */
    public static LBMUtilSys getInstance() {
        if (s_instance == null) {
            s_instance = new LBMUtilSys();
            currScreenKeepUnlock = isScreenOn();
        }
        return s_instance;
    }

    /////////////////////////////////////////// 应用相关 ///////////////////////////////////////////

    /**
     * 重启APP
     * @param _cbSn
     */
    public void recreateApp(int _cbSn) {
        // Runs the native restart hook first, then recreates the activity on the UI thread; the
        // Lua callback is answered with true only after recreate() has been called from that
        // runnable.
        mslict ctx = mslict.getMslIctInstance();

        System.out.println("**** LBMUtilSys::recreateApp:");
        int ret = JNIStub.RestartApp();
        System.out.println("JNIStub.RestartApp()=" + ret);
        ctx.runOnUiThread(new Runnable() {
            public void run() {

                ctx.recreate();
                System.out.println("Activity::recreate()");
                ZenvaNor.ReturnCallerSuccess(_cbSn, true);
            }
        });
    }

    /**
     * 退出APP
     * @param _cbSn
     */
    public void exitApp(int _cbSn)
    {
        // Reloads the home screen rather than ending the process, then answers the callback with
        // true.
        mslict.reloadHome();

        // Return the result to lua immediately.
        ZenvaNor.ReturnCallerSuccess(_cbSn, true);
    }

    /**
     * Keep screen unlock. 屏幕常亮
     */
    public void keepScreenUnlock(int _cbSn, Double _b){
        // The Double is truncated to int, so 0.9 becomes 0 and turns the flag off; only -1, 0 and
        // 1 are accepted and anything else answers false without touching the window.
        int b = _b.intValue();
        boolean on_off_status = true;
        if (b == -1){
            // -1 applies the remembered state instead of a new one; for example, after a call with
            // 1 while the screen was interactive, currScreenKeepUnlock is true, so -1 adds the
            // keep-on flag again.
            on_off_status = currScreenKeepUnlock;
        }else if (b == 0){
            on_off_status = false;
            // Both 0 and 1 refresh the remembered value from the current interactive state before
            // the new flag is applied.
            currScreenKeepUnlock = isScreenOn();
        }else if (b == 1){
            on_off_status = true;
            currScreenKeepUnlock = isScreenOn();
        }else{
            // wrong params;
            ZenvaNor.ReturnCallerSuccess(_cbSn, false);
            return;
        }

        setKeepScreenOnOff(on_off_status);
        // Return the result to lua immediately.
        ZenvaNor.ReturnCallerSuccess(_cbSn, true, null);
    }

    /**
     * Window flags must be changed on the UI thread, so the flag is added or cleared inside a
     * runnable, and the Lua caller is answered before that runnable has run.
     */
    private void setKeepScreenOnOff(boolean onOff){
        // here we just need a simple runnable without return value, so we use "runOnUiThread"
        mslict.getMslIctInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onOff){
                    mslict.getMslIctInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else{
                    mslict.getMslIctInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * 检查屏幕是否开启或电源状态
     * @return
     */
    private static boolean isScreenOn() {
        // PowerManager is fetched once from the main activity and cached in the static field for
        // later calls.
        if (pm == null){
             pm = (PowerManager)mslict.getMslIctInstance().getSystemService(Context.POWER_SERVICE);
        }
        // isInteractive reports whether the device is awake and ready for the user, which is the
        // value stored as the keep-screen state.
        return pm.isInteractive(); //判断是否点亮或常亮状态;
    }

    /**
     * Set screen brightness. 设置亮度
     * _bright: Double 0~1.0;
     */
    public void setScreenBrightness(int _cbSn, Double _bright){
        // Accepts -1, meaning restore the remembered brightness, or a value from 0 to 1; any other
        // value answers false without changing the window.
        float bright = _bright.floatValue();
        if (bright == -1){
            // A restore request before any valid set has nothing to restore, so it answers false.
            if (currScreenBrightness == null){
                // wrong params;
                ZenvaNor.ReturnCallerSuccess(_cbSn, false);
                return;
            }
            bright = currScreenBrightness;
        }else if (0 <= bright && bright <= 1.0){
            // Remembers the system brightness before the new value is applied; the setting ranges
            // 0-255, so a system value of 128 is stored as about 0.502.
            currScreenBrightness = getSystemBrightness() / 255; // 记住上一次的亮度
        }else{
            // wrong params;
            ZenvaNor.ReturnCallerSuccess(_cbSn, false);
            return;
        }

        // set screen brightness.
        setScreenBrightness(bright);
        // Return the result to lua immediately.
        ZenvaNor.ReturnCallerSuccess(_cbSn, true, null);
    }

    // here we just need a simple runnable without return value, so we use "runOnUiThread"
    private void setScreenBrightness(float bright){
        // screenBrightness only affects this window, and window attributes have to be set on the
        // UI thread, hence the runnable.
        mslict.getMslIctInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = mslict.getMslIctInstance().getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = bright;
                window.setAttributes(layoutParams);
            }
        });
    }

    //查询系统屏幕亮度值 0-255
    private float getSystemBrightness() {
        // Stays 0 if the setting cannot be read, so a later restore would apply 0 brightness.
        float systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getFloat(mslict.getMslIctInstance().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    private boolean isHtmlText(String text){
        // Treats the text as HTML as soon as it contains any angle-bracket pair: "see <b>this</b>"
        // matches, while "a < b" with no closing bracket does not.
        String regexp = "<([^>]*)>";
        Pattern p = Pattern.compile(regexp);
        Matcher matcher = p.matcher(text);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Show a message to notify user. 提示框
     * @param _cbSn
     * @param dict:
     *        title: title of the dialog;
     *        message: the message string showed in the dialog;
     *        button1: text of the positive button;
     *        button2: text of the negative button;
     */
    public void osAlert(int _cbSn, HashMap dict){
        // All four values are read as Strings, so a non-String entry in the map makes this cast
        // throw before the dialog is built.
        String title = (String) dict.get("title");
        String message = (String) dict.get("message");	// if message==null, then just no display any.
        String button1 = (String) dict.get("button1");
        String button2 = (String) dict.get("button2");

        AlertDialog.Builder builder = new AlertDialog.Builder(mslict.getMslIctInstance());

        builder.setTitle(title != null ? title : "Title");

        if (message != null)
        {
            // HTML messages go into a custom layout whose TextView renders the HTML and has a link
            // movement method so anchors are clickable; plain text uses the builder's own message.
            if(isHtmlText(message))
            {
                View view = mslict.getMslIctInstance().getLayoutInflater().inflate(R.layout.alertdialog_large_text, null);
                builder.setView(view);
                ((TextView)view.findViewById(R.id.large_text)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView)view.findViewById(R.id.large_text)).setText(Html.fromHtml(message));
            }
            else
            {
                builder.setMessage(message);
            }
        }

        // no button given, show a default one.
        if (button1 == null && button2 == null) {
            // With neither button given, a single positive "OK" button is used, so the dialog
            // always has at least one way to answer the callback.
            button1 = "OK";
        }
        if(button1 != null)
        {
            // The positive button answers the callback with {1} and the negative one with {2},
            // which lets Lua tell which button was pressed.
            builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Object[] result = new Object[] { 1 };
                    ZenvaNor.ReturnCallerSuccess(_cbSn, result);
                }
            });
        }

        if(button2 != null) {
            builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Object[] result = new Object[] { 2 };
                    ZenvaNor.ReturnCallerSuccess(_cbSn, result);
                }
            });
        }

        // The builder is filled on the calling thread, but the dialog is created and shown in a
        // runnable posted through the activity's handler, since dialogs must be shown on the UI
        // thread.
        mslict.runOnUiThread(mslict.getMslIctInstance().mHandler, new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = builder.create();
                // Taps outside the dialog do not close it.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });

        return;
    }

    /**
     * 初始化Umeng组件
     * @param _cbSn
     */
    public void initUmengSDK(int _cbSn){
        //exit if it's been initiallized.
        CommUtils.WriteGlobalLogFile("******************* initUmengSDK()");
        // Later calls skip the setup and answer true straight away.
        if (!allowedPrivacy){
            ZenvaNor.ReturnCallerSuccess(_cbSn, true);
            return ;
        }

        allowedPrivacy = false;
        // The SDK setup runs on the AsyncTask thread pool so the calling thread is not blocked.
        Executor threadPool = AsyncTask.THREAD_POOL_EXECUTOR;
        threadPool.execute(()->{
            try {
                PushHelper.init(MslIctApplication.getApplication().getApplicationContext());
                LCOpenSDK_Utils.enableLogPrint(false);
            } catch (Exception ee) {
                // Returning from the catch still runs the finally block, so a failed push setup
                // still requests permissions, records "firstOpened" and answers the callback with
                // true.
                return;
            }
            finally {
                requestMustPermissions();
                SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(MslIctApplication.getApplication());
                SharedPreferences.Editor editor = defaultPref.edit();
                // Marks in the default preferences that the app has been opened, using apply so
                // the write finishes in the background.
                editor.putBoolean("firstOpened", true);
                editor.apply();
                ZenvaNor.ReturnCallerSuccess(_cbSn, true);
            }
        });
    }

    /*
      推送通知需要通知权限，未开启时动态申请
     */
    public void requestMustPermissions(int cbSn){
        // Asks for the notification permission if needed, then answers true at once without
        // waiting for the user's choice.
        requestMustPermissions();
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    private void requestMustPermissions(){
        Context mainContext = mslict.getMslIctInstance();
        // Only Android 13 and later need a runtime grant for posting notifications, so earlier
        // versions do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            NotificationManager manager = mainContext.getSystemService(NotificationManager.class);
            boolean isEnabled = manager.areNotificationsEnabled();

            if (isEnabled) {
                // 有通知权限，直接return
                return;
            }

            if (!isEnabled) {
                // 动态申请权限
                HashMap<String, String> permissionNeededList = new HashMap<>();
                permissionNeededList.put("1", Manifest.permission.POST_NOTIFICATIONS);
                // Hands the request to PermissionUtil with the optional request code in place of a
                // Lua callback number.
                PermissionUtil.checkPermissionCbSn(permissionNeededList, PermissionUtil.RequestPermissionCode_Optional);
            }
        }
    }

    public void requestBLEPermissions(int cbSn){
        // From Android 12 the Bluetooth connect and scan permissions are requested as well;
        // location is added only when fine or coarse location is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 已有定位权限时只申请蓝牙权限，否则一起申请
            HashMap<String, String> map = new HashMap<>();
            if (PermissionUtil.checkPermissionIsGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    PermissionUtil.checkPermissionIsGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Keys "3" and "4" stay the same in both branches, so the permission tied to each
                // key does not change with the location state.
                map.put("3", Manifest.permission.BLUETOOTH_CONNECT);
                map.put("4", Manifest.permission.BLUETOOTH_SCAN);
            } else {
                map.put("1", Manifest.permission.ACCESS_FINE_LOCATION);
                map.put("2", Manifest.permission.ACCESS_COARSE_LOCATION);
                map.put("3", Manifest.permission.BLUETOOTH_CONNECT);
                map.put("4", Manifest.permission.BLUETOOTH_SCAN);
            }
            // The callback number is passed on to PermissionUtil, which answers Lua; this method
            // does not answer the callback itself.
            PermissionUtil.checkPermissionCbSn(map, cbSn);
        }else{
            HashMap<String,String> map = new HashMap<>();
            //GPS获取权限需要
            map.put("1", Manifest.permission.ACCESS_FINE_LOCATION);
            map.put("2", Manifest.permission.ACCESS_COARSE_LOCATION);
            // Below Android 12 only the two location permissions are requested, under keys "1" and
            // "2".
            PermissionUtil.checkPermissionCbSn(map, cbSn);
        }
    }

    public void initializeBLESdk(int cbSn){
        // Bluetooth is set up only once; later calls see the existing manager and just answer the
        // callback.
        if (mslict.getBluetoothMgrObj() == null) {
            mslict.initBluetooth();
        }
        ZenvaNor.ReturnCallerSuccess(cbSn);
    }

    public void copyFileToPath(int cbSn, String srcURIPath, String newPath) {
        boolean isSucc = false;
        try {
            // The source is opened through the content resolver, so it can be a content URI
            // string, and the destination is a plain file path that is created or overwritten.
            Uri imageUri = Uri.parse(srcURIPath);
            try (InputStream inputStream = mslict.getMslIctInstance().getContentResolver().openInputStream(imageUri);
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;

                // Copies in 1024-byte chunks. Lua gets true only after both streams are closed, and
                // any exception gives false.
                // 读取输入流并写入到文件输出流
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.close();
                inputStream.close();
                isSucc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the callback is always answered
            // exactly once from this method.
            ZenvaNor.ReturnCallerSuccess(cbSn, isSucc);
        }
    }

    public void checkPermission(int cbSn, HashMap<String, String> permissionNeededList)
    {
        // The map of request keys to permission names is passed through unchanged, and
        // PermissionUtil answers the callback.
        PermissionUtil.checkPermissionCbSn(permissionNeededList, cbSn);
    }

    public void gotoAppSetting(int cbSn) {
        // Opens the app's system settings page and answers true without waiting for the user to
        // return.
        PermissionPageManagement.goToSetting(mslict.getMslIctInstance());
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public void scanCode(int cbSn, HashMap<String, String> texts){
        mslict.getMslIctInstance();
        Context mainContext = mslict.getContext();
        // The scanner activity gets the prompt texts and the callback number as extras; this
        // method answers nothing itself, leaving the result to the scanner screen.
        Intent it = new Intent();
        it.setClass(mainContext, CaptureActivity.class);
        it.putExtra("texts", texts);
        it.putExtra("callSn", cbSn);
        mainContext.startActivity(it);
    }

    private boolean isAppInstalled(String packageName){
        PackageInfo packageInfo = null;
        try{
            // Any failure, including an unknown package, leaves packageInfo null, so the method
            // returns false instead of throwing.
            packageInfo = MslIctApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        }catch (Exception ee){}
        return packageInfo != null;
    }

    public void openProductDetail(int cbSn, String taobao_jd_pkg, String deeplink_url) {
        do {
            if (TextUtils.isEmpty(taobao_jd_pkg) || !isAppInstalled(taobao_jd_pkg)){
                // open website;
                try{
                    Pattern r = Pattern.compile("(http[s]?):");
                    Matcher m = r.matcher(deeplink_url);
                    if (m.find()) {
                        mslict.openURL(deeplink_url);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // break leaves the one-pass do/while, skipping the app launch and going straight
                // to the reply, so the caller always gets true whether or not anything opened.
                break;
            }

            // deep link URL
            Map<String, String> shop_params = new HashMap<>();
            if (taobao_jd_pkg.equals(PKG_NAME_JD) || taobao_jd_pkg.equals(PKG_NAME_TAOBAO)) {
                Uri uri = Uri.parse(deeplink_url);
                Set<String> parameterNames = uri.getQueryParameterNames();
                for (String name : parameterNames) {
                    String value = uri.getQueryParameter(name);
                    shop_params.put(name, value);
                }
            }
            String shop_id = "";
            if (!shop_params.isEmpty() && shop_params.containsKey("shop_id")) {
                shop_id = shop_params.get("shop_id");
            }
            // Reached only when the named app is installed.
            gotoProductDetail(taobao_jd_pkg, deeplink_url);
        }while(false);
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    /**
     * Builds a VIEW intent for the installed app: one shopping package gets an explicit detail
     * activity and keeps the link as is, while the other has its link rewritten into that app's
     * own deep link.
     */
    private void gotoProductDetail(String pkg_name, String deeplink_url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (pkg_name.equalsIgnoreCase(PKG_NAME_TAOBAO)) {
            intent.setClassName(PKG_NAME_TAOBAO, PKG_NAME_TAOBAO_DETAIL);
        } else if (pkg_name.equalsIgnoreCase(PKG_NAME_JD)) {
            try{
                Pattern pt = Pattern.compile("\\D*(\\d*).*");
                Matcher matcher = pt.matcher(deeplink_url);
                if (matcher.find()) {
                    String prod_id  = matcher.group(1);
                    // The captured id is inserted into a fixed deep-link template, replacing the
                    // original URL.
                    deeplink_url = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22" + prod_id + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
                }else{
                    return;
                }
            }catch (Exception e){
                return;
            }
        }
        Uri uri = Uri.parse(deeplink_url);
        intent.setData(uri);
        // The activity is started from the application context rather than an activity, which
        // requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MslIctApplication.getApplication().getApplicationContext().startActivity(intent);
        return;
    }

    //////////////////////////////// 字符串处理相关 ////////////////////////////////////

    //Sync methods
    public Object[] sync_ContainsVariable(String inMsg){
        // Wraps the single result in a one-element array, the form used by the sync_ methods to
        // return values directly to Lua.
        return new Object[]{CommUtils.containsVariable(inMsg)};
    }

    public void openSettingPage(int callSn, String taoBaoPdtInfor) {
        // Forwards both the callback number and the product text to AppSettings, which answers the
        // callback.
        AppSettings.openSettingPage(callSn, taoBaoPdtInfor);
    }

    public void gotoProductShop(int cbSn, Map<String, String> shopLinks) {
        // The map supplies three links: the package name of the app to launch, an in-app deep
        // link, and a web link used when that app is missing.
        String pkgName = shopLinks.get("pkgName"); //explicitly announce launching which app.
        String shopUrl = shopLinks.get("shopUrl"); //the valid deeplink URL
        String webUrl = shopLinks.get("webUrl"); //the web shop.

        do {
            // Falls back to the web link under the same rules as openProductDetail: only a link
            // containing "http:" or "https:" is opened, and the caller still gets true.
            if (TextUtils.isEmpty(pkgName) || !isAppInstalled(pkgName)){
                // open website;
                try{
                    Pattern r = Pattern.compile("(http[s]?):");
                    Matcher m = r.matcher(webUrl);
                    if (m.find()) {
                        mslict.openURL(webUrl);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            // deep linked.
            Intent it = new Intent();
            // Only this package is given ACTION_VIEW; other installed packages get an intent that
            // carries just the deep-link data.
            if (pkgName.equals(PKG_NAME_TAOBAO)) {
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(shopUrl));
            }
            it.setData(Uri.parse(shopUrl));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from the application context, which is why the new-task flag is set just
            // before.
            MslIctApplication.getApplication().getApplicationContext().startActivity(it);
        }while(false);

        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public Object[] sync_getDeviceInformation(){
        // Six app and device entries are always filled in; the vendor and brand entries are added
        // only when a value was found.
        HashMap<String, Object> dict = new HashMap<>();

        try {
            dict.put("appPkgName", mslict.getAppPkgName());
            dict.put("appVersionName", mslict.getVersionName());
            dict.put("appVersionCode", mslict.getVersionCode());
            dict.put("appName", mslict.getAppName());
            dict.put("deviceUuid", mslict.getUDID());
            dict.put("deviceToken", mslict.getDeviceToken());
            dict.put("deviceModel", mslict.getDeviceModel());
            dict.put("androidVersion", mslict.getAndroidVer());
            String systemVender = SystemInformation.getSystemVender();
            if (systemVender != null) {
                dict.put("deviceVender", systemVender);
            }
            String mobileBrand = AppUpgradeMgr.INSTANCE.getMobileBrand();
            if(!TextUtils.isEmpty(mobileBrand)) {
                dict.put("mobileBrand", mobileBrand);
            }
        }catch(Exception ee){
            ee.printStackTrace();
           // Any exception discards the partly filled map and returns {null}.
           return new Object[]{null};
        }

        return new Object[]{dict};
    }

    /**
     * 用java原生的sha256实现
     * @param inputData
     * @return
     */
    public Object[] sync_nativeSHA256(String inputData) {
        // Input must be a hex string, two characters per byte; an odd length is rejected before
        // parsing.
        if(inputData.length() % 2 != 0){
            return new Object[]{false, "error of HEX string length"};
        }
        try {
            byte[] byteInput = new byte[inputData.length() / 2];
            for (int  i = 0; i < byteInput.length; i++){
                // Each pair of hex digits becomes one byte, for example "0a" becomes 10 and "ff"
                // becomes -1 once narrowed; a non-hex pair throws NumberFormatException, which
                // returns {false, exception text}.
                byteInput[i] = (byte) (0xff & Integer.parseInt(inputData.substring(i * 2, i * 2 + 2),16));
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // 计算byte数组的摘要
            md.update(byteInput);
            byte[] outputData = md.digest();


            //转换字节为十六进制
            StringBuffer hexStringBuffer = new StringBuffer();
            for (int i = 0; i < outputData.length; i++) {
                // Prints each digest byte as two lowercase hex digits, giving a 64-character
                // result for the 32-byte SHA-256 digest.
                hexStringBuffer.append(String.format("%02x", outputData[i]));
            }
            String s = hexStringBuffer.toString();
            return new Object[]{true, s};

        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{false, "" + e };
        }
    }

    public Object[] sync_sha512(String strings){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // Unlike sync_nativeSHA256, the input here is text and is hashed as its UTF-8 bytes.
            byte[] hash = digest.digest(strings.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff makes a negative byte print as positive, so -1 prints as "ff";
                // one-digit values get a leading zero, so 5 becomes "05", giving 128 hex
                // characters in total.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return new Object[]{true, hexString.toString()};
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new Object[]{false, "SHA-512 algorithm not available"};
        }
    }

    public Object[] sync_nativeHmacSHA512(String inputData, String key_secret) {
        try {
            // 使用HMAC-SHA512算法进行计算
            Mac hmac = Mac.getInstance("HmacSHA512");
            // An empty key makes SecretKeySpec throw, and the caller then gets {false}.
            SecretKeySpec secretKey = new SecretKeySpec(key_secret.getBytes(), "HmacSHA512");
            // The key and the input are converted with the platform default charset.
            hmac.init(secretKey);
            // 计算byte数组的hmac
            byte[] hmacBytes = hmac.doFinal(inputData.getBytes());
            if (hmacBytes != null) {
                //转换字节为十六进制
                StringBuilder sb = new StringBuilder(hmacBytes.length * 2);
                for (int i = 0; i < hmacBytes.length; i++) {
                    // The 64-byte HMAC-SHA512 result becomes 128 lowercase hex characters.
                    sb.append(String.format("%02x", hmacBytes[i]));
                }
                String s = sb.toString();
                return new Object[]{true, s};
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        // Reached when any step throws; failure carries no message, unlike the SHA helpers.
        return new Object[] {false};
    }

    public Object[] sync_getPhoneDirectoryPath() {
        Activity mainActivity = mslict.getMslIctInstance();
        // Uses the app-specific external directory named "poecam", creating it if it does not
        // exist yet.
        File sDir = mainActivity.getExternalFilesDir("poecam");
        if(!sDir.exists()){
            sDir.mkdir();
        }
        return new Object[] {sDir.getAbsolutePath()};
    }

    /**
     * 获取推送Push Token
     * @return
     */
    public Object[] sync_getAppPushToken(){
        try{
            // Returns whatever token mslict currently holds; an exception while reading it returns
            // {null}.
            String token = mslict.getDeviceToken();
            Log.i(TAG, "appPushToken obtained");
            return new Object[]{token};
        }catch (Exception ee){
            return new Object[]{null};
        }
    }

    /**
     * 通知服务端用户id
     * @param cbSn
     * @param replacePostUrl
     */
    public void setUserIdOnGooglePlay(int cbSn, String replacePostUrl){
        // The user id is sent only in the Google Play flavor, but the callback is answered with
        // true in every case.
        if (mslict.isGooglePlayVersion())
        {
            PushHelper.setUserIdOnGooglePlay(replacePostUrl);
        }
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    // 生成去掉"-"的随机UUID作为Nonce
    public Object[] sync_getNonce(){
        // Removing the dashes from a random UUID leaves 32 hex characters.
        String uuid = UUID.randomUUID().toString().replace("-","");
        return new Object[]{uuid};
    }

    public Object[] sync_getGatewayIp(){
        WifiManager wifiManager = (WifiManager)(MslIctApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        boolean isOK = false;
        String gateway = "";
        if (dhcpInfo != null){
            isOK = true;
            long netWorkGate = dhcpInfo.gateway;
            // 按小端字节序转换为点分十进制
            gateway = (netWorkGate & 0xFF) + "." + ((netWorkGate >> 8) & 0xFF) + "." + ((netWorkGate>> 16) & 0xFF)+ "." + (netWorkGate >> 24 & 0xFF);
        }
        // If there is no DHCP information, the result is {false, ""}.
        return new Object[]{isOK, gateway};
    }

    public void setLocalData(int cbSn, String key, String data){
        // commit writes synchronously, so a sync_getLocalData call right after this sees the new
        // value.
        MslIctApplication.getApplication().getSharedPreferences(local_sp, Context.MODE_PRIVATE)
                .edit()
                .putString(key, data)
                .commit();
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public Object[] sync_getLocalData(String key){
        String stored = MslIctApplication.getApplication().getSharedPreferences(local_sp, Context.MODE_PRIVATE)
                .getString(key, "");
        // A missing key and a stored empty string both give {false, ""}.
        boolean isEmptyData = TextUtils.isEmpty(stored);
        return new Object[]{!isEmptyData, stored};
    }

    public void reportCrashInfo(int cbSn, String crashInfo){
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public void reportLuaException(int cbSn, String subject, String errMsg){
        EmailSenderUtils.sendEmailContent(subject, errMsg);
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public void cacheUserInfo(int cbSn, String uid, String userInfo){
        // The uid gets the "swuser" prefix before encryption, and the getter and remover rebuild
        // the key the same way, so all three must keep that prefix in step.
        String encode_uid = Encryptor.encryptString("swuser" + uid);
        String encodeUserInfo = Encryptor.encryptString(userInfo);
        MslIctApplication.getApplication().getSharedPreferences(user_sp, Context.MODE_PRIVATE)
                .edit()
                .putString(encode_uid, encodeUserInfo)
                .commit();
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public Object[] sync_getCacheUserInfo(String uid){
        String encode_uid = Encryptor.encryptString("swuser" + uid);
        String stored = MslIctApplication.getApplication().getSharedPreferences(user_sp, Context.MODE_PRIVATE)
                .getString(encode_uid, "");
        boolean isEmptyData = TextUtils.isEmpty(stored);
        // An empty or missing entry is returned as is without decryption; otherwise the stored
        // value is decrypted before it is returned.
        String decodeUserInfo = isEmptyData ? stored : Encryptor.decryptString(stored);
        return new Object[]{!isEmptyData, decodeUserInfo};
    }

    public void removeCachedUserInfo(int cbSn, String uid){
        String encode_uid = Encryptor.encryptString("swuser" + uid);
        MslIctApplication.getApplication().getSharedPreferences(user_sp, Context.MODE_PRIVATE)
                .edit()
                .remove(encode_uid)
                .commit();
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public void cacheUserList(int cbSn, String userList){
        // Uses Encryptor's two-argument variant for both key and value, so sync_getCacheUserList
        // must use the matching variant to find and decrypt the list.
        String encode_list = Encryptor.encryptString(cacheUserListKey, true);
        String encodeUserInfo = Encryptor.encryptString(userList, true);
        MslIctApplication.getApplication().getSharedPreferences(user_sp, Context.MODE_PRIVATE)
                .edit()
                .putString(encode_list, encodeUserInfo)
                .commit();
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public Object[] sync_getCacheUserList(){
        String encode_uid = Encryptor.encryptString(cacheUserListKey, true);
        String stored = MslIctApplication.getApplication().getSharedPreferences(user_sp, Context.MODE_PRIVATE)
                .getString(encode_uid, "");
        boolean isEmptyData = TextUtils.isEmpty(stored);
        String decodeUserInfo = isEmptyData ? stored : Encryptor.decryptString(stored, true);
        return new Object[]{!isEmptyData, decodeUserInfo};
    }

    public void sendEmailContent(int cbSn, String subject, String content){
        EmailSenderUtils.sendEmailContent(subject, content);
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    public Object[] sync_parseUrl(String url){
        Uri uri = Uri.parse(url);
        Set<String> parameterNames = uri.getQueryParameterNames();
        Map<String, String> shop_params = new HashMap<>();
        for (String name : parameterNames) {
            String value = uri.getQueryParameter(name);
            shop_params.put(name, value);
        }
        shop_params.put("scheme", uri.getScheme());
        shop_params.put("host", uri.getHost());
        // Uri.getPort gives -1 when the URL has no port, so the map then holds "-1"; a query
        // parameter named scheme, host or port is overwritten by these entries.
        shop_params.put("port", String.valueOf(uri.getPort()));
        return new Object[]{shop_params};
    }

    public void saveBas64ImageToAlbum(int cbSn, String base64Image){
        boolean isSucc = false;
        byte[] bytes = new byte[0];
        try {
            // Invalid base64 leaves isSucc false, and the callback then gets false without the
            // album being touched.
            bytes = Base64.decode(base64Image, Base64.DEFAULT);
            isSucc = true;
        }catch (Exception ee){
        }
        // On a successful decode, whatever addBitmapToAlbum returns is passed to Lua unchanged.
        Object obj = isSucc ? mslict.addBitmapToAlbum(bytes, 0, bytes.length) : isSucc;
        ZenvaNor.ReturnCallerSuccess(cbSn, obj);
    }

    // Show a toast on the screen.
    public void makeToastShow(int cbSn, String msg){

        // Note: here we must run on UI thread, otherwise the
        // program will crash.
        mslict.getMslIctInstance().runOnUiThread(()->{
            Toast.makeText(
                    mslict.getMslIctInstance(),
                    msg,
                    Toast.LENGTH_SHORT
            ).show();
        });

        // Return the result to lua passively.
        ZenvaNor.ReturnCallerSuccess(cbSn, true);
    }

    //////////////////////////////// 更新模块相关 ////////////////////////////////////
    public void checkAppUpgrade(int cbSn){
        // Upgrade checking and the store page are handled by AppUpgradeMgr, which is given the
        // callback number to answer.
        AppUpgradeMgr.INSTANCE.checkAppUpgrade(cbSn);
    }
    public void gotoMarketAppDetail(int cbSn){
        AppUpgradeMgr.INSTANCE.gotoMarketAppDetail(cbSn);
    }
    public Object[] sync_getMobileSupportedArms() {
        // Returns the supported ABI information from AppUpgradeMgr as a single-element array.
        return new Object[]{AppUpgradeMgr.INSTANCE.getMobileSupportedArms()};
    }

    //////////////////////////////// 排查工具测试相关 ////////////////////////////////////
    public void queryHostAddress(int cbSn, String host){
        // Name lookup blocks, so it runs off the calling thread.
        CoroutinesKt.executeOnThreads(()->{
            String hostAddress = "";
            try {
                InetAddress ipAddr = InetAddress.getByName(host);
                hostAddress = ipAddr.getHostAddress();
            }catch (Throwable t){
                // Rethrowing sends any lookup failure to the error handler below, which answers
                // {false, ""}.
                throw new RuntimeException(t.getMessage());
            }
            ZenvaNor.ReturnCallerSuccess(cbSn, true,hostAddress);
            return null;
        }, (error)->{
            ZenvaNor.ReturnCallerSuccess(cbSn, false, "");
            return null;
        });
    }

    public Object[] sync_setGestureBarColor(double red , double green , double blue){
        CoroutinesKt.executeOnMainThread(()->{

            // The double components are truncated to int with full alpha, so (255, 0, 0) gives
            // opaque red 0xFFFF0000.
            int rgb = Color.argb(255, (int)red, (int)green, (int)blue);
            mslict.getMslIctInstance().getWindow().setNavigationBarColor(rgb);
            return null;
        }, (e)->{
            Log.d(TAG, "sync_setGestureBarColorEXp: " + e.getMessage());
            return null;
        });
        // Returns an empty array at once; the color is applied later on the main thread, and a
        // failure there is only logged.
        return new Object[]{};
    }
    public void umengEventSubmit(int cb, String param) {
        PushHelper.onEventObject(param);
        ZenvaNor.ReturnCallerSuccess(cb, true);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setForceOrientation(int cbsn, String orientation) {
        if (s_instance != null) {
            // "LandscapeRight" maps to normal landscape and "LandscapeLeft" to reverse landscape;
            // any other value, null included, locks the screen to portrait.
            if ("LandscapeRight".equals(orientation)) {
                mslict.getMslIctInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("LandscapeLeft".equals(orientation)) {
                mslict.getMslIctInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                mslict.getMslIctInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        ZenvaNor.ReturnCallerSuccess(cbsn, true);
    }
    public void setEnableMultipleTouch(int cbsn, boolean enable) {
        // Passes the flag to the main activity and answers true right away.
        mslict.getMslIctInstance().setEnableMultipleTouch(enable);
        ZenvaNor.ReturnCallerSuccess(cbsn, true);
    }
    public Object[] sync_getFileDir() {
        // Returns the app's internal files directory as an absolute path.
        return new Object[]{MslIctApplication.getApplication().getFilesDir().getAbsolutePath()};
    }

    public void unpackZip(int cbSn, String filePath, String unPackPath) {
        // Extraction runs on a new thread, so the callback is answered only after every entry has
        // been handled or an exception ends the work.
        new Thread(() -> {
            try {
                File destDir = new File(unPackPath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // The trailing separator makes the prefix check exact: a target "/data/out/" does
                // not accept "/data/out2/x", which a bare "/data/out" prefix would.
                String destDirPath = destDir.getCanonicalPath() + File.separator;

                FileInputStream fis = new FileInputStream(filePath);
                try (ZipInputStream zis = new ZipInputStream(fis)) {
                ZipEntry zipEntry;
                while ((zipEntry = zis.getNextEntry()) != null) {
                    // skip entries that would be extracted outside of the target directory
                    if (!new File(destDir, zipEntry.getName()).getCanonicalPath().startsWith(destDirPath)) {
                        zis.closeEntry();
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        File dir = new File(destDir, zipEntry.getName());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        File file = new File(destDir, zipEntry.getName());
                        String filePath2 = file.getAbsolutePath();
                        // The parent directory is found from the last '/', and it is created first
                        // so entries can arrive without their own directory entries.
                        String extractedFileDir = filePath2.substring(0, filePath2.lastIndexOf('/'));
                        File extractedDir = new File(extractedFileDir);
                        if (!extractedDir.exists()) {
                            extractedDir.mkdirs();
                        }
                        try (FileOutputStream fos = new FileOutputStream(filePath2)) {
                            int b;
                            // Copies one byte at a time until the end of the current entry.
                            while ((b = zis.read()) != -1) {
                                fos.write(b);
                            }
                            zis.closeEntry();
                            fos.close();
                        }
                    }
                }

                zis.close();
                }
                ZenvaNor.ReturnCallerSuccess(cbSn, true);
            } catch (Exception e) {
                // Any failure, such as a missing archive, answers false with the exception
                // message.
                ZenvaNor.ReturnCallerSuccess(cbSn, false, e.getMessage());
            }
        }).start();
    }

    ///////////////////////////////////////////

    /**
     * Call Lua event notification. 调用Lua的通知
     * @param cbSn The callback Sn sent to lua side along with eventKey/eventContent.
     * @param eventKey
     * @param eventContent
     * @param eventContext
     */
    public void callLBMEventNotification (int cbSn, String eventKey, String eventContent, Object[] eventContext)
    {
        // A null context is replaced by an empty array, so the event is never sent with a null
        // context.
        Object[] _eventContext = new Object[]{};
        if(eventContext != null){
            _eventContext = eventContext;
        }
        callLBMEventNotification(eventKey, eventContent, _eventContext);
    }


    /**
     * Call Lua event notification. 调用Lua的通知
     * @param eventKey
     * @param eventContent
     * @param eventContext
     */
    public static void callLBMEventNotification (String eventKey, String eventContent, Object[] eventContext)
    {
        // Forwards the event to Lua through ZenvaNor.
        ZenvaNor.OnEvent(eventKey, eventContent, eventContext);
    }

    /**
     * Call Lua event notification. Overloaded method
     * @param eventKey
     * @param eventContent
     */
    public static void callLBMEventNotification(String eventKey, String eventContent)
    {
        // The two-argument form sends an empty context array.
        ZenvaNor.OnEvent(eventKey, eventContent, new Object[0]);
    }

    /**
     * Apply a blur effect to Bitmap.
     * @param image
     * @param radius
     * @return
     */
    private Bitmap blur(Bitmap image, float radius){
        // Blurs in place: the result is copied back into the given bitmap, and that same object is
        // returned.
        Context mainContext = mslict.getContext();
        RenderScript rs = RenderScript.create(mainContext);
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur takes a radius above 0 and up to 25 and throws otherwise; the
        // finally block still releases the RenderScript objects, whether or not the blur succeeds.
        try {
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(input);
            scriptIntrinsicBlur.forEach(output);
            output.copyTo(image);
            return image;
        } finally {
            input.destroy();
            output.destroy();
            scriptIntrinsicBlur.destroy();
            rs.destroy();
        }
    }

    /**
     * The callback gets {"jpeg", bytes} holding the blurred image as JPEG at quality 80, or an
     * empty array if the file cannot be decoded or any step fails.
     */
    public void wrapPngStrToBlurThenReturn(int cbsn, String png_path, double blur_level){
        CoroutinesKt.executeOnThreads(cbsn, ()->{
            Bitmap bitmap = BitmapFactory.decodeFile(png_path);
            do {
                // An unreadable or missing file decodes to null, and break skips straight to the
                // empty reply.
                if (bitmap == null){
                    break ;
                }
                bitmap = blur(bitmap, (float)blur_level);
                try {
                    Object[] retVals = new Object[]{"jpeg", null};
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    byte[] byteArray = outputStream.toByteArray();
                    retVals[1] = byteArray;
                    ZenvaNor.ReturnCallerSuccess(cbsn, retVals);
                    // Returning here after the reply keeps the empty reply below from being sent
                    // as well.
                    outputStream.close();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } while(false);

            ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{});
            return null;
        }, (cb, e1)->{
            // Exceptions not caught inside the task arrive here and also give an empty array.
            ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{});
            return null;
        });
    }

    public Object[] sync_isSupportBiometricCheck(){
        Boolean isSupport = false;
        // Only Android 11 and later are checked; older versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            BiometricManager biometricManager = BiometricManager.from(mslict.getMslIctInstance());
            // Accepts strong biometrics or the device credential; any status other than success,
            // such as no enrolled biometrics, leaves the result false.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    isSupport = true;
                    break;
            }
        }
        return new Object[]{isSupport};
    }

    public void biometricCheck(int cbsn, String title, String subTitle, String negativeButtonText){
        // The prompt uses the caller's title, subtitle and negative-button text.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subTitle)
                .setNegativeButtonText(negativeButtonText)
                .build();
        // The prompt is tied to the main activity and its callbacks run on the main executor; a
        // successful check answers true, while a failed attempt or an error answers false.
        BiometricPrompt biometricPrompt = new BiometricPrompt(mslict.getMslIctInstance(), ContextCompat.getMainExecutor(mslict.getMslIctInstance()),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        ZenvaNor.ReturnCallerSuccess(cbsn, true);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        ZenvaNor.ReturnCallerSuccess(cbsn, false);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        ZenvaNor.ReturnCallerSuccess(cbsn, false);
                    }
                });
        // authenticate is called on the UI thread; the callback is answered only from the
        // authentication callbacks.
        mslict.getMslIctInstance().runOnUiThread(()-> biometricPrompt.authenticate(promptInfo));
    }

    private String getAudioFileName(Uri data, ComponentActivity context) {
        // Reads the display name from the first row of the content query; a null cursor gives "".
        try (Cursor cursor = context.getContentResolver().query(data, null, null, null, null)) {
            String file_name = "";
            if (cursor != null) {
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                file_name = cursor.getString(nameIndex);
            }
            return file_name;
        }
    }

    private ActivityResultLauncher<Intent> audioPicker;
    /**
     * registerForActivityResult has to be called while the activity is being created, before it
     * starts, so this must run before openAudioFilePicker has anything to launch.
     */
    public void registerAudioActivityResult(ComponentActivity context) {
        audioPicker = context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            boolean isSucc = false;
            String file_name = "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A cancelled pick or missing data skips reading and replies (false, "", empty bytes).
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    Uri data = result.getData().getData();
                    try {
                        byte[] buff = new byte[1024];
                        int len = 0;
                        // The whole audio file is read into memory in 1024-byte chunks before the
                        // file name is looked up.
                        try (InputStream fis = context.getContentResolver().openInputStream(data)) {
                            while ((len = fis.read(buff)) != -1) {
                                baos.write(buff, 0, len);
                            }
                        }
                        file_name = getAudioFileName(data, context);
                        isSucc = true;
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                }
            }
            // Replies to the number saved by openAudioFilePicker, not to a number captured here,
            // so the most recent opener receives the result.
            ZenvaNor.ReturnCallerSuccess(audioCbsn, isSucc, file_name, baos.toByteArray());
        });
    }


    public void openAudioFilePicker(int cbsn) {
        // Without a registered launcher the call does nothing, and no callback is answered.
        if (audioPicker != null) {
            // Saved before launching so the result handler can find it; opening again before a
            // result arrives replaces it.
            audioCbsn = cbsn;
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("audio/*");
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            audioPicker.launch(chooseFile);
        }
    }

    public void startVideoPreview(int cbsn, String roomId) {
    }

    public void startLeCameraBluetooth(int cbsn, String deviceId, String productid, String wifiSsid, String wifiPwd) {
        Activity context = mslict.getMslIctInstance();
        context.runOnUiThread(() -> {
            // The device, product and Wi-Fi values are passed to the Bluetooth binding service as
            // extras.
            Intent leCameraServiceIntent = new Intent(context, BLEBindService.class);
            leCameraServiceIntent.putExtra("deviceId", deviceId);
            leCameraServiceIntent.putExtra("productId", productid);
            leCameraServiceIntent.putExtra("wifiName", wifiSsid);
            leCameraServiceIntent.putExtra("wifiPwd", wifiPwd);
            context.startService(leCameraServiceIntent);
        });
        // Answers true once the start has been posted to the UI thread, before the service has
        // actually started.
        ZenvaNor.ReturnCallerSuccess(cbsn, true);
    }

    public void getUmengId(int cbsn){
        // The id is fetched by PushHelper, which is given the callback number to answer.
        PushHelper.getUMIDString(cbsn);
    }

    public void setBuglyUid(int cbsn, String useId){
        PushHelper.setBuglyUid(useId);
        ZenvaNor.ReturnCallerSuccess(cbsn, true);
    }

    public void startLogcat(int cbsn, String destEmailAddress){
        // File logging is started with the main activity and the destination address, and the
        // callback is answered right away.
        CommUtils.startFileLogging(mslict.getMslIctInstance(), destEmailAddress);
        ZenvaNor.ReturnCallerSuccess(cbsn, true);
    }
}
//end
