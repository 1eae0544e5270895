/*
 * Launches the app's launcher activity under Robolectric and prints the screen's class name, each
 * top-level toggle button's state and text, and whether the torch is on. A torch and an
 * accelerometer are granted first, then the launcher intent picks the activity and Robolectric
 * brings it to the resumed state.
 */
package com.ixradex.shakerflashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this host: a phone with a torch and an accelerometer, stood in for by
 * Robolectric, launches the app as Android does and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The exit status is 0 only when every test in this class passes, so a script can check
        // it.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Phone.giveTorch();
        Phone.giveAccelerometer();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity started is the one the manifest marks as launcher, found as a home screen
        // would find it.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        System.out.println("Screen: " + screen.getSimpleName());
        // The content frame's first child is the root of the layout the activity set. Only its
        // direct children are scanned, so nested toggles are not printed.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View view = buttons.getChildAt(i);
            if (view instanceof ToggleButton) {
                ToggleButton toggle = (ToggleButton) view;
                // A checked toggle labelled ON prints as "  [x] ON".
                System.out.println("  [" + (toggle.isChecked() ? "x" : " ") + "] " + toggle.getText());
            }
        }
        System.out.println("Torch: " + (Phone.torchOn(Phone.lightControlCamera()) ? "on" : "off"));
    }
}
