/*
 * Switches the camera LED torch on and off from static state, and falls back to a screen activity
 * when the torch can't be used. getInstance stores the context that showToast and the fallback
 * activity need, so it has to be called before the light methods. The lightOn flag is read and
 * written on every path and stays true while either the torch or the fallback activity is showing.
 */
package com.ixradex.shakerflashlight.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.widget.Toast;

import java.util.List;

public class LightControl {

	private static Camera cam;
	private static Parameters p;

	private static Context ctx;

	private static LightControl lc;

	public static boolean lightOn = false;

	/**
	 * Only the first call's argument sets up the instance; later calls return it unchanged.
	 */
	public static LightControl getInstance(Object ctxObj) {
		if (lc == null) {
			lc = new LightControl(ctxObj);
		}
		return lc;
	}

	public LightControl(Object ctxObj) {

		// Activities and services are reduced to their application context; any other object
		// leaves the context as it was.
		if (ctxObj instanceof Activity) {
			ctx = ((Activity) ctxObj).getApplicationContext();
		} else if (ctxObj instanceof Service) {
			ctx = ((Service) ctxObj).getApplicationContext();
		} else if (ctxObj instanceof Context) {
			ctx = (Context) ctxObj;
		}
	}

	private static void startNoFlashLightActivity() {
		Intent i = new Intent(ctx, com.ixradex.shakerflashlight.activities.NoFlashlight.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
		// Setting lightOn here makes the next toggle go to lightOff, which closes this activity.
		lightOn = true;
	}
	
	private static void stopNoFlashLightActivity() {
		if(com.ixradex.shakerflashlight.activities.NoFlashlight.isRunning) {
			com.ixradex.shakerflashlight.activities.NoFlashlight.kill();
			lightOn = false;
		}
	}

	/**
	 * Switch the light state
	 */
	public static void toggleLight() {
		if (lightOn) {
			lightOff();
		} else {
			lightOn();
		}
	}

	/**
	 * Turn on the LED flash
	 */
	public static void lightOn() {
		if (!lightOn) {
			if (cam == null) {
				try {
					cam = Camera.open();
				} catch (Exception ex) {
					showToast("LED Flash cannot be turned on.");
					lightOn = false;
					startNoFlashLightActivity();

					return;
				}
			}

			if (p == null) {
				p = cam.getParameters();

				if (p == null) {
					showToast("LED Flash cannot be turned on.");
					lightOn = false;
					startNoFlashLightActivity();

					return;
				}
			}

			List<String> supFm = p.getSupportedFlashModes();
			// Torch mode needs a supported-modes list that contains the torch entry; otherwise the
			// fallback path runs.
			if (supFm != null && supFm.contains(Parameters.FLASH_MODE_TORCH)) {

				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				cam.setParameters(p);
				cam.startPreview();

				lightOn = true;
			} else {
				showToast("LED Flash cannot be turned on.");
				lightOn = false;
				// The screen stands in for the torch, so the camera is let go at once.
				cam.release();
				cam = null;

				startNoFlashLightActivity();
			}
		}
	}

	public static void lightOff() {
		if (lightOn) {
			// With no open camera or parameters, the light can only be the fallback activity, so
			// that is closed; lightOn turns false only if that activity was running.
			if (cam == null) {
				showToast("LED Flash cannot be accessed.");
				lightOn = true;
				stopNoFlashLightActivity();

				return;
			}

			if (p == null) {
				showToast("LED Flash cannot be accessed.");
				lightOn = true;
				stopNoFlashLightActivity();

				return;
			}

			List<String> supFm = p.getSupportedFlashModes();
			if (supFm != null && supFm.contains(Parameters.FLASH_MODE_TORCH)) {

				cam.stopPreview();
				cam.release();
				cam = null;
				lightOn = false;
			} else {
				showToast("LED Flash cannot be accessed.");
				lightOn = true;
				stopNoFlashLightActivity();
			}
		}
	}

	public static void showToast(String str) {
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}
}
