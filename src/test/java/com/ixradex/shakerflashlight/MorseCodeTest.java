/*
 * Checks MorseCode. Send filters the message and plays it on the torch, or on an overlay when
 * there is no torch. Cancel stops it, empty or unknown text is refused with a toast, the manual
 * button lights while held, and the text survives the screen being destroyed. open builds the
 * activity and keeps its controller, screen and message field for the helpers, and send fixes the
 * time unit so that flash lengths are predictable. The screen's camera and sending thread are read
 * from its private fields "cam" and "sendingMessage".
 */
package com.ixradex.shakerflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixradex.shakerflashlight.activities.MorseCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MorseCodeTest {

    /**
     * Kept so that a test can destroy the screen and then open a fresh one.
     */
    private ActivityController<MorseCode> controller;

    private MorseCode screen;

    private EditText message;

    @Before
    public void freshProcess() {
        Phone.reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(MorseCode.class).setup();
        screen = controller.get();
        message = screen.findViewById(R.id.messageText);
    }

    /** Types the message at a 50 ms time unit and presses Send. */
    private void send(String text) {
        ((SeekBar) screen.findViewById(R.id.morseTimeUnitSeek)).setProgress(950);
        message.setText(text);
        screen.findViewById(R.id.sendButton).performClick();
    }

    /** The lengths in ms of the torch's flashes within the next second. */
    private static List<Long> flashes(Camera camera) throws InterruptedException {
        List<Long> flashes = new ArrayList<>();
        // Holds the nanoTime at which the current flash began; it is meaningful only while lit is
        // true.
        long start = 0;
        boolean lit = false;
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            // Lengths are measured by polling about every millisecond, so each is off by a few ms,
            // and a flash still lit at the one-second mark is not recorded.
            if (Phone.torchOn(camera) != lit) {
                lit = !lit;
                if (lit)
                    start = System.nanoTime();
                else
                    flashes.add((System.nanoTime() - start) / 1000000);
            }
            Thread.sleep(1);
        }
        return flashes;
    }

    @Test
    public void sendPlaysTheFilteredMessageOnTheTorch() throws InterruptedException {
        Phone.giveTorch();
        open();
        // '#' has no Morse code, so the field must end as "ET". E is one dot and T one dash,
        // giving two flashes, with the dash more than twice the dot's length.
        send("E#T");
        List<Long> flashes = flashes(ReflectionHelpers.getField(screen, "cam"));
        // Posted main-thread work is run before the message field is read.
        Phone.idle();
        assertEquals("ET", message.getText().toString());
        assertEquals(flashes.toString(), 2, flashes.size());
        assertTrue(flashes.toString(), flashes.get(1) > 2 * flashes.get(0));
    }

    @Test
    public void withoutTorchTheOverlayFlashes() throws InterruptedException {
        open();
        View overlay = screen.findViewById(R.id.morseNoFlashLightLayout);
        send("E");
        // The pause covers the single dot of E. The overlay must show white then black, end up
        // hidden, and no camera may exist.
        Thread.sleep(600);
        assertEquals(List.of(Color.WHITE, Color.BLACK), Phone.postedColours(overlay));
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ReflectionHelpers.getField(screen, "cam"));
    }

    @Test
    public void cancelStopsTheMessage() throws InterruptedException {
        Phone.giveTorch();
        open();
        // A long message is still playing when Cancel is clicked. The manual button coming back
        // into view marks the end, which must come within 1.5 s of the click, with the torch off.
        send("SOS SOS SOS");
        Thread.sleep(100);
        long cancelled = System.currentTimeMillis();
        screen.findViewById(R.id.cancelButton).performClick();
        View manual = screen.findViewById(R.id.manualButton);
        Phone.waitFor("the send to stop", () -> manual.getVisibility() == View.VISIBLE);
        assertTrue(System.currentTimeMillis() - cancelled < 1500);
        assertFalse(Phone.torchOn(ReflectionHelpers.getField(screen, "cam")));

        // The old sending thread must be dead before the next send. A fresh "E" must then give
        // exactly one flash, so nothing from the cancelled message is still playing.
        Phone.waitFor("the send to end", () -> !((Thread) ReflectionHelpers.getField(screen, "sendingMessage")).isAlive());
        screen.findViewById(R.id.cancelButton).performClick();
        send("E");
        assertEquals(1, flashes(ReflectionHelpers.getField(screen, "cam")).size());
    }

    @Test
    public void emptyOrUnknownMessagesAreRefused() throws InterruptedException {
        open();
        // Blank text gives the write-a-message toast, while text with no Morse characters gives
        // the should-contain toast and empties the field; both toasts are awaited, as they may be
        // posted.
        send("   ");
        String write = screen.getString(R.string.morse_write_a_message);
        Phone.waitFor("the write-a-message toast", () -> write.equals(ShadowToast.getTextOfLatestToast()));

        send("#%&");
        String contain = screen.getString(R.string.morse_message_should_contain);
        Phone.waitFor("the should-contain toast", () -> contain.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void manualLightsWhileHeld() {
        Phone.giveTorch();
        open();
        View manual = screen.findViewById(R.id.manualButton);
        Camera camera = ReflectionHelpers.getField(screen, "cam");
        long now = SystemClock.uptimeMillis();
        // The manual button answers raw touches with no looper idling in between: down lights the
        // torch, and up 500 ms later puts it out.
        manual.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(Phone.torchOn(camera));
        manual.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(Phone.torchOn(camera));
    }

    @Test
    public void messageIsKeptForNextTime() {
        open();
        message.setText("HELLO");
        // After a full destroy and a fresh open the typed text must come back, so it is stored
        // outside the activity instance.
        controller.pause().stop().destroy();
        open();
        assertEquals("HELLO", message.getText().toString());
    }
}
