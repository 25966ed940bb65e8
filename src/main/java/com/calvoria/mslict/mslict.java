package com.calvoria.mslict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.mslict.interfaces.OnKeyBackClickListener;
import com.calvoria.mslict.mapview.IntfMapViewDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxMapLocationChangedListener;
import org.cocos2dx.lib.Cocos2dxMapLocationProvider;

import java.util.UUID;

/**
 * The launcher activity: the engine's activity, with the app's own members that the modules call.
 */
public class mslict extends Cocos2dxActivity implements Cocos2dxMapLocationProvider {
    private static mslict sInstance;
    /** The app's location for the engine and the map views; null on the Google Play build. */
    private IntfMapViewDelegate mMapViewDelegate;

    public Handler mHandler = new Handler(Looper.getMainLooper());
    private OnKeyBackClickListener mBackListener;

    public static mslict getMslIctInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sInstance = this;
        super.onCreate(savedInstanceState);
        mMapViewDelegate = IntfMapViewDelegate.createMapViewDelegateInstanceByBuildConfig();
        if (mMapViewDelegate != null) {
            mMapViewDelegate.onCreate(this);
        }
    }

    private Cocos2dxMapLocationProvider getMapLocationProvider() {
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
        return getMapLocationProvider() != null ? getMapLocationProvider().startUpdateMapLocation() : -1;
    }

    @Override
    public int stopUpdateMapLocation() {
        return getMapLocationProvider() != null ? getMapLocationProvider().stopUpdateMapLocation() : -1;
    }

    /** The engine's content view, over which the modules place their views. */
    public ViewGroup getContentView() {
        return mFrameLayout;
    }

    public FrameLayout getDecorView() {
        return (FrameLayout) getWindow().getDecorView();
    }

    public static void runOnUiThread(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    public void registerBackListener(OnKeyBackClickListener listener) {
        mBackListener = listener;
    }

    public void unRegisterBackListener() {
        mBackListener = null;
    }

    @Override
    public void onBackPressed() {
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
            return info.metaData != null && info.metaData.getBoolean("google_play", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sInstance.startActivity(intent);
    }

    /** A stable id of this installation: ANDROID_ID, or a random one kept in the preferences. */
    public static String getUDID() {
        Context ctx = MslIctApplication.getApplication();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() >= 16) {
            return id;
        }
        SharedPreferences sp = ctx.getSharedPreferences("MslIct", Context.MODE_PRIVATE);
        id = sp.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("udid", id).apply();
        }
        return id;
    }

    /** The push token that the receivers stored: HMS first, then MiPush. */
    public static String getDeviceToken() {
        if (!TextUtils.isEmpty(MslIctApplication.HuaWeiToken)) {
            return MslIctApplication.HuaWeiToken;
        }
        if (!TextUtils.isEmpty(MslIctApplication.XiaoMiToken)) {
            return MslIctApplication.XiaoMiToken;
        }
        return "";
    }

    public static String getAppPkgName() {
        return MslIctApplication.getApplication().getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return MslIctApplication.getApplication().getPackageManager().getPackageInfo(getAppPkgName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName() {
        Context ctx = MslIctApplication.getApplication();
        return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidVer() {
        return Build.VERSION.RELEASE;
    }
}
