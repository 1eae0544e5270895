/*
 * Shows a full-screen layout and lets the user change the window's brightness by gestures on it: a
 * swipe up or down jumps to 1 or 0.01, a scroll up or down steps by 0.01. Static fields expose
 * whether an instance is running, that instance itself for kill, and the shared LightControl whose
 * lightOn flag onDestroy clears. Each gesture briefly switches system automatic brightness to
 * manual while the window value is set, then switches it back.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixradex.shakerflashlight.R;
import com.ixradex.shakerflashlight.listeners.ScreenColorGestureDetector;
import com.ixradex.shakerflashlight.utils.LightControl;

public class NoFlashlight extends Activity {

	private RelativeLayout noFlashLightLayout;
	/**
	 * Set true in onCreate and false in onDestroy, so other code can tell whether this screen is
	 * open.
	 */
	public static boolean isRunning = false;
	private static LightControl lc;
	/**
	 * Holds the most recently created instance, the one kill finishes.
	 */
	public static Activity act;

	public static void kill(){
		act.finish();
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		// If the shared light state says on, it is cleared and the switch in AllTogether, if that
		// screen has been opened (a shake can light this one first), is unchecked so both match.
		if (lc != null)
			if (lc.lightOn){
				lc.lightOn = false;
				if (AllTogether.flashLightMode != null)
					AllTogether.flashLightMode.setChecked(false);
			}
		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noflashlight_activity);
		// Kept in a static field so onDestroy can clear its lightOn flag.
		lc = LightControl.getInstance(this);
		act = this;
		isRunning = true;
		noFlashLightLayout = (RelativeLayout) findViewById(R.id.noFlashLightLayout);
		noFlashLightLayout.setOnTouchListener(new ScreenColorGestureDetector(){

			@Override
			public void onSwipeUp() {
				// The window brightness is applied with system automatic brightness turned off,
				// then the mode is restored; if reading the mode fails it counts as manual and is
				// left untouched.
				boolean autoBrightnessOn = false;
				try {
					if (Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						autoBrightnessOn = true;
					else
						autoBrightnessOn = false;
				} catch (SettingNotFoundException e) {}
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// currentValue of -1 means no level has been recorded yet, so it is seeded from
				// the system setting first; here the seed is then replaced by the fixed value 1.
				if (currentValue == -1)
					currentValue = getBrightnessLevel();
				lp.screenBrightness = 1F;
				currentValue = lp.screenBrightness;
				getWindow().setAttributes(lp);
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);			
			}

			@Override
			public void onSwipeDown() {
				boolean autoBrightnessOn = false;
				try {
					if (Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						autoBrightnessOn = true;
					else
						autoBrightnessOn = false;
				} catch (SettingNotFoundException e) {}
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				if (currentValue == -1)
					currentValue = getBrightnessLevel();
				// The minimum is 0.01 rather than 0, the same floor the scroll-down step keeps.
				lp.screenBrightness = 0.01f;
				currentValue = lp.screenBrightness;
				getWindow().setAttributes(lp);
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}

			@Override
			public void onScrollUp() {
				boolean autoBrightnessOn = false;
				try {
					if (Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						autoBrightnessOn = true;
					else
						autoBrightnessOn = false;
				} catch (SettingNotFoundException e) {}
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// On the first scroll the step starts from the system brightness: a setting of 51
				// gives 0.2, and one scroll up then gives 0.21.
				if (currentValue == -1)
					currentValue = getBrightnessLevel();
				// Step up by 0.01, capped at 1: 0.995 becomes 1, 0.5 becomes 0.51.
				lp.screenBrightness = (currentValue + 0.01f)<=1?(currentValue + 0.01f):1;
				currentValue = lp.screenBrightness;
				getWindow().setAttributes(lp);
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}

			@Override
			public void onScrollDown() {
				boolean autoBrightnessOn = false;
				try {
					if (Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
						autoBrightnessOn = true;
					else
						autoBrightnessOn = false;
				} catch (SettingNotFoundException e) {}
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				if (currentValue == -1)
					currentValue = getBrightnessLevel();
				// Step down by 0.01. A result below 0.01 becomes 0.01, so the screen never goes
				// dark: 0.015 and 0.01 both give 0.01.
				lp.screenBrightness = (currentValue - 0.01f)>=0.01f?(currentValue - 0.01f):0.01f;
				currentValue = lp.screenBrightness;
				getWindow().setAttributes(lp);
				if (autoBrightnessOn)
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);			
			}

		});
	}

	/**
	 * Reads the system brightness setting, on its 0 to 255 scale, and maps it to the 0 to 1 range
	 * the window uses: 255 gives 1 and 51 gives 0.2. A missing setting yields 0.
	 */
	private float getBrightnessLevel() {

		float curBrightnessValue = 0;

		try {
			curBrightnessValue = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);

			return curBrightnessValue/255;
		} catch (SettingNotFoundException e) {
			
		}	
		return 0;
	}
}
