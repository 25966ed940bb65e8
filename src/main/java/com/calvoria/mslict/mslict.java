/*
 * Serves as the engine's launcher activity and as a static bridge for code that calls into the
 * app: static members read sInstance, set at the start of onCreate. onCreate builds the map-view
 * delegate, binds MslIctService for its sound and HTTP interfaces, registers the audio picker's
 * result and rebuilds the alert-sound channels; onDestroy unbinds. Location calls are passed to
 * the delegate and fall back to -1, 0 or "" without one. Permission results become one state for
 * PermissionUtil; the rest wrap the media store, settings pages, package info and intents.
 */
package com.calvoria.mslict;

import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.mslict.interfaces.OnKeyBackClickListener;
import com.calvoria.mslict.mapview.IntfMapViewDelegate;
import com.calvoria.mslict.notibar.Utils;
import com.zenvanor.modules.LBMUtilSys;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMapLocationChangedListener;
import org.cocos2dx.lib.Cocos2dxMapLocationProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The launcher activity: the engine's activity, with the app's own members that the modules call.
 */
public class mslict extends Cocos2dxActivity implements Cocos2dxMapLocationProvider {
    /**
     * Set in each onCreate and not cleared, so static members act on the most recently created
     * activity; before the first onCreate it is null.
     */
    private static mslict sInstance;
    /** The app's location for the engine and the map views; null on the Google Play build. */
    private IntfMapViewDelegate mMapViewDelegate;

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    private OnKeyBackClickListener mBackListener;
    private static BluetoothManager sBluetoothMgr;
    private MslIctService.SoundServiceIntf mSoundService;
    /**
     * Both service fields receive the same binder; they stay null until onServiceConnected runs
     * after bindService, and again after a disconnect.
     */
    private MslIctService.HttpAjaxCallServiceIntf mHttpAjaxCallService;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to both interfaces, so the service's binder must implement each
            // of them or the cast throws.
            mSoundService = (MslIctService.SoundServiceIntf) service;
            mHttpAjaxCallService = (MslIctService.HttpAjaxCallServiceIntf) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSoundService = null;
            mHttpAjaxCallService = null;
        }
    };

    public static mslict getMslIctInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that anything the engine's start-up calls statically
        // already finds this activity.
        sInstance = this;
        super.onCreate(savedInstanceState);
        // The build configuration picks the delegate; with none, every location method returns its
        // fallback.
        mMapViewDelegate = IntfMapViewDelegate.createMapViewDelegateInstanceByBuildConfig();
        if (mMapViewDelegate != null) {
            mMapViewDelegate.onCreate(this);
        }
        // BIND_AUTO_CREATE starts the service when needed; the interfaces arrive later in
        // onServiceConnected, so service calls made before then return -1.
        bindService(new Intent(this, MslIctService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // the audio picker's result must be registered before the activity starts
        LBMUtilSys.getInstance().registerAudioActivityResult(this);
        // the store build's alert-sound channels (they need this activity)
        Utils.rebuildAlertSoundChannels();
    }

    @Override
    protected void onDestroy() {
        // Undoes the bind made in onCreate before the engine tears down its own state.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    private Cocos2dxMapLocationProvider getMapLocationProvider() {
        // The delegate serves as a map-location provider only when it implements
        // Cocos2dxMapLocationProvider; otherwise the map-location methods below do nothing or
        // return "" or -1.
        return mMapViewDelegate instanceof Cocos2dxMapLocationProvider ? (Cocos2dxMapLocationProvider) mMapViewDelegate : null;
    }

    @Override
    public void addMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener) {
        if (getMapLocationProvider() != null) {
            getMapLocationProvider().addMapLocationChangedListener(listener);
        }
    }

    @Override
    public void removeMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener) {
        if (getMapLocationProvider() != null) {
            getMapLocationProvider().removeMapLocationChangedListener(listener);
        }
    }

    @Override
    public String getCurrentMapLocation() {
        return getMapLocationProvider() != null ? getMapLocationProvider().getCurrentMapLocation() : "";
    }

    @Override
    public int startUpdateMapLocation() {
        // -1 stands for no provider; any other value is whatever the provider returns.
        return getMapLocationProvider() != null ? getMapLocationProvider().startUpdateMapLocation() : -1;
    }

    @Override
    public int stopUpdateMapLocation() {
        return getMapLocationProvider() != null ? getMapLocationProvider().stopUpdateMapLocation() : -1;
    }

    /** The engine's location management (over JNI), handed on to the map-view delegate. */
    public int startUpdateLocation() {
        return mMapViewDelegate != null ? mMapViewDelegate.startUpdateLocation() : -1;
    }

    public int stopUpdateLocation() {
        return mMapViewDelegate != null ? mMapViewDelegate.stopUpdateLocation() : -1;
    }

    public int getUpdateLocationCallerNumber() {
        // 0 rather than -1 without a delegate, unlike the start and stop calls.
        return mMapViewDelegate != null ? mMapViewDelegate.getUpdateLocationCallerNumber() : 0;
    }

    public String getLocation() {
        return mMapViewDelegate != null ? mMapViewDelegate.getLocation() : "";
    }

    public int reverseGeocode(String coordinateStr, String mapType) {
        // The coordinate string and map type go to the delegate unchanged; -1 without a delegate.
        return mMapViewDelegate != null ? mMapViewDelegate.reverseGeocode(coordinateStr, mapType) : -1;
    }

    /** The engine's calls (over JNI) to the bound MslIctService: -1 while it is not bound. */
    public static int playBackgroundSound(String assetPath, int loops) {
        // These static calls dereference sInstance, so an activity must have been created before
        // the engine calls them.
        return sInstance.mSoundService == null ? -1 : sInstance.mSoundService.playBackgroundSound(assetPath, loops);
    }

    public static int stopPlayBackgroundSound() {
        return sInstance.mSoundService == null ? -1 : sInstance.mSoundService.stopPlayBackgroundSound();
    }

    public static int httpAjaxCall(String jsonArray) {
        // The JSON text is passed through unchanged; -1 means the service is not bound, any other
        // value comes from the service.
        return sInstance.mHttpAjaxCallService == null ? -1 : sInstance.mHttpAjaxCallService.httpAjaxCall(jsonArray);
    }

    /** The engine's content view, over which the modules place their views. */
    public ViewGroup getContentView() {
        // mFrameLayout is the layout the engine's activity builds and inherits to this class;
        // views added to it lie over the engine's view.
        return mFrameLayout;
    }

    public FrameLayout getDecorView() {
        // The cast holds for standard activity windows, whose decor view is a FrameLayout.
        return (FrameLayout) getWindow().getDecorView();
    }

    public static void runOnUiThread(Handler handler, Runnable runnable) {
        // Posts even when already on the handler's thread, so the runnable runs on a later loop
        // pass, never inside this call.
        handler.post(runnable);
    }

    public void setEnableMultipleTouch(boolean enable) {
        // mGLSurfaceView is the engine's inherited render view.
        mGLSurfaceView.setMultipleTouchEnabled(enable);
    }

    /** The system's answer to PermissionUtil.requestPermissions goes back to its caller. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // empty when the request was cut short (another one was still open): nothing was asked
        int state = permissions.length == 0 ? PermissionUtil.PERMISSIONSTATE_DEFAULT : PermissionUtil.PERMISSIONSTATE_GRANTED;
        for (int i = 0; i < permissions.length; i++) {
            // The first denied permission decides and stops the loop: if the system would still
            // show a rationale the denial is optional, otherwise forced. Example: results granted,
            // denied with no rationale for the second give FORCE_DENIED.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                state = shouldShowRequestPermissionRationale(permissions[i])
                        ? PermissionUtil.PERMISSIONSTATE_OPTIONAL_DENIED : PermissionUtil.PERMISSIONSTATE_FORCE_DENIED;
                break;
            }
        }
        PermissionUtil.dismissPermissionDialog();
        // requestCode goes back unchanged so the waiting caller can match its own request.
        PermissionUtil.dispatchPermissionState(state, requestCode);
    }

    /** Leaves the app for the phone's home screen. */
    public static void reloadHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Only the home screen comes to the front; this activity and its task stay as they are.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sInstance.startActivity(home);
    }

    public static Object getBluetoothMgrObj() {
        // Null until initBluetooth has run.
        return sBluetoothMgr;
    }

    public static void initBluetooth() {
        // Fetched from the Application context, so the cached manager holds no reference to an
        // activity.
        sBluetoothMgr = (BluetoothManager) MslIctApplication.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /** Saves the picture held in data[offset, offset+len) to the phone's album; true when saved. */
    public static Object addBitmapToAlbum(byte[] data, int offset, int len) {
        // Needs len above 4; bytes offset+1 to offset+3 must spell "PNG", as in the PNG signature.
        // Any other data is labelled JPEG without a check.
        boolean png = len > 4 && data[offset + 1] == 'P' && data[offset + 2] == 'N' && data[offset + 3] == 'G';
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names distinct between saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        // RELATIVE_PATH puts the file under Pictures in shared storage.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        try {
            Uri uri = sInstance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null Uri means the media store made no row; nothing is written and false comes
            // back as a boxed Boolean.
            if (uri == null) {
                return false;
            }
            try (OutputStream out = sInstance.getContentResolver().openOutputStream(uri)) {
                // Writes exactly len bytes from offset, so data may hold other bytes around the
                // picture.
                out.write(data, offset, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the video file at path into the phone's album (Movies). */
    public static void addVideoToAlbum(String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        // The album entry keeps the source file's name and is always labelled MP4.
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        try {
            Uri uri = sInstance.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Without a row in the media store the method returns quietly; it reports no result
            // either way.
            if (uri == null) {
                return;
            }
            try (OutputStream out = sInstance.getContentResolver().openOutputStream(uri);
                 InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB chunks; the source file stays where it is and the album gets a
                // copy.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lets the system's crop page cut the picture src into dst. */
    public static void cropPhoto(Uri src, Uri dst) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        // The grants let the crop page read src and write dst; if no app handles the action,
        // startActivity throws and nothing catches it here.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sInstance.startActivity(intent);
    }

    public static Bitmap getBitmapFromUri(Uri uri) {
        try {
            // Null when the Uri cannot be opened or decoded.
            return MediaStore.Images.Media.getBitmap(sInstance.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void registerBackListener(OnKeyBackClickListener listener) {
        mBackListener = listener;
    }

    public void unRegisterBackListener() {
        mBackListener = null;
    }

    @Override
    public void onBackPressed() {
        // A listener returning true consumes the back press; false, or no listener, lets the
        // activity handle it. Registering replaces any earlier listener.
        if (mBackListener != null && mBackListener.onKeyBack()) {
            return;
        }
        super.onBackPressed();
    }

    /** True on the build for Google Play: the manifest's meta-data "google_play". */
    public static boolean isGooglePlayVersion() {
        try {
            Context ctx = MslIctApplication.getApplication();
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key counts as false.
            return info.metaData != null && info.metaData.getBoolean("google_play", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Uri is parsed as given; if no app can view it, startActivity throws and nothing
        // catches it here.
        sInstance.startActivity(intent);
    }

    /** A stable id of this installation: ANDROID_ID, or a random one kept in the preferences. */
    public static String getUDID() {
        Context ctx = MslIctApplication.getApplication();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID, or one shorter than 16 characters, falls back to a random UUID
        // without dashes (32 hex characters), created once and kept under "udid" in the "MslIct"
        // preferences.
        if (id != null && id.length() >= 16) {
            return id;
        }
        SharedPreferences sp = ctx.getSharedPreferences("MslIct", Context.MODE_PRIVATE);
        id = sp.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the in-memory preferences hold the value
            // at once for later calls.
            sp.edit().putString("udid", id).apply();
        }
        return id;
    }

    /** The push token that the receivers stored: HMS first, then MiPush, then the push registration's. */
    public static String getDeviceToken() {
        // The first non-empty token among the three fields wins; "" when none is set.
        if (!TextUtils.isEmpty(MslIctApplication.HuaWeiToken)) {
            return MslIctApplication.HuaWeiToken;
        }
        if (!TextUtils.isEmpty(MslIctApplication.XiaoMiToken)) {
            return MslIctApplication.XiaoMiToken;
        }
        if (!TextUtils.isEmpty(MslIctApplication.UmengToken)) {
            return MslIctApplication.UmengToken;
        }
        return "";
    }

    /** The system's page where the user lets the app install packages (UpdateManager.install). */
    public static void getInstallAPkPermission() {
        // Opens the settings page for installing from unknown sources, which exists from API 26.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getAppPkgName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sInstance.startActivity(intent);
    }

    public static String getAppPkgName() {
        return MslIctApplication.getApplication().getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return MslIctApplication.getApplication().getPackageManager().getPackageInfo(getAppPkgName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null only if the package manager cannot find this app's own package.
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // "" when the package info is missing.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info is missing.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName() {
        Context ctx = MslIctApplication.getApplication();
        // The label comes from the manifest's application entry, resolved for the current locale.
        return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidVer() {
        // The user-visible version string, not the API level.
        return Build.VERSION.RELEASE;
    }
}
