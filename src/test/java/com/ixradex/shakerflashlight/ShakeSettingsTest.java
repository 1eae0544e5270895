/*
 * Checks the shake feature from end to end. Settings and Preferences both save the shake switch,
 * enable or disable BootReceiver, and start or stop ShakerService. The service listens to the
 * accelerometer, holds a wake lock, and toggles the torch on a shake only while toggleOnShakeBool
 * is set. A phone with no torch gets NoFlashlight instead, and the boot broadcast starts the
 * service marked as booting. The shake helper sends readings through the shadow SensorManager, so
 * only listeners the service really registered hear them.
 */
package com.ixradex.shakerflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixradex.shakerflashlight.activities.NoFlashlight;
import com.ixradex.shakerflashlight.activities.Preferences;
import com.ixradex.shakerflashlight.activities.Settings;
import com.ixradex.shakerflashlight.listeners.FlashLightShakeListener;
import com.ixradex.shakerflashlight.receivers.BootReceiver;
import com.ixradex.shakerflashlight.services.ShakerService;
import com.ixradex.shakerflashlight.utils.LightControl;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeSettingsTest {

    private Application app;

    private SharedPreferences saved;

    @Before
    public void freshProcess() {
        Phone.reset();
        app = RuntimeEnvironment.getApplication();
        saved = app.getSharedPreferences(Settings.APP_SETTINGS, Context.MODE_PRIVATE);
    }

    private int bootReceiverState() {
        // The shake switch is expected to leave the receiver enabled when on and disabled when
        // off.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    /** Checks that turning shake on or off started or stopped ShakerService. */
    private void assertServiceSwitched(boolean on) {
        // Each call takes the next recorded start or stop intent, so a check must follow every
        // switch, or it would read an older intent.
        Intent intent = on ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        assertEquals(ShakerService.class.getName(), intent.getComponent().getClassName());
    }

    /** Strong sideways movements 100 ms apart, as the hand shakes the phone. */
    static void shake(Sensor accelerometer) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Four readings alternate between x = 20 and 0, 100 ms apart, giving strong, quick changes
        // over 300 ms, which is enough for a shake at the default force.
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? 20 : 0;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {x, 0, 0}).setTimestamp(i).build());
            Thread.sleep(100);
        }
    }

    @Test
    public void settingsSavesShakeSensitivityAndTutorialsAndShowsThemAgain() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        CheckBox shake = screen.findViewById(R.id.settingsShakeCheckBox);
        SeekBar sensitivity = screen.findViewById(R.id.settingsShakeBar);
        // The sensitivity bar stays hidden while shake is off and appears once it is on.
        assertEquals(View.INVISIBLE, sensitivity.getVisibility());

        shake.performClick();
        assertTrue(saved.getBoolean(Settings.SHAKER_ON_OFF, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertServiceSwitched(true);
        assertEquals(View.VISIBLE, sensitivity.getVisibility());

        // Worked example: progress 35 must be saved as force 15 and also become the live
        // MIN_FORCE.
        sensitivity.setProgress(35);
        assertEquals(15, saved.getInt(Settings.SHAKER_SENSITIVITY, 0));
        assertEquals(15, FlashLightShakeListener.MIN_FORCE);
        ((CheckBox) screen.findViewById(R.id.settingsTutorialCheckBox)).performClick();
        assertFalse(saved.getBoolean(Settings.TUTORIALS_ON_OFF, true));

        // A new Settings screen must show the saved state again: shake ticked, the bar at 35 and
        // tutorials unticked.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.settingsShakeCheckBox)).isChecked());
        assertEquals(35, ((SeekBar) again.findViewById(R.id.settingsShakeBar)).getProgress());
        assertFalse(((CheckBox) again.findViewById(R.id.settingsTutorialCheckBox)).isChecked());

        // Clicking the first screen's box again turns shake off. The setting is cleared, the
        // receiver disabled, the service stopped and the bar hidden.
        shake.performClick();
        assertFalse(saved.getBoolean(Settings.SHAKER_ON_OFF, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertServiceSwitched(false);
        assertEquals(View.INVISIBLE, sensitivity.getVisibility());
    }

    @Test
    public void preferencesShakeToggleDrivesTheServiceThatShakesTheTorch() throws InterruptedException {
        Phone.giveTorch();
        Sensor accelerometer = Phone.giveAccelerometer();
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        // Preferences must not list the morseMessage or sensorRegistered entries, which leaves
        // toggleOnShake as the switch tested here.
        assertNull(screen.findPreference("morseMessage"));
        assertNull(screen.findPreference("sensorRegistered"));
        CheckBoxPreference shake = (CheckBoxPreference) screen.findPreference("toggleOnShake");

        shake.performClick(screen.getPreferenceScreen());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertServiceSwitched(true);
        // The start intent is only recorded, so the service is created and started by hand before
        // shaking. The shake must light the torch and vibrate for 100 ms.
        Robolectric.buildService(ShakerService.class).create().startCommand(0, 1);
        shake(accelerometer);
        assertTrue(Phone.torchOn(Phone.lightControlCamera()));
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        shake.performClick(screen.getPreferenceScreen());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertServiceSwitched(false);
    }

    @Test
    public void preferencesOpensTickedAfterSettingsTurnedShakeOn() {
        ((CheckBox) Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.settingsShakeCheckBox)).performClick();
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        // The Preferences box must show the switch that Settings saved, so both screens read the
        // same stored value.
        assertTrue(((CheckBoxPreference) screen.findPreference("toggleOnShake")).isChecked());
    }

    @Test
    public void serviceTogglesTorchOnShakeOnlyWhileOnAndLetsGoWhenDestroyed() throws InterruptedException {
        Phone.giveTorch();
        Sensor accelerometer = Phone.giveAccelerometer();
        ServiceController<ShakerService> service = Robolectric.buildService(ShakerService.class).create().startCommand(0, 1);
        // The service must already hold a wake lock after its first start.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Started again, as from the app after boot: still one listener and one lock.
        service.startCommand(0, 2);
        shake(accelerometer);
        // With toggleOnShakeBool false a shake does nothing. Once it is true, each shake flips the
        // torch: on, then off.
        assertFalse(Phone.torchOn(Phone.lightControlCamera()));

        ShakerService.toggleOnShakeBool = true;
        shake(accelerometer);
        assertTrue(Phone.torchOn(Phone.lightControlCamera()));
        shake(accelerometer);
        assertFalse(Phone.torchOn(Phone.lightControlCamera()));

        ShakerService.toggleOnShakeBool = false;
        // The flag is cleared before destroy, and destroy must unregister every sensor listener
        // and release the lock.
        service.destroy();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(lock.isHeld());
    }

    @Test
    public void shakeWithoutTorchLightsTheScreenUntilItIsClosed() throws InterruptedException {
        Sensor accelerometer = Phone.giveAccelerometer();
        Robolectric.buildService(ShakerService.class).create().startCommand(0, 1);
        // With no torch, a shake must start NoFlashlight, and taking that screen from created to
        // destroyed must leave lightOn false.
        ShakerService.toggleOnShakeBool = true;
        shake(accelerometer);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoFlashlight.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(NoFlashlight.class, started).setup().pause().stop().destroy();
        assertFalse(LightControl.lightOn);
    }

    @Test
    public void bootStartsTheServiceAsBooting() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // Exactly one receiver must be declared for the boot broadcast. It is created by
        // reflection from that declared name, so the manifest entry is what gets tested, and its
        // onReceive must set isBooting and start the service.
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(app, boot);
        assertTrue(ShakerService.isBooting);
        assertServiceSwitched(true);
    }
}
