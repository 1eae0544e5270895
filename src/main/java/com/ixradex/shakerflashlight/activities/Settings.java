/*
 * Shows the shake options, loads their saved values from the app_settings preferences, and writes
 * every change straight back. The shake checkbox does more than save: it sets ShakerService's
 * static flag, enables or disables BootReceiver, starts or stops ShakerService, and fades the
 * sensitivity controls in or out. The seek bar stores an inverted value, MAX_SENSITIVITY minus its
 * progress, and copies it into FlashLightShakeListener.MIN_FORCE at the same time. onCreate
 * restores the widgets before setListeners registers the listeners, so restoring them triggers no
 * saves or service changes.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixradex.shakerflashlight.R;
import com.ixradex.shakerflashlight.listeners.FlashLightShakeListener;
import com.ixradex.shakerflashlight.receivers.BootReceiver;
import com.ixradex.shakerflashlight.services.ShakerService;

public class Settings extends Activity {

    /**
     * Upper end of the inversion between the bar and the stored value. Progress p is saved as 50 -
     * p, so the default stored value 10 shows as progress 40, and moving the bar right stores a
     * smaller number.
     */
    private static final int MAX_SENSITIVITY = 50;

    private TextView settingsSensitivityTitle;

    private SeekBar settingsShakeBar;

    private CheckBox settingsShakeCheckBox;

    private CheckBox settingsTutorialCheckBox;

    /**
     * These keys are persisted and read by the other screens, ShakerService and the shake
     * listener. Renaming a key drops the values already saved under it.
     */
    public static final String APP_SETTINGS = "app_settings";

    public static final String SHAKER_ON_OFF = "toggleOnShake";

    public static final String SHAKER_SENSITIVITY = "shaker_sensitivity";
    
    public static final String TUTORIALS_ON_OFF = "tutorials_on_off";
    
    public static final String INTERSTITIAL_COUNTER = "interstitial_counter";

    private AdView settingsBanner;

    private static Activity act;

    /**
     * Called from the shake checkbox listener, which runs on the UI thread, so runOnUiThread
     * executes the block at once. Each of the two views gets its own fade-in instance of 500 ms.
     */
    private void showSensitivity() {
        final Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        final Animation animFadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        animFadeIn.setDuration(500);
        animFadeIn2.setDuration(500);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsShakeBar.setAnimation(animFadeIn);
                settingsSensitivityTitle.setAnimation(animFadeIn2);
                settingsShakeBar.setVisibility(View.VISIBLE);
                settingsSensitivityTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opposite of showSensitivity. INVISIBLE keeps the bar's and the title's space in the layout,
     * so the rest of the screen does not shift.
     */
    private void hideSensitivity() {
        final Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        final Animation animFadeOut2 = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        animFadeOut.setDuration(500);
        animFadeOut2.setDuration(500);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                settingsShakeBar.setAnimation(animFadeOut);
                settingsSensitivityTitle.setAnimation(animFadeOut2);
                settingsShakeBar.setVisibility(View.INVISIBLE);
                settingsSensitivityTitle.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        act = this;
        //calculo de variaveis
        
        settingsShakeCheckBox = (CheckBox) findViewById(R.id.settingsShakeCheckBox);
        settingsShakeBar = (SeekBar) findViewById(R.id.settingsShakeBar);
        settingsTutorialCheckBox = (CheckBox) findViewById(R.id.settingsTutorialCheckBox);
        settingsSensitivityTitle = (TextView) findViewById(R.id.settingsSensitivityTitle);

        // Missing keys fall back to shake off, sensitivity 10 and tutorials on.
        SharedPreferences prefs = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
        boolean checked = prefs.getBoolean(SHAKER_ON_OFF, false);
        int sensitivity = prefs.getInt(SHAKER_SENSITIVITY, 10);
        boolean tutorials = prefs.getBoolean(TUTORIALS_ON_OFF, true);

        // Both checkboxes are set before setListeners runs, so restoring the saved state neither
        // writes preferences nor starts or stops the service.
        settingsShakeCheckBox.setChecked(checked);
        settingsTutorialCheckBox.setChecked(tutorials);
        if(!settingsShakeCheckBox.isChecked()){
            settingsShakeBar.setVisibility(View.INVISIBLE);
            settingsSensitivityTitle.setVisibility(View.INVISIBLE);
        }else{
            settingsShakeBar.setVisibility(View.VISIBLE);
            settingsSensitivityTitle.setVisibility(View.VISIBLE);
        }
        // Pushes the saved value into the static MIN_FORCE now, because the seek bar listener only
        // does so after the bar moves.
        FlashLightShakeListener.MIN_FORCE = sensitivity;
        // Example: a stored sensitivity of 10 puts the bar at 40.
        settingsShakeBar.setProgress(MAX_SENSITIVITY - sensitivity);
        setListeners();
        
        //banner
        settingsBanner = (AdView) findViewById(R.id.settingsBanner);
		AdRequest adRequest = new AdRequest.Builder().build();
		settingsBanner.loadAd(adRequest);
    }

    private void setListeners() {
        settingsShakeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //save checkbox
                Editor edit = getApplicationContext().getSharedPreferences(APP_SETTINGS, MODE_PRIVATE).edit();
                edit.putBoolean(SHAKER_ON_OFF, isChecked);
                if(isChecked){
                    ShakerService.toggleOnShakeBool = true;
                    int flag = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    ComponentName component = new ComponentName(Settings.this, BootReceiver.class);
                    // Enabling BootReceiver lets it receive broadcasts again. DONT_KILL_APP keeps
                    // the app process alive while the component state changes.
                    getPackageManager().setComponentEnabledSetting(component, flag, PackageManager.DONT_KILL_APP);
                    startService(new Intent(getBaseContext(), ShakerService.class));
                    showSensitivity();
                }else{
                    ShakerService.toggleOnShakeBool = false;
                    int flag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    ComponentName component = new ComponentName(Settings.this, BootReceiver.class);
                    // A disabled BootReceiver receives no broadcasts until the box is checked
                    // again.
                    getPackageManager().setComponentEnabledSetting(component, flag, PackageManager.DONT_KILL_APP);
                    stopService(new Intent(getBaseContext(), ShakerService.class));
                    hideSensitivity();
                }
                edit.commit();
            }
        });
        settingsShakeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //save progress
                Editor edit = getApplicationContext().getSharedPreferences(APP_SETTINGS, MODE_PRIVATE).edit();
                // Runs for every progress change, whether from the user or from code, and commits
                // each step. The same inverted value goes to preferences and to MIN_FORCE:
                // progress 35 saves and applies 15.
                edit.putInt(SHAKER_SENSITIVITY, MAX_SENSITIVITY - progress);
                FlashLightShakeListener.MIN_FORCE = MAX_SENSITIVITY - progress;
                edit.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        settingsTutorialCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //save checkbox
                Editor edit = getApplicationContext().getSharedPreferences(APP_SETTINGS, MODE_PRIVATE).edit();
                // Only saved here. ScreenColor reads this key in its onCreate, so the choice
                // applies the next time that screen opens.
                edit.putBoolean(TUTORIALS_ON_OFF, isChecked);
                edit.commit();
            }
        });
    }

    /**
     * Lets code on any thread show a long toast. The Toast is built and shown on the given
     * activity's UI thread, using its application context.
     */
    public static void showToast(final String s, final Activity act){
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act.getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }
        });
    }
}
