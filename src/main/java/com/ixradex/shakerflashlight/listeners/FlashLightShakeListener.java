package com.ixradex.shakerflashlight.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixradex.shakerflashlight.activities.Settings;

/**
 * SensorListener Class which detects the specified shaking
 * 
 * Uses a min time to detect the shake, since user is already shaking the device and it needs to allow time for him stop it.
 * You can't just toggle the flashlight.
 * 
 *
 */
public class FlashLightShakeListener implements SensorEventListener {

	/**
	 * Timing limits are in milliseconds and are compared against differences of
	 * System.currentTimeMillis().
	 */
	private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 150;
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 600;
	private static final int MIN_DIRECTION_CHANGE = 2;
	private static final int MIN_TOTAL_DURATION_OF_SHAKE = 200;
	/**
	 * Static and overwritten from "shaker_sensitivity" on every sensor event, so a value assigned
	 * elsewhere lasts only until the next event.
	 */
	public static int MIN_FORCE = 10;

	private long mFirstDirectionChangeTime = 0;
	private int mDirectionChangeCount = 0;
	private long mLastDirectionChangeTime;

	private float lastX = 0, lastY = 0, lastZ = 0;

	private OnShakeListener mShakeListener;
	
	private Context context;

	/**
	 * Setter method to activate the shaker so you can listen the shake event
	 * 
	 * @param listener
	 *            Interface to listen shake event
	 */
	public void setOnShakeListener(OnShakeListener listener, Context ctx) {
		context = ctx;
		this.mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent se) {

		// Any exception, including a null context before setOnShakeListener is called, is caught
		// here and the event is dropped.
		try {
			
			SharedPreferences readPref = context.getSharedPreferences(Settings.APP_SETTINGS,
					Context.MODE_PRIVATE);
			
			// Read on every event so a new sensitivity applies without re-registering; defaults to
			// 10 when unset.
			MIN_FORCE = readPref.getInt(Settings.SHAKER_SENSITIVITY, 10);
			
			// get sensor data
			float x = se.values[SensorManager.DATA_X];
			float y = se.values[SensorManager.DATA_Y];

			// Calculate the speed change since last sensor event
			float totalMovement = Math.abs(x + y - lastX - lastY);

			// Only X and Y are summed. From last (0,0), a reading of (6,5) gives 11 and counts;
			// (6,-5) gives 1 and is ignored.
			if (totalMovement > MIN_FORCE) {

				long now = System.currentTimeMillis();

				// Zero means no shake is in progress. The first strong movement starts the window
				// with lastChangeWasAgo 0, so it counts as a change.
				if (mFirstDirectionChangeTime == 0) {
					mFirstDirectionChangeTime = now;
					mLastDirectionChangeTime = now;
				}

				long lastChangeWasAgo = now - mLastDirectionChangeTime;

				// check if last Direction change was recent
				if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {

					// store time
					mLastDirectionChangeTime = now;

					// add change count to direction change count
					mDirectionChangeCount++;

					// save the values
					lastX = x;
					lastY = y;

					// check if minimal direction changes occured
					if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {

						// get total duration of this shake
						long totalDuration = now - mFirstDirectionChangeTime;

						// check if it in the wanted time
						if (totalDuration >= MIN_TOTAL_DURATION_OF_SHAKE
								&& totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
							// Fires only after at least 2 changes, each under 150 ms after the
							// previous one, spanning 200 to 599 ms.
							mShakeListener.onShake();
							
							// Reset so the same shake cannot fire again; the next toggle needs a
							// new first change.
							resetShakeParameters();
						}
					}
				} else {
					// A pause of 150 ms or more abandons the shake. This event is not counted, and
					// lastX/lastY return to 0.
					resetShakeParameters();
				}
			}
		} catch(Exception e) {
			
		}
	}

	private void resetShakeParameters() {
		this.mFirstDirectionChangeTime = 0;
		this.mDirectionChangeCount = 0;
		this.mLastDirectionChangeTime = 0;
		this.lastX = 0;
		this.lastY = 0;
		this.lastZ = 0;
	}

	/**
	 * Interface for shake events
	 * 
	 * This interface must be implemented by activities that contain this
	 * shaker-view to get the shake events
	 */
	public interface OnShakeListener {
		public void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//do nothing
	}
}
