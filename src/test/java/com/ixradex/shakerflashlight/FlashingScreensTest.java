/*
 * Checks the flashing screens. The strobe drives the torch camera it keeps in its "cam" field, or
 * flashes an overlay view when there is no torch, and the cop light shows a fixed colour cycle on
 * its layout. Each test samples state from the test thread while the screen's own work runs, then
 * tears the activity down and waits for the camera release, for the overlay to hide or for the
 * main looper to go idle. Phone.reset runs before each test so the app's statics do not carry over
 * from one test to the next.
 */
package com.ixradex.shakerflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.ixradex.shakerflashlight.activities.CopLight;
import com.ixradex.shakerflashlight.activities.Strobe;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashingScreensTest {

    @Before
    public void freshProcess() {
        Phone.reset();
    }

    /** How often the torch changes within the given time. */
    private static int torchChanges(Camera camera, long millis) throws InterruptedException {
        // Polls about every millisecond and counts each flip of Phone.torchOn, so a flip shorter
        // than the polling gap can be missed and the count is a lower bound.
        int changes = 0;
        boolean last = Phone.torchOn(camera);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            boolean now = Phone.torchOn(camera);
            if (now != last)
                changes++;
            last = now;
            Thread.sleep(1);
        }
        return changes;
    }

    @Test
    public void strobeFlashesTheTorchAtTheSeekBarSpeedAndReleasesIt() throws InterruptedException {
        Phone.giveTorch();
        ActivityController<Strobe> controller = Robolectric.buildActivity(Strobe.class).setup();
        SeekBar speed = controller.get().findViewById(R.id.seek1);
        // waitFor idles the main looper between polls, so the field can still be filled after
        // setup has returned; reading it at once could give null.
        Phone.waitFor("the strobe's camera", () -> ReflectionHelpers.getField(controller.get(), "cam") != null);
        Camera camera = ReflectionHelpers.getField(controller.get(), "cam");

        speed.setProgress(20);
        // Progress 20 must give at least five changes in 300 ms, and progress 10 at most one in
        // 400 ms, so the lower setting must flash far more slowly or not at all.
        assertTrue(torchChanges(camera, 300) >= 5);
        speed.setProgress(10);
        // The short pause lets the old rate end before counting starts, so a change left over from
        // progress 20 is not counted against the new setting.
        Thread.sleep(50);
        assertTrue(torchChanges(camera, 400) <= 1);

        controller.pause().stop().destroy();
        // The camera must be released once the activity is destroyed, and the release is awaited
        // because it may come after destroy returns.
        Phone.waitFor("the camera's release", () -> shadowOf(camera).isReleased());
    }

    @Test
    public void strobeWithoutTorchFlashesTheOverlay() throws InterruptedException {
        ActivityController<Strobe> controller = Robolectric.buildActivity(Strobe.class).setup();
        View overlay = controller.get().findViewById(R.id.strobeNoFlashLightLayout);
        // The 700 ms pause lets flashes pile up as posted work, which postedColours then runs one
        // task at a time, recording each change of colour; at least four changes, using only white
        // and black, are required.
        Thread.sleep(700);
        List<Integer> colours = Phone.postedColours(overlay);
        assertTrue(colours.toString(), colours.size() >= 4 && Set.copyOf(colours).equals(Set.of(Color.WHITE, Color.BLACK)));
        // No torch was given, so the strobe must keep no camera.
        assertNull(ReflectionHelpers.getField(controller.get(), "cam"));

        controller.pause().stop().destroy();
        Phone.waitFor("the overlay to go", () -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void copLightCyclesRedWhiteBlueUntilClosed() throws InterruptedException {
        ActivityController<CopLight> controller = Robolectric.buildActivity(CopLight.class).setup();
        View layout = controller.get().findViewById(R.id.copLightLayout);
        // The wait lets the whole fourteen-step cycle listed below be posted, and only the first
        // fourteen colours shown are compared with it.
        Thread.sleep(2300);
        int red = layout.getResources().getColor(R.color.trans_red);
        int blue = layout.getResources().getColor(R.color.trans_blue);
        int black = Color.BLACK;
        List<Integer> cycle = List.of(red, black, red, black, red, black, Color.WHITE, blue, black, blue, black, blue, black, red);
        assertEquals(cycle, Phone.postedColours(layout).subList(0, cycle.size()));

        controller.pause().stop().destroy();
        // The sleeps around the idle give any still-running work the chance to post more; an idle
        // looper at the end shows that posting stopped with the screen.
        Thread.sleep(400);
        Phone.idle();
        Thread.sleep(400);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
