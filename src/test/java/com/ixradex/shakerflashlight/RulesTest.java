/*
 * Checks plain rules without a screen. MorseCodeConverter.translate must return the kept text and
 * its codes, ColorList must step and wrap through its drawables, and FlashLightShakeListener must
 * count a shake only for strong changes spread over enough time, beating the force saved as shake
 * sensitivity. The shake helper calls onSensorChanged directly. Its event timestamps are just 0,
 * 1, 2 and so on, so any timing the listener sees comes from the real pauses between calls.
 */
package com.ixradex.shakerflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;

import com.ixradex.shakerflashlight.activities.Settings;
import com.ixradex.shakerflashlight.listeners.FlashLightShakeListener;
import com.ixradex.shakerflashlight.utils.ColorList;
import com.ixradex.shakerflashlight.utils.MorseCodeConverter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void morseTranslationKeepsKnownCharactersAndOneSpace() {
        MorseCodeConverter converter = new MorseCodeConverter();
        // Case is kept in the first list, runs of spaces fold into one, and unknown characters are
        // dropped. The second list holds one code per kept character, with " " for the space.
        // Empty input gives null, while input with no known characters gives empty text and no
        // codes.
        assertEquals(List.of(List.of("aZ 0?"), List.of(".-", "--..", " ", "-----", "..--..")), converter.translate("aZ  0?"));
        assertEquals(List.of(List.of("Ab"), List.of(".-", "-...")), converter.translate("A#b~"));
        assertEquals(List.of(List.of(""), List.of()), converter.translate("#%"));
        assertNull(converter.translate(""));
    }

    @Test
    public void colorListStepsAndWrapsBothWays() {
        Drawable[] d = new Drawable[6];
        for (int i = 0; i < d.length; i++)
            d[i] = new ColorDrawable(i);
        // Six distinct drawables are used so that assertSame pins each step. The sequence of right
        // and left steps and reverse look-ups must wrap past both ends and leave the current index
        // at 1.
        ColorList colors = new ColorList().AddColors(d);
        assertSame(d[1], colors.getRight().getColor());
        assertSame(d[5], colors.getRight().getReverse());
        assertSame(d[0], colors.getRight().getColor());
        assertSame(d[5], colors.getLeft().getReverse());
        assertSame(d[1], colors.getLeft().getColor());
        assertEquals(1, colors.getCurrent());
    }

    /** Feeds sideways readings, each after the given pause in ms, and counts the shakes heard. */
    private static int shakes(long... pauses) throws InterruptedException {
        // A one-element array lets the lambda count the shakes it hears.
        int[] heard = {0};
        FlashLightShakeListener listener = new FlashLightShakeListener();
        listener.setOnShakeListener(() -> heard[0]++, RuntimeEnvironment.getApplication());
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < pauses.length; i++) {
            Thread.sleep(pauses[i]);
            // Readings alternate between x = 20 and 0, so each one is a jump of 20 from the one
            // before.
            listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 20 : 0, 0, 0}).setTimestamp(i).build());
        }
        return heard[0];
    }

    @Test
    public void shakeNeedsQuickStrongChangesOverAtLeast200Ms() throws InterruptedException {
        // Two readings 100 ms apart never make a shake, but three do. After a 250 ms opening gap,
        // three more readings give none and four give one, so the long gap costs one reading.
        assertEquals(0, shakes(0, 100));
        assertEquals(1, shakes(0, 100, 100));
        assertEquals(0, shakes(0, 250, 100, 100));
        assertEquals(1, shakes(0, 250, 100, 100, 100));
    }

    @Test
    public void savedSensitivityIsTheForceToBeat() throws InterruptedException {
        // With sensitivity 25 saved, MIN_FORCE must become 25, and jumps of 20 no longer count:
        // four quick readings make no shake.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.APP_SETTINGS, Context.MODE_PRIVATE)
                .edit().putInt(Settings.SHAKER_SENSITIVITY, 25).commit();
        assertEquals(0, shakes(0, 100, 100, 100));
        assertEquals(25, FlashLightShakeListener.MIN_FORCE);
    }
}
