/*
 * Checks the gestures of ScreenColor and NoFlashlight, which pass through
 * ScreenColorGestureDetector. Horizontal flings step the background through a list of colours, and
 * vertical flings and drags set the window brightness. ScreenColor's tutorial shows and hides only
 * while tutorials are on. Native graphics mode lets a drawable be drawn into a real bitmap, so the
 * colour actually shown after the background's transition can be read as a pixel; Phone.fling and
 * Phone.drag make the strokes.
 */
package com.ixradex.shakerflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.ixradex.shakerflashlight.activities.NoFlashlight;
import com.ixradex.shakerflashlight.activities.ScreenColor;
import com.ixradex.shakerflashlight.activities.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenColorTest {

    @Before
    public void freshProcess() {
        Phone.reset();
    }

    /** Draws the background once, lets its 500 ms transition run out and gives the colour drawn. */
    private static int colourShown(View layout) {
        // The first draw starts the transition, and the looper clock then moves 600 ms, past its
        // 500 ms. The second draw leaves the final colour in the one-pixel bitmap.
        Drawable background = layout.getBackground();
        background.setBounds(0, 0, 1, 1);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        background.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    private static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void horizontalSwipesWalkFifteenColoursBothWays() {
        View layout = Robolectric.buildActivity(ScreenColor.class).setup().get().findViewById(R.id.screenColorLayout);
        List<Integer> seen = new ArrayList<>();
        seen.add(colourShown(layout));
        // Fifteen left flings must return to the first colour, with fifteen distinct colours seen,
        // so the list has fifteen entries and wraps. Right flings then retrace them in reverse,
        // and a fresh screen flung right lands on the last colour, so each new screen starts at
        // the first colour.
        for (int i = 0; i < 15; i++) {
            Phone.fling(layout, -200, 0);
            seen.add(colourShown(layout));
        }
        assertEquals(seen.get(0), seen.get(15));
        assertEquals(15, new HashSet<>(seen).size());
        for (int i = 14; i >= 0; i--) {
            Phone.fling(layout, 200, 0);
            assertEquals((int) seen.get(i), colourShown(layout));
        }
        Phone.fling(layout, -200, 0);
        assertEquals((int) seen.get(1), colourShown(layout));

        View fresh = Robolectric.buildActivity(ScreenColor.class).setup().get().findViewById(R.id.screenColorLayout);
        Phone.fling(fresh, 200, 0);
        assertEquals((int) seen.get(14), colourShown(fresh));
    }

    @Test
    public void verticalSwipesAndDragsSetTheBrightness() {
        ScreenColor screen = Robolectric.buildActivity(ScreenColor.class).setup().get();
        View layout = screen.findViewById(R.id.screenColorLayout);
        // Worked trace: a fling down gives 0.1, and dragging two steps further down stays at 0.1,
        // so 0.1 is the floor. Three steps up add 0.01 each, giving 0.13. A fling up gives 1, and
        // two steps down give 0.98.
        Phone.fling(layout, 0, 200);
        assertEquals(0.1f, brightness(screen), 1e-4);
        Phone.drag(layout, -2);
        assertEquals(0.1f, brightness(screen), 1e-4);
        Phone.drag(layout, 3);
        assertEquals(0.13f, brightness(screen), 1e-4);
        Phone.fling(layout, 0, -200);
        assertEquals(1f, brightness(screen), 1e-4);
        Phone.drag(layout, -2);
        assertEquals(0.98f, brightness(screen), 1e-4);
    }

    @Test
    public void noFlashlightGesturesSetTheBrightness() {
        NoFlashlight screen = Robolectric.buildActivity(NoFlashlight.class).setup().get();
        View layout = screen.findViewById(R.id.noFlashLightLayout);
        // Here the floor is lower: 1, then three steps down to 0.97, then a fling down to 0.01,
        // then two steps up to 0.03.
        Phone.fling(layout, 0, -200);
        assertEquals(1f, brightness(screen), 1e-4);
        Phone.drag(layout, -3);
        assertEquals(0.97f, brightness(screen), 1e-4);
        Phone.fling(layout, 0, 200);
        assertEquals(0.01f, brightness(screen), 1e-4);
        Phone.drag(layout, 2);
        assertEquals(0.03f, brightness(screen), 1e-4);
    }

    @Test
    public void tutorialFadesInAndOutOnlyWhenTutorialsAreOn() throws InterruptedException {
        View tutorial = Robolectric.buildActivity(ScreenColor.class).setup().get().findViewById(R.id.screenColorTutorial);
        // The tutorial must appear and then turn invisible without any touch, and both states are
        // awaited while the looper idles.
        Phone.waitFor("the tutorial to show", () -> tutorial.getVisibility() == View.VISIBLE);
        Phone.waitFor("the tutorial to hide", () -> tutorial.getVisibility() == View.INVISIBLE);

        // The settings file is opened by name, so this write reaches the same preferences the next
        // screen reads; with tutorials off, the tutorial stays invisible.
        Context app = tutorial.getContext().getApplicationContext();
        app.getSharedPreferences(Settings.APP_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(Settings.TUTORIALS_ON_OFF, false).commit();
        View off = Robolectric.buildActivity(ScreenColor.class).setup().get().findViewById(R.id.screenColorTutorial);
        Thread.sleep(300);
        Phone.idle();
        assertTrue(off.getVisibility() == View.INVISIBLE);
    }
}
