/*
 * Turns the camera light on as soon as the screen opens and keeps a toggle in step with it,
 * switching the light through the shared LightControl instance. Each of the other buttons switches
 * the light off and unchecks the toggle before opening another screen, so the light is not left on
 * behind that screen. Leaving with the back button counts exits in the app's private preferences.
 * After enough exits, if an interstitial is already loaded, the ad is shown and the activity
 * finishes only once the ad closes or fails.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixradex.shakerflashlight.R;
import com.ixradex.shakerflashlight.utils.LightControl;

public class AllTogether extends Activity 
{
	/**
	 * Static, so the lifecycle methods and every listener use the same LightControl; it is
	 * assigned in onCreate, which has to run before onDestroy or onBackPressed read its lightOn
	 * flag.
	 */
	private static LightControl lc;
	/**
	 * Set true in onCreate and false in onDestroy; being public and static, it can be read without
	 * a reference to this activity.
	 */
	public static boolean isRunning = false;
	public static ToggleButton flashLightMode;
	private ToggleButton strobeMode;
	private ToggleButton morseCodeMode;
	private ToggleButton screenColorMode;
	private ToggleButton copLightMode;
	private ToggleButton settings;
	private static Activity act;
	private static RelativeLayout layout;
	private static Camera cam;
	private static Camera.Parameters p;
	private AdView allTogetherBanner;
	private InterstitialAd interstitialOnExit;
	
	/**
	 * A missing value defaults to 1, so on a fresh install three plain exits save 2, 3 and 4, and
	 * the fourth back press is the first that can show the ad.
	 */
	private int getCounter()
	{
		SharedPreferences settings = getSharedPreferences(Settings.APP_SETTINGS, Context.MODE_PRIVATE);
		return settings.getInt(Settings.INTERSTITIAL_COUNTER, 1);
	}
	
	private void saveCounter(int counter)
	{
		// The application context and the activity resolve this name with MODE_PRIVATE to the same
		// preferences file, so getCounter reads what is written here; commit writes before
		// returning, and its boolean result is ignored.
		SharedPreferences settings = getApplicationContext().getSharedPreferences(Settings.APP_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Settings.INTERSTITIAL_COUNTER, counter);
		editor.commit();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Switches the light off when the screen goes away, so it does not stay lit with no screen
		// to turn it off.
		if(lc.lightOn)
		{
			lc.lightOff();
		}
		
		isRunning = false;
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		
		// super.onBackPressed is not called; each branch below ends the activity itself with
		// finish, either at once or from the ad listener.
		if(lc.lightOn)
		{
			lc.lightOff();
		}

		int counter = getCounter();
		
		// the exit interstitial is shown once the exit counter reaches four, then the counter starts over
		if(interstitialOnExit.isLoaded() && counter >= 4 )
		{
			// The listener is attached before show so the activity finishes once the ad is
			// dismissed or fails, instead of returning to this screen.
			interstitialOnExit.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					finish();
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					finish();
				}
			});
			// The reset count is saved before the ad appears, so counting starts again from 1 even
			// if the ad never closes normally.
			counter = 1;
			saveCounter(counter);
			interstitialOnExit.show();
		}
		else
		{
			// If the ad is not loaded yet, the count keeps growing past 4 (for example 4 becomes
			// 5), and the ad shows on the first later exit where one is loaded.
			counter++;
			saveCounter(counter);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alltogether_circle_activity);
		
		act = this;
		
		isRunning = true;
		lc = LightControl.getInstance(this);
		
		flashLightMode = (ToggleButton) findViewById(R.id.flashlightMode);
		strobeMode = (ToggleButton) findViewById(R.id.strobeMode);
		morseCodeMode = (ToggleButton) findViewById(R.id.morseCodeMode);
		screenColorMode = (ToggleButton) findViewById(R.id.screenColorMode);
		copLightMode = (ToggleButton) findViewById(R.id.copLightMode);
		settings = (ToggleButton) findViewById(R.id.settings);
		allTogetherBanner = (AdView)findViewById(R.id.allTogetherBanner);
		
		lc.lightOn();
		
		AdRequest adRequest = new AdRequest.Builder().build();
		allTogetherBanner.loadAd(adRequest);
		
		interstitialOnExit = new InterstitialAd(this);
		interstitialOnExit.setAdUnitId(getResources().getString(R.string.interstitial_on_exit));
		AdRequest adRequestInterst = new AdRequest.Builder().build();
		interstitialOnExit.loadAd(adRequestInterst);
		
		// The toggle is checked before its listener is attached, so this call does not fire
		// onCheckedChanged and switch the light on a second time.
		flashLightMode.setChecked(true);
		flashLightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				
				if(isChecked == true)
				{
					lc.lightOn();
				}
				else
				{
					lc.lightOff();
				}
			}
		});

		strobeMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				
				// Unchecking the toggle fires its listener, which also switches the light off, so
				// the toggle shows off when this screen comes back into view.
				if(lc.lightOn)
				{
					flashLightMode.setChecked(false);
					lc.lightOff();
				}
				
				// This screen stays in the back stack, so pressing back in the opened screen
				// returns here with the light off.
				Intent strobeActivity = new Intent(getBaseContext(), Strobe.class);
				startActivity(strobeActivity);
				
			}
		});
		
		morseCodeMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				
				if(lc.lightOn)
				{
					flashLightMode.setChecked(false);
					lc.lightOff();
				}
				
				Intent morseCodeActivity = new Intent(getBaseContext(), MorseCode.class);
				startActivity(morseCodeActivity);
				
			}
		});
		
		screenColorMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				
				if(lc.lightOn)
				{
					flashLightMode.setChecked(false);
					lc.lightOff();
				}
				
				Intent screenColorActivity = new Intent(getBaseContext(), ScreenColor.class);
				startActivity(screenColorActivity);
				
			}
		});
		
		copLightMode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				
				if(lc.lightOn)
				{
					flashLightMode.setChecked(false);
					lc.lightOff();
				}
				
				Intent copLightActivity = new Intent(getBaseContext(), CopLight.class);
				startActivity(copLightActivity);
				
			}
		});
		
		settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				
				if(lc.lightOn)
				{
					flashLightMode.setChecked(false);
					lc.lightOff();
				}
				
				Intent settingsActivity = new Intent(getBaseContext(), Settings.class);
				startActivity(settingsActivity);
				
			}
		});

	}
}
