/*
 * Static helpers for stream copying and text reading, cache-directory choice, connectivity checks,
 * JSON status checks and file persistence. The file helpers build on each other. saveStringToFile
 * encodes to UTF-8 and goes through saveStreamToFile, which writes via copyStream.
 * loadStringFromFile reads back through getStringFromInputStream with UTF-8. Both status checks
 * count a response as successful only when its "status" field reads "0".
 */
package com.jd.smartcloudmobilesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

	/**
	 * Copies in 4096-byte chunks and flushes, but closes neither stream; the caller owns both and
	 * must close them.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		BufferedInputStream bufferIn = new BufferedInputStream(in);
		BufferedOutputStream bufferOut = new BufferedOutputStream(out);
		byte[] bt = new byte[4096];
		int length = -1;
		while((length = bufferIn.read(bt)) != -1) {
			bufferOut.write(bt, 0, length);
		}
		bufferOut.flush();
	}

	public static String getAppCacheDir(Context context) {
		String cachePath;
		// External storage is used when it is mounted or not removable, otherwise the internal
		// cache dir; either way "/jdscm" is appended, e.g. <storage
		// root>/Android/data/<package>/cache/jdscm.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !isExternalStorageRemovable()) {
			cachePath = getExternalCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath + "/jdscm";
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isExternalStorageRemovable() {
		// Before Gingerbread the platform query does not exist, so storage is reported removable,
		// leaving getAppCacheDir's choice to the mounted check alone.
		if (hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	public static File getExternalCacheDir(Context context) {
		// The path is built by hand from the storage root and package name; nothing here creates
		// the directory.
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}


	/**
	 * 当前网络是否可用
	 *
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cManager == null)
			return false;

		// A network that is only CONNECTING also counts, so true does not mean traffic can flow
		// yet.
		NetworkInfo[] networkInfo = cManager.getAllNetworkInfo();
		if (networkInfo != null) {
			for (int i = 0; i < networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED
						|| networkInfo[i].getState() == NetworkInfo.State.CONNECTING) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从输入流读取变为String
	 *
	 * @param inputStream
	 * @return
	 */
	public static String getStringFromInputStream(InputStream inputStream) {
		return getStringFromInputStream(inputStream,"UTF-8");
	}

	/**
	 * 从输入流读取变为String
	 *
	 * @param inputStream
	 * @return
	 */
	public static String getStringFromInputStream(InputStream inputStream,String charset) {
		if(inputStream != null) {
			StringBuffer buffer = new StringBuffer();
			try {
				// A read error is logged and the text collected so far is returned, so callers
				// cannot tell a partial string from a complete one. The stream is closed in
				// finally in every case.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,charset));
				char[] chars = new char[4096];
				int count = -1;
				while ((count = reader.read(chars)) != -1) {
					buffer.append(chars, 0, count);
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return buffer.toString();
		}
		return "";
	}


	public static boolean isSuccess(final String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optString renders a numeric 0 as "0" too, so both "status":"0" and "status":0 count
			// as success; unparsable input returns false.
			String status = jsonObject.optString("status");
			if ("0".equals(status)) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isSuccessWithToast(final Context context, final String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String status = jsonObject.optString("status");
			if ("0".equals(status)) {
				return true;
			} else {
				// error may be a nested object or a JSON string, since optString renders either as
				// text that is parsed again. For example, "error":{"errorInfo":"bad token"} shows
				// a toast reading bad token. The values "null" and empty are skipped, and non-JSON
				// text throws and ends in false with no toast.
				String error = jsonObject.optString("error");
				if(!TextUtils.isEmpty(error) && !error.equals("null")) {
					JSONObject jsonObjectError = new JSONObject(error);
					String errInfo = jsonObjectError.optString("errorInfo");
					if(!TextUtils.isEmpty(errInfo)) {
						Toast.makeText(context,errInfo,Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isWifiConnected() {
		// Relies on the context held by JDSmartSDK, so the SDK must have a context before this is
		// called.
		NetworkInfo mWifi = ((ConnectivityManager) JDSmartSDK.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi!=null && mWifi.isConnected();
	}


	/**
	 * save stream to the file
	 * 
	 * @param is
	 * @param filePath
	 * @return
	 */
	public synchronized static boolean saveStreamToFile(InputStream is,
			String filePath) throws IOException {
		// The method is synchronized on the class, so saves to any path run one at a time. Every
		// failure is swallowed and reported as false, despite the declared IOException. The input
		// stream is left open for the caller.
		boolean result = false;
		try {
			File file = new File(filePath);
			// An existing file is deleted and then recreated by the FileOutputStream below; a new
			// file first gets any missing parent directories.
			if (file.exists()) {
				file.delete();
			} else {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				copyStream(is, fos);
			} finally {
				fos.close();
			}
			file.setLastModified(System.currentTimeMillis());
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}


	public static boolean saveStringToFile(String str,String filePath) throws IOException {
		// Encodes as UTF-8, the same charset loadStringFromFile reads back with.
		return saveStreamToFile(new ByteArrayInputStream(str.getBytes("UTF-8")),filePath);
	}

	public static String loadStringFromFile(String path) throws IOException {
		// A missing file throws FileNotFoundException from the FileInputStream constructor, before
		// the helper's catch can turn errors into a partial or empty string.
		return getStringFromInputStream(new FileInputStream(path));
	}
}
