/*
 * Turns accelerometer readings into shake callbacks. initialize looks up the sensor and creates a
 * screen wake lock. beginWork registers this listener and takes the lock, and endWork (also
 * reached through destroy) undoes both. Each reading goes through onSensorChangedReduleGravity,
 * which keeps a low-pass estimate of gravity in mGravities, subtracts it, and calls the
 * ShakeListener when the result passes MOTION_THRESHOLD. beginWork returns -1 unless initialize
 * has found the sensor; 0 means success.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

public class ShakeManagement implements SensorEventListener {
	private static final String TAG = "ShakeManagement";
	/**
	 * Enables the per-reading error logs of raw, gravity and linear values.
	 */
	private static boolean DEBUG = false;

	/**
	 * Compared in the sensor's units (m/s²) against the absolute value of the largest linear
	 * component.
	 */
	private static final float MOTION_THRESHOLD = (float) 0.5;
	// sampling period in microseconds
	private static final int AccelerometerUpdateRate = 40000;
	/**
	 * The estimate starts at zero, so early readings count gravity as motion. A first reading of z
	 * = 9.8 gives a gravity estimate of 1.96 and a linear z of 7.84, which fires the listener.
	 */
	float[] mGravities = { 0, 0, 0 };

	private SensorManager mSensorManager; // 系统传感器管理
	private Sensor mAccelerometerSensor;// 加速度传感器
	private ShakeListener mShakeListener;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Volatile because isWorking may be read from a different thread than the one that set it.
	 */
	private volatile boolean mWorking;

	public interface ShakeListener {
		public void onShake(ShakeManagement sm, ShakeEvent shakeEvent);
	}

	public ShakeListener getShakeListener() {
		return mShakeListener;
	}

	public void setShakeListener(ShakeListener mShakeListener) {
		this.mShakeListener = mShakeListener;
	}

	public static class ShakeEvent {
		float accelerationX, accelerationY, accelerationZ;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("(").append(accelerationX).append(",").append(accelerationY).append(",")
					.append(accelerationZ).append(")");
			return builder.toString();
		}
	}

	@SuppressWarnings("deprecation")
	public int initialize(Context context) {
		int res;
		mSensorManager = (SensorManager) context.getSystemService(
				Context.SENSOR_SERVICE);
		mAccelerometerSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		res = 0;
		// Returns -1 without creating a wake lock, which leaves both beginWork and endWork as
		// no-ops.
		if ((null == mSensorManager) || (null == mAccelerometerSensor)) {
			Log.e(TAG, "Device not support Accelerometer Sensor");
			res = -1;
			return res;
		}

		mPowerManager = (PowerManager) context.getSystemService(
				Context.POWER_SERVICE);
		if (null != mPowerManager) {
			mWakeLock = mPowerManager.newWakeLock(
					(PowerManager.SCREEN_BRIGHT_WAKE_LOCK & 0x0000ffff),
					this.getClass().getName());
		}
		return res;
	}

	public void destroy() {
		endWork();
	}

	public int beginWork() {
		boolean res;
		res = (null!=mSensorManager)&&(null!=mAccelerometerSensor);
		if(res==false)
			return -1;
		try {
			mSensorManager.registerListener(this,
					mAccelerometerSensor,
					AccelerometerUpdateRate);
			if (null != mWakeLock) {
				try {
					// Wake locks count acquisitions by default, so this check keeps repeated
					// beginWork calls from stacking acquisitions that one release would not undo.
					if(false == mWakeLock.isHeld()){
						mWakeLock.acquire();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// Set only after registration succeeded. A failure returns -1 and leaves the previous
		// state.
		mWorking = true;
		return 0;
	}

	public void endWork(){
		// Does nothing if initialize failed, so mWorking is not changed in that case.
		if(null!=mSensorManager&&null!=mAccelerometerSensor){
			try {
				mSensorManager.unregisterListener(this);
				if(null!=mWakeLock){
					try {
						if(mWakeLock.isHeld()){
							mWakeLock.release();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mWorking = false;
		}
	}

	public boolean isWorking(){
		return mWorking;
	}

	long mFirstMovedTimeMS;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			onSensorChangedReduleGravity(event);
		}
	}

	private void onSensorChangedPrimal(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (DEBUG) {
			Log.e(TAG, "Primal Acceleration: (" + x + "," + y + "," + z + ")");
		}
		float each_sum = Math.max(x, y);
		each_sum = Math.max(each_sum, z);
		if (Math.abs(each_sum) >= MOTION_THRESHOLD) {
			if (null != mShakeListener) {
				ShakeEvent shakeEvent = new ShakeEvent();
				shakeEvent.accelerationX = x;
				shakeEvent.accelerationY = y;
				shakeEvent.accelerationZ = z;
				mShakeListener.onShake(this, shakeEvent);
			}
		}
	}

	private void onSensorChangedReduleGravity(SensorEvent event) {
		// 过滤掉重力加速度
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (DEBUG) {
			Log.e(TAG, "Primal Acceleration: (" + x + "," + y + "," + z + ")");
		}
		// Weight 0.8: each reading moves the gravity estimate 20% of the way toward the raw value.
		float thd = (float) 0.8;
		mGravities[0] = (mGravities[0] * thd) + ((1 - thd) * x);
		mGravities[1] = (mGravities[1] * thd) + ((1 - thd) * y);
		mGravities[2] = (mGravities[2] * thd) + ((1 - thd) * z);
		if (DEBUG) {
			Log.e(TAG, "Calc GravityForce: (" + mGravities[0] + "," + mGravities[1] + ","
					+ mGravities[2] + ")");
		}
		float linearAccelerationX = (x - mGravities[0]);
		float linearAccelerationY = (y - mGravities[1]);
		float linearAccelerationZ = (z - mGravities[2]);
		if (DEBUG) {
			Log.e(TAG, "Calc LinearAcceleration: (" + linearAccelerationX + ","
					+ linearAccelerationY + "," + linearAccelerationZ + ")");
		}
		// The maximum is taken over signed values before the absolute value. For (-2.0, 0.1, 0.3)
		// this gives 0.3, below the threshold, so no event is sent.
		float val = Math.max(linearAccelerationX, linearAccelerationY);
		val = Math.max(val, linearAccelerationZ);
		if (DEBUG) {
			Log.e(TAG, "Max LinearAcceleration: [" + val + "]");
		}
		if (Math.abs(val) >= MOTION_THRESHOLD) {
			if (null != mShakeListener) {
				// A new event carries all three linear components, not just the maximum that
				// passed the threshold.
				ShakeEvent shakeEvent = new ShakeEvent();
				shakeEvent.accelerationX = linearAccelerationX;
				shakeEvent.accelerationY = linearAccelerationY;
				shakeEvent.accelerationZ = linearAccelerationZ;
				mShakeListener.onShake(this, shakeEvent);
			}
		}
	}
}
