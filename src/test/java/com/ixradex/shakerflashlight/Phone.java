package com.ixradex.shakerflashlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixradex.shakerflashlight.activities.AllTogether;
import com.ixradex.shakerflashlight.activities.NoFlashlight;
import com.ixradex.shakerflashlight.services.ShakerService;
import com.ixradex.shakerflashlight.utils.LightControl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: the app's static state cleared, Robolectric's phone set up, touches and waits. */
final class Phone {

    private Phone() {
    }

    /** Clears the statics that the app keeps between screens, as a fresh process has them. */
    static void reset() {
        for (String field : new String[] {"lc", "cam", "p", "ctx"})
            ReflectionHelpers.setStaticField(LightControl.class, field, null);
        LightControl.lightOn = false;
        NoFlashlight.isRunning = false;
        AllTogether.flashLightMode = null;
        ShakerService.toggleOnShakeBool = false;
        ShakerService.isBooting = null;
        ReflectionHelpers.setStaticField(ShakerService.class, "lock", null);
    }

    /** Gives the camera a torch mode; by default Robolectric's camera has none. */
    static void giveTorch() {
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
    }

    static Sensor giveAccelerometer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        return accelerometer;
    }

    /** The camera that LightControl holds open, or null. */
    static Camera lightControlCamera() {
        return ReflectionHelpers.getStaticField(LightControl.class, "cam");
    }

    /** The torch shines while its camera is open and previewing in torch mode. */
    static boolean torchOn(Camera camera) {
        return camera != null && !shadowOf(camera).isReleased() && shadowOf(camera).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's posted work until the condition holds, for five seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the work that a worker thread posted to the main thread, one by one, and gives the
     * colours that the view showed in turn while visible. */
    static List<Integer> postedColours(View view) {
        List<Integer> colours = new ArrayList<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (view.getVisibility() == View.VISIBLE && view.getBackground() instanceof ColorDrawable) {
                int colour = ((ColorDrawable) view.getBackground()).getColor();
                if (colours.isEmpty() || colours.get(colours.size() - 1) != colour)
                    colours.add(colour);
            }
        }
        return colours;
    }

    /** A quick stroke of (dx, dy) across the view: a fling. */
    static void fling(View view, float dx, float dy) {
        stroke(view, dx, dy, 5, 10, 10);
    }

    /** A drag of the given steps of 20 px up (negative: down), too slow to be a fling. */
    static void drag(View view, int stepsUp) {
        stroke(view, 0, -20 * stepsUp, Math.abs(stepsUp), 1000, 1000);
    }

    private static void stroke(View view, float dx, float dy, int steps, long stepTime, long holdTime) {
        long down = SystemClock.uptimeMillis();
        float x = 160, y = 240;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long time = down;
        for (int i = 1; i <= steps; i++) {
            time += stepTime;
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + holdTime, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
