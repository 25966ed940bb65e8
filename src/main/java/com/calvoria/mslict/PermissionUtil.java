/*
 * Checks Android runtime permissions for the game layer and requests the denied ones, showing an
 * explanatory dialog as the request is issued. The check methods read permission names from the
 * map's values, skip any name not starting with "android", and pass the denied ones to
 * requestPermissions on a new thread. Results go back either to a Lua callback entry or through
 * ZenvaNor by serial number, and dispatchPermissionState chooses between the two by request code.
 * The dialog is kept in a static field until dismissPermissionDialog closes it.
 */
package com.calvoria.mslict;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvanor.bridge.ZenvaNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PermissionUtil {
	private static AlertDialog permissionDialog;
	/**
	 * The two request codes also act as routing keys: dispatchPermissionState sends the optional
	 * code to the Lua entry and treats every other code as a caller serial number.
	 */
	public static int RequestPermissionCode_Must= 10001;//权限为必须申请的
	public static int RequestPermissionCode_Optional= 10002;//权限为可选申请的
	private static String LuaCBEntryKey_checkPermission= "checkPermission";
    private static final String TAG = "PermissionUtil";
	public static int PERMISSIONSTATE_GRANTED= 1;//权限授予成功
	public static int PERMISSIONSTATE_OPTIONAL_DENIED= 2;//权限可选拒绝成功
	public static int PERMISSIONSTATE_FORCE_DENIED= 3;//权限强制拒绝
	public static int PERMISSIONSTATE_LOW_VERSION= 4;//权限低版本无需权限申请
	public static int PERMISSIONSTATE_DEFAULT= 5;//权限默认-未申请
	
	/**
	 * 功能：权限判断（会返回 boolean）
	 * 参数：构造：key-权限类型 value-提示文本
	 */
	public static boolean checkPermission(HashMap<String, String> permissions, int reqCode){
        // Returns true when a request was started or when any checked permission is not granted.
        // It returns false only when all are granted or none start with "android". For example, a
        // denied CAMERA whose rationale flag is true is not requested but still yields true.
        Log.d(TAG, "checkPermission: " + permissions);
        final Cocos2dxActivity ma= mslict.getMslIctInstance();
		int permissionCheckResult;         
		boolean permissionGranted= true;
		final ArrayList<String> deniedPermList= new ArrayList<String>();
		Iterator hmsi= permissions.values().iterator();
		while(hmsi.hasNext()){
			String perm= (String) hmsi.next();			
			if(perm.indexOf("android")==0){
				if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					// On API 33 and later, storage writes need no runtime permission here, so the
					// permission counts as granted.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
						permissionCheckResult= PackageManager.PERMISSION_GRANTED;
					}
					else {
						permissionCheckResult= ma.checkSelfPermission(perm);
					}
				}
				else {
					permissionCheckResult= ma.checkSelfPermission(perm);
				}
				permissionGranted= permissionGranted&&(permissionCheckResult == PackageManager.PERMISSION_GRANTED);
				if(permissionCheckResult== PackageManager.PERMISSION_DENIED){
                    // Only permissions for which the system would show no rationale are requested.
                    // Those with a rationale still count against the result but are not requested.
                    if(!ma.shouldShowRequestPermissionRationale(perm)){
	                    //预检查
                    	deniedPermList.add(perm);
                    }
				}
			}
		}
		if(deniedPermList.size()>0){	
			// The request runs on a new thread so this method returns at once; the dialog part of
			// requestPermissions posts itself back to the UI thread.
			new Thread(){
				@Override
				public void run(){
					requestPermissions(deniedPermList.toArray(new String[deniedPermList.size()]), reqCode);				
				}
			}.start();
			return true;
		}
		return !permissionGranted;
	}

    public static boolean checkPermissionIsGranted(String permission) {
        return mslict.getMslIctInstance().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
	/**
	 * 功能：权限判断（会返回 cbSN）
	 * 参数：构造：key-权限类型 value-提示文本
	 */
	public static void checkPermissionCbSn(HashMap<String, String> permissions, int cbSN){
        // Unlike checkPermission, this also requires that the permission was never checked before,
        // which it tracks by whether PersistentMgr holds a string under the permission's name.
        // Every checked permission is then stored with an empty value, so a later call no longer
        // treats it as first. With nothing to request, the result is returned at once by cbSN as
        // the granted flag plus GRANTED or FORCE_DENIED; when a request starts, nothing is
        // returned from here.
        Log.d(TAG, "checkPermission: " + permissions);
		final Cocos2dxActivity ma= mslict.getMslIctInstance();		
		int permissionCheckResult;
		boolean permissionGranted= true;
		final ArrayList<String> deniedPermList= new ArrayList<String>();
		Iterator hmsi= permissions.values().iterator();
		Map<String, Object> map= new HashMap<String, Object>();
		while(hmsi.hasNext()){
			String perm= (String) hmsi.next();
			if(perm.indexOf("android")==0){
				if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
						permissionCheckResult= PackageManager.PERMISSION_GRANTED;
					}
					else {
						permissionCheckResult= ma.checkSelfPermission(perm);
					}
				}
				else {
					permissionCheckResult= ma.checkSelfPermission(perm);
				}
				permissionGranted= permissionGranted&&(permissionCheckResult == PackageManager.PERMISSION_GRANTED);
				if(permissionCheckResult== PackageManager.PERMISSION_DENIED){
                    // 是否首次授权
                    boolean isFirstPermission = PersistentMgr.instance().getStringConfig(perm) == null;
                    if (/* 这个属性特性
                            shouldShowRequestPermissionRationale() 函数：
                            ①如果是第一次申请该权限，则返回 false；（第一次次申请权限调用没有弹框提示，直接就申请了，所以是 false）
                            ②如果不是第一次申请该权限或者第一次申请之后在弹出的权限申请框中勾选了“下次不在提示”所弹出的权限申请框中选择了拒绝返回 true；
                            ③如果之前申请了该权限，并且选择了拒绝并且勾选了“下次不再提示”,用户组件中心权限这个 APP 中就是被禁止的，再次弹出权限申请框返回false
                            */
                            !ma.shouldShowRequestPermissionRationale(perm)
                            && isFirstPermission /*确认是否是第一次请求权限*/){
	                    //预检查
                    	deniedPermList.add(perm);
                    }
				}
				map.put(perm, "");
			}
		}
        PersistentMgr.instance().saveConfigs(map);
		if(deniedPermList.size()>0){	
			new Thread(){
				@Override
				public void run(){
					requestPermissions(deniedPermList.toArray(new String[deniedPermList.size()]), cbSN);
				}
			}.start();
		}
		else{
            ZenvaNor.ReturnCallerSuccess(cbSN, new Object[]{permissionGranted, permissionGranted?PERMISSIONSTATE_GRANTED:PERMISSIONSTATE_FORCE_DENIED});
		}
	}
	
	/**
	 * 功能：权限判断（会回调 lua函数）
	 */
	public static boolean checkPermission(HashMap<String, String> permissions){
		// Uses the optional code, so the outcome reaches the Lua entry through
		// dispatchPermissionState.
		return checkPermission(permissions, RequestPermissionCode_Optional);
	}
	public static void dispatchPermissionState(int state, int reqCode){
		// The Lua entry is called once and then removed, so each check needs a fresh registration
		// to receive another result. A cbSN equal to the optional code would also take this path.
		if(reqCode==RequestPermissionCode_Optional){
			Object[] objs= new Object[1];
			objs[0]= state;
			JNIStub.CallLuaCBEntry(LuaCBEntryKey_checkPermission, objs);
			JNIStub.RemoveLuaCBEntry(LuaCBEntryKey_checkPermission);
		}
		else{
	        ZenvaNor.ReturnCallerSuccess(reqCode, new Object[]{state==PERMISSIONSTATE_GRANTED, state});
		}
	}

	/**
	 * 功能：申请权限
	 */
	public static void requestPermissions(String[] permList, int reqCode){
		if(permList== null||permList.length== 0){
			return ;
		}
		int permTitle=0, permContent=0;
		// Only the first permission chooses the dialog text. A first permission with no case here
		// is still requested, just without the dialog.
		switch(permList[0]){
			case Manifest.permission.CAMERA:
				permTitle= R.string.permission_camera_title;
				permContent= R.string.permission_camera_content;
				break;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
					// On API 33 and later a storage request ends here, with no dialog and no
					// system request.
					return ;
				}
				permTitle= R.string.permission_storage_title;
				permContent= R.string.permission_storage_content;
				break;
			case Manifest.permission.RECORD_AUDIO:
				permTitle= R.string.permission_audio_title;
				permContent= R.string.permission_audio_content;
				break;
			case Manifest.permission.ACCESS_FINE_LOCATION:
			case Manifest.permission.ACCESS_COARSE_LOCATION:
				// A lone fine-location request on API 33 and later is widened to also ask for
				// nearby Wi-Fi devices, so both share one system request.
				if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU&&
						permList[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)&&
						permList.length== 1) {
					//处理新增权限 android 13  是否允许连接、配对附近的设备 新的权限 NEARBY_WIFI_DEVICES
					permList = new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.NEARBY_WIFI_DEVICES
					};
				}
				permTitle= R.string.permission_loc_title;
				permContent= R.string.permission_loc_content;
				break;
			case Manifest.permission.CALL_PHONE:
				permTitle= R.string.permission_phone_title;
				permContent= R.string.permission_phone_content;
				break;
			case Manifest.permission.BLUETOOTH_SCAN:
			case Manifest.permission.BLUETOOTH_CONNECT:
			case Manifest.permission.BLUETOOTH_ADVERTISE:
				// Bluetooth permissions reuse the location title and text.
				permTitle= R.string.permission_loc_title;
				permContent= R.string.permission_loc_content;
		}
		if(permTitle!=0 && permContent!=0){
			final int permT= permTitle, permC= permContent;
			// The dialog is built on the UI thread because callers may be on a worker thread; the
			// system request below is issued without waiting for it.
			mslict.getMslIctInstance().runOnUiThread(() -> {
				@SuppressLint("InflateParams") View dialogContentView = LayoutInflater.from(mslict.getMslIctInstance()).inflate(R.layout.alertdialog_permissions, null);
				((TextView)dialogContentView.findViewById(R.id.title)).setText(mslict.getMslIctInstance().getString(permT));
				((TextView)dialogContentView.findViewById(R.id.message)).setText(mslict.getMslIctInstance().getString(permC));
				permissionDialog= new AlertDialog.Builder(mslict.getMslIctInstance()).setView(dialogContentView).create();
				permissionDialog.show();
				final Window window = permissionDialog.getWindow();
				if(window != null){
					WindowManager.LayoutParams mWindowAttributes = window.getAttributes();
					// Pins the dialog to the top edge at full width, with a transparent window
					// background behind the inflated layout.
					mWindowAttributes.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
					window.setAttributes(mWindowAttributes);
					window.setBackgroundDrawableResource(android.R.color.transparent);
				}
			});
		}
		mslict.getMslIctInstance().requestPermissions(permList, reqCode);
	}
	
	public static void dismissPermissionDialog() {
        // The check runs on the calling thread; the dismissal and the clearing of the static field
        // happen later on the UI thread.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            mslict.getMslIctInstance().runOnUiThread(() -> {
                permissionDialog.dismiss();
	            permissionDialog= null;
            });
		}
	}
}
