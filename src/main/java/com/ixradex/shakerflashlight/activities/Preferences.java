/*
 * Shows the app's settings screen, stored under the Settings.APP_SETTINGS preferences name, and
 * acts on the shake toggle the moment it changes. Turning it on or off switches the static
 * ShakerService flag, the boot receiver and the service together.
 */
package com.ixradex.shakerflashlight.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.ixradex.shakerflashlight.R;
import com.ixradex.shakerflashlight.receivers.BootReceiver;
import com.ixradex.shakerflashlight.services.ShakerService;

public class Preferences extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before addPreferencesFromResource so the loaded preferences read
		// and write that file.
		getPreferenceManager().setSharedPreferencesName(Settings.APP_SETTINGS);
		addPreferencesFromResource(R.xml.preferences);
		final CheckBoxPreference toggleOnShake = (CheckBoxPreference) findPreference("toggleOnShake");
		toggleOnShake.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				// The checkbox passes its new Boolean, compared through its string form. On: the
				// flag is set, BootReceiver is enabled in the package manager and the service
				// started; off reverses all three. DONT_KILL_APP keeps the process alive through
				// the component change, and returning true lets the checkbox store the new value.
				if ("true".equals(newValue.toString())){
					ShakerService.toggleOnShakeBool = true;
					ComponentName receiver = new ComponentName(Preferences.this,BootReceiver.class);
					PackageManager pm = getPackageManager();
					pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					startService(new Intent(getBaseContext(),ShakerService.class));
				} else{
					ShakerService.toggleOnShakeBool = false;
					ComponentName receiver = new ComponentName(Preferences.this,BootReceiver.class);
					PackageManager pm = getPackageManager();
					pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					stopService(new Intent(getBaseContext(),ShakerService.class));
				}					
				return true;
			}
		});
		
		final EditTextPreference morseMessage = (EditTextPreference) findPreference("morseMessage");
		final CheckBoxPreference sensorRegistered = (CheckBoxPreference) findPreference("sensorRegistered");
		final PreferenceCategory prefCategory = (PreferenceCategory) findPreference("settings");
		// sensorRegistered and morseMessage are taken off this screen after loading, so the user
		// cannot edit them here.
		prefCategory.removePreference(sensorRegistered);
		prefCategory.removePreference(morseMessage);
	}

}
