/*
 * Checks AllTogether, the main screen. It opens with the torch on through LightControl's static
 * camera, and its toggle switches the torch. A phone with no torch hands the light to NoFlashlight
 * instead. Each mode button turns the torch off before starting its screen, and each exit counts
 * in shared preferences. The camera is read through Phone.lightControlCamera, and statics are
 * reset first because LightControl keeps them between screens.
 */
package com.ixradex.shakerflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ToggleButton;

import com.ixradex.shakerflashlight.activities.AllTogether;
import com.ixradex.shakerflashlight.activities.CopLight;
import com.ixradex.shakerflashlight.activities.MorseCode;
import com.ixradex.shakerflashlight.activities.NoFlashlight;
import com.ixradex.shakerflashlight.activities.ScreenColor;
import com.ixradex.shakerflashlight.activities.Settings;
import com.ixradex.shakerflashlight.activities.Strobe;
import com.ixradex.shakerflashlight.utils.LightControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshProcess() {
        Phone.reset();
    }

    private static AllTogether open() {
        return Robolectric.buildActivity(AllTogether.class).setup().get();
    }

    @Test
    public void opensWithTorchOnAndToggleSwitchesIt() {
        Phone.giveTorch();
        AllTogether main = open();
        ToggleButton light = main.findViewById(R.id.flashlightMode);
        assertTrue(light.isChecked());
        assertTrue(Phone.torchOn(Phone.lightControlCamera()));

        // The camera is kept before the click so that "off" is checked on the very object that was
        // lit; "on again" is checked on the field read afresh.
        Camera lit = Phone.lightControlCamera();
        light.performClick();
        assertFalse(Phone.torchOn(lit));
        assertFalse(LightControl.lightOn);

        light.performClick();
        assertTrue(Phone.torchOn(Phone.lightControlCamera()));
    }

    @Test
    public void withoutTorchTheScreenIsTheLightUntilToggledOff() {
        AllTogether main = open();
        // Without giveTorch the camera has no torch mode, so opening must show this toast, keep no
        // camera and start NoFlashlight.
        assertEquals("LED Flash cannot be turned on.", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.lightControlCamera());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoFlashlight.class.getName(), started.getComponent().getClassName());
        // The recorded intent is built into a real activity so that the main toggle's effect on it
        // can be seen: it must finish, and lightOn must be cleared.
        NoFlashlight screen = Robolectric.buildActivity(NoFlashlight.class, started).setup().get();

        ((ToggleButton) main.findViewById(R.id.flashlightMode)).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(LightControl.lightOn);
    }

    @Test
    public void modeButtonsSwitchTorchOffAndOpenTheirScreens() {
        Phone.giveTorch();
        AllTogether main = open();
        ToggleButton light = main.findViewById(R.id.flashlightMode);
        // The button and screen arrays run in parallel, so index i pairs a button with the
        // activity it must start.
        int[] buttons = {R.id.strobeMode, R.id.morseCodeMode, R.id.screenColorMode, R.id.copLightMode, R.id.settings};
        Class<?>[] screens = {Strobe.class, MorseCode.class, ScreenColor.class, CopLight.class, Settings.class};
        for (int i = 0; i < buttons.length; i++) {
            // The torch is switched on again at each pass, because the previous button click
            // turned it off.
            light.setChecked(true);
            Camera lit = Phone.lightControlCamera();
            assertTrue(Phone.torchOn(lit));

            main.findViewById(buttons[i]).performClick();
            assertFalse(light.isChecked());
            assertFalse(Phone.torchOn(lit));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void everyFourthExitShowsTheInterstitialThenCountsAgain() {
        Phone.giveTorch();
        // Each pass opens a new main screen and leaves it with back. The saved counter must read
        // 2, 3 and 4 after exits one to three, and fall back to 1 on the fourth.
        for (int exit = 1; exit <= 4; exit++) {
            AllTogether main = open();
            Camera lit = Phone.lightControlCamera();
            main.onBackPressed();
            assertFalse(Phone.torchOn(lit));
            assertTrue(main.isFinishing());
            // With 0 as the default, a missing counter fails at the first exit, since 2 is
            // expected there.
            int counter = main.getSharedPreferences(Settings.APP_SETTINGS, Context.MODE_PRIVATE).getInt(Settings.INTERSTITIAL_COUNTER, 0);
            assertEquals(exit < 4 ? exit + 1 : 1, counter);
        }
    }
}
