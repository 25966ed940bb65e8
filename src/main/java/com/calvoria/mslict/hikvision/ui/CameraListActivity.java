/*
 * Shows the account's devices and cameras in a list and offers logout. onCreate builds the views,
 * then starts a background task that fetches devices from the SDK. On the UI thread, that task
 * refills the adapter with each device followed by its cameras. A play tap on a camera row, routed
 * from the adapter, opens the real-play activity with both info objects as extras. Logout runs the
 * SDK logout off the UI thread, reopens the login page and finishes this activity.
 */
package com.calvoria.mslict.hikvision.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvoria.mslict.R;
import com.calvoria.mslict.hikvision.EzvizGlobal;
import com.calvoria.mslict.hikvision.HikDevice;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;

import java.util.List;

/**
 * 设备列表
 */
public class CameraListActivity extends AppCompatActivity implements View.OnClickListener{
	static final String TAG = CameraListActivity.class.getSimpleName();

	private ListView camListView;
	private CameraListAdapter adaptor;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_list);
		// initView creates the adaptor that the fetch task later fills, so it runs first.
		initView();
		initData();
	}

	private boolean initView() {
		camListView = (ListView) findViewById(R.id.cameraList);
		adaptor = new CameraListAdapter(this);
		camListView.setAdapter(adaptor);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		Button logoutBtn = (Button) findViewById(R.id.logout);
		logoutBtn.setOnClickListener(this);

		return true;
	}

	private boolean initData() {
		GetCamersInfoListTask task = new GetCamersInfoListTask();
		task.execute();
		return true;
	}

	/**
	 * 获取设备列表任务
	 */
	private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EZDeviceInfo> doInBackground(Void... params) {
			// Every early exit and every error returns null, which onPostExecute treats as an
			// empty result.
			if (isFinishing()) {
				return null;
			}
			if (!ConnectionDetector.isNetworkAvailable(CameraListActivity.this)) {
				return null;
			}
			try {
				return EzvizGlobal.getOpenSDK().getDeviceList(0, 100);
			} catch (BaseException e) {
				// An SDK error is only logged; the task still ends with null.
				ErrorInfo errorinfo = (ErrorInfo) e.getObject();
				LogUtil.debugLog(TAG, errorinfo.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EZDeviceInfo> result) {
			super.onPostExecute(result);
			// The task can finish after the activity started finishing, and then the adapter is
			// left untouched.
			if (isFinishing()) return;

			adaptor.clearAll();
			if (result == null) return;

			// Example: two devices with 1 and 3 cameras give 2 + 4 = 6 rows, each device directly
			// followed by its own cameras.
			for (EZDeviceInfo di : result) {
				adaptor.addItem(new HikDevice(di));
				List<EZCameraInfo> cis = di.getCameraInfoList();
				if (cis != null){
					for (EZCameraInfo ci : cis) {
						adaptor.addItem(new HikDevice(di, ci));
					}
				}
			}
			// The adapter is told to redraw only once, after all rows are added.
			adaptor.notifyDataSetChanged();
		}
	};

	public void onPlayCameraDev(HikDevice dev) {
		Log.d(TAG, "Play/Stop" + dev);

		// Device rows have no stream, so only camera entries open the player.
		if (dev.type != HikDevice.HikDeviceType.EzvizCamera) return;

		Intent intent = new Intent(this, CameraRealplayActivity.class);
		// These extra keys must match the ones CameraRealplayActivity.initData reads.
		intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", dev.getDeviceInfo());
		intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", dev.getCameraInfo());
		startActivity(intent);
	}

	/**
	 * 注销任务 
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The SDK logout runs on the background thread; the login page and finish follow on
			// the UI thread.
			EzvizGlobal.logout();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Go to login activity...
			EzvizGlobal.openLoginActivity(null);

			// Leave me.
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the logout button is handled; any other clicked view is ignored.
		case R.id.logout:
			LogoutTask task = new LogoutTask();
			task.execute();
			break;
		default:
			break;
		}
	}
}
