package com.ixradex.shakerflashlight.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.ixradex.shakerflashlight.activities.Settings;
import com.ixradex.shakerflashlight.listeners.FlashLightShakeListener;
import com.ixradex.shakerflashlight.utils.LightControl;

/**
 * Service to deal with flashlight and listen for accelerometer values
 * 
 * It starts the wake lock so phone doesn't sleep while it is listening for the
 * shake event
 * 
 * 
 */
public class ShakerService extends Service {

	/**
	 * Created on the first onStartCommand and kept, so isHeld and release act on the one lock.
	 */
	private static PowerManager.WakeLock lock;

	private SensorManager mSensorManager;
	private FlashLightShakeListener mSensorListener;
	/**
	 * Loaded from "toggleOnShake" on each start; both the shake callback and onDestroy read it.
	 */
	public static Boolean toggleOnShakeBool = false;

	public static Boolean isBooting;

	private static ShakerService shk;

	private boolean sensorRegistered = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			ShakerService.shk = this;
			// The singleton keeps this service's application context only if it is the first
			// caller.
			final LightControl lc = LightControl.getInstance(shk);

			lock = getLock(this);

			/* Sensor Service */
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// The registered listener is kept, so a later start does not add another one.
			if (mSensorListener == null)
				mSensorListener = new FlashLightShakeListener();

			// attach event handler to shaker listener
			mSensorListener
					.setOnShakeListener(new FlashLightShakeListener.OnShakeListener() {

						// on shake event
						@Override
						public void onShake() {
							// toggle flashlight
							if (toggleOnShakeBool) {
								// Vibrating for 100 ms confirms that the toggle happened.
								lc.toggleLight();
								// vibrate
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(100);
							}
						}
					}, getApplicationContext());

			SharedPreferences readPref = getSharedPreferences(Settings.APP_SETTINGS,
					MODE_PRIVATE);
			toggleOnShakeBool = readPref.getBoolean(Settings.SHAKER_ON_OFF, false);

			// Register the listener to get accelerometer informations so the
			// shake of the phone can be detected
			if (sensorRegistered == false || (isBooting != null && isBooting)) {
				// Cleared so that only the first start after boot forces registration.
				isBooting = false;
				mSensorManager
						.registerListener(mSensorListener, mSensorManager
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
								SensorManager.SENSOR_DELAY_UI);
				sensorRegistered = true;

			}
			// get the wake lock if it is not held
			if (!lock.isHeld()) {
				lock.acquire();
			}

		} catch (Exception e) {
		}

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again.
		return START_STICKY;
	}

	/**
	 * Creates a reference-counted lock lazily, so each acquire needs a matching release.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);

			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SensorRead");

			lock.setReferenceCounted(true);
		}
		return lock;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {

		// stop listening only when toggling on shake is disabled
		if (!toggleOnShakeBool) {
			// kill all
			mSensorManager.unregisterListener(mSensorListener);
			if (lock.isHeld())
				lock.release();
		}

		super.onDestroy();
	}

}
