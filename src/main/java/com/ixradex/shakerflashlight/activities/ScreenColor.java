/*
 * Fills the screen with a background drawable that horizontal swipes step through or play back,
 * and changes this window's brightness with vertical swipes and scrolls. onCreate resets the two
 * static fields and may fade a tutorial image in and out from a short-lived worker thread. It then
 * builds the ColorList and installs one gesture listener that holds all the screen's behavior.
 * lastMoved is shared by the left and right handlers and decides whether a swipe reverses the
 * transition now on screen or loads another one. Each brightness handler switches the system
 * brightness mode to manual when it is automatic, sets the window brightness, and then switches
 * the mode back.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixradex.shakerflashlight.R;
import com.ixradex.shakerflashlight.listeners.ScreenColorGestureDetector;
import com.ixradex.shakerflashlight.utils.ColorList;

public class ScreenColor extends Activity {

    /**
     * Direction of the last horizontal swipe: 0 before any swipe, 1 after a left swipe, 2 after a
     * right swipe. Being static it outlives the activity instance, which is why onCreate sets it
     * back to 0.
     */
    private static int lastMoved = 0;

    private static int firstSec = 1;

    /**
     * Changed only through showTutorial and hideTutorial, and both touch it on the UI thread.
     */
    private ImageView screenColorTutorial;

    /**
     * Called from the tutorial worker thread, so the view change is posted to the UI thread, since
     * views may only be changed there. The animation is attached before the visibility change so
     * the image fades in over 500 ms instead of appearing at once.
     */
    private void showTutorial() {
        final Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        animFadeIn.setDuration(500);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenColorTutorial.setAnimation(animFadeIn);
                screenColorTutorial.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Counterpart of showTutorial, run one second after it by the same worker thread. The image
     * fades out over 500 ms and ends INVISIBLE, so it keeps its place in the layout.
     */
    private void hideTutorial() {
        final Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        animFadeOut.setDuration(500);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenColorTutorial.setAnimation(animFadeOut);
                screenColorTutorial.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screencolor_activity);
        // Both static fields keep their values from an earlier instance in the same process, so
        // they are reset here before the gesture handlers read them.
        lastMoved = 0;
        firstSec = 1;

        screenColorTutorial = (ImageView) findViewById(R.id.screenColorTutorial);
        // Tutorials count as on when the key has never been saved, because the default passed here
        // is true.
        boolean tutorials = getSharedPreferences(Settings.APP_SETTINGS, MODE_PRIVATE).getBoolean(Settings.TUTORIALS_ON_OFF, true);
        if (tutorials) {
            // The worker does the one-second sleep off the UI thread, so the screen stays
            // responsive while the image shows, and show and hide post their view work back to the
            // UI thread. An interrupt during the sleep skips hideTutorial and leaves the image
            // visible.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showTutorial();
                        Thread.sleep(1000);
                        hideTutorial();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }

        // Fifteen forward drawables followed by fifteen reverse ones listed in the same order. The
        // swipe handlers cast whatever background getColor or getReverse supplies to
        // TransitionDrawable, so each resource used here must be a transition drawable or the cast
        // throws ClassCastException.
        final ColorList colors = new ColorList().AddColors(
        getResources().getDrawable(R.drawable.transition0),
        getResources().getDrawable(R.drawable.transition3),
        getResources().getDrawable(R.drawable.transition4),
        getResources().getDrawable(R.drawable.transition5),
        getResources().getDrawable(R.drawable.transition6),
        getResources().getDrawable(R.drawable.transition7),
        getResources().getDrawable(R.drawable.transition8),
        getResources().getDrawable(R.drawable.transition9),
        getResources().getDrawable(R.drawable.transition10),
        getResources().getDrawable(R.drawable.transition11),
        getResources().getDrawable(R.drawable.transition12),
        getResources().getDrawable(R.drawable.transition13),
        getResources().getDrawable(R.drawable.transition14),
        getResources().getDrawable(R.drawable.transition1),
        getResources().getDrawable(R.drawable.transition2),
        getResources().getDrawable(R.drawable.transition0_reverse),
        getResources().getDrawable(R.drawable.transition3_reverse),
        getResources().getDrawable(R.drawable.transition4_reverse),
        getResources().getDrawable(R.drawable.transition5_reverse),
        getResources().getDrawable(R.drawable.transition6_reverse),
        getResources().getDrawable(R.drawable.transition7_reverse),
        getResources().getDrawable(R.drawable.transition8_reverse),
        getResources().getDrawable(R.drawable.transition9_reverse),
        getResources().getDrawable(R.drawable.transition10_reverse),
        getResources().getDrawable(R.drawable.transition11_reverse),
        getResources().getDrawable(R.drawable.transition12_reverse),
        getResources().getDrawable(R.drawable.transition13_reverse),
        getResources().getDrawable(R.drawable.transition14_reverse),
        getResources().getDrawable(R.drawable.transition1_reverse),
        getResources().getDrawable(R.drawable.transition2_reverse));

        final RelativeLayout screenColorLayout = (RelativeLayout) findViewById(R.id.screenColorLayout);

        //background
        screenColorLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.transition0));
        // The background set just above, transition0, is what the first swipe in either direction
        // works on. It is cast to TransitionDrawable like every later background.
        screenColorLayout.setOnTouchListener(new ScreenColorGestureDetector() {

            // A left swipe right after another left swipe (lastMoved 1) loads the next drawable
            // from getRight and plays it forward over 500 ms. After a right swipe (2), or as the
            // very first swipe (0), it only reverses the transition already on screen. So left,
            // right, left keeps toggling the same drawable without stepping the list.
            public void onSwipeLeft() {
                if (colors != null) {
                    if (lastMoved != 2 && lastMoved != 0) {
                        ColorList nextColor = colors.getRight();
                        screenColorLayout.setBackgroundDrawable(nextColor.getColor());
                        TransitionDrawable transition = (TransitionDrawable) screenColorLayout.getBackground();
                        transition.startTransition(500);
                        lastMoved = 1;
                    } else {
                        TransitionDrawable transition = (TransitionDrawable) screenColorLayout.getBackground();
                        transition.reverseTransition(500);
                        lastMoved = 1;
                    }
                }
            }

            // Mirror of onSwipeLeft with the roles swapped. After a left swipe it reverses the
            // current transition, undoing that step. Otherwise, including the first swipe, it sets
            // the getReverse drawable of the entry from getLeft and plays it forward. Example:
            // left, left, right runs reverse, then next-forward, then reverse.
            public void onSwipeRight() {
                if (colors != null) {
                    if (lastMoved == 1) {
                        TransitionDrawable transition = (TransitionDrawable) screenColorLayout.getBackground();
                        transition.reverseTransition(500);
                        lastMoved = 2;
                    } else {
                        ColorList nextColor = colors.getLeft();
                        screenColorLayout.setBackgroundDrawable(nextColor.getReverse());
                        TransitionDrawable transition = (TransitionDrawable) screenColorLayout.getBackground();
                        transition.startTransition(500);
                        lastMoved = 2;
                    }
                }
            }

            // Jumps to full window brightness. The automatic-mode check and the switch to manual
            // and back around the change are the same in all four brightness handlers.
            public void onSwipeUp() {

                /**máximo brilho**/
                boolean autoBrightnessOn = false;
                try
                {
                    // A missing brightness-mode setting raises SettingNotFoundException, which is
                    // caught and leaves autoBrightnessOn false, so the mode is then neither
                    // changed nor restored.
                    if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    {
                            autoBrightnessOn = true;
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                }
                if (autoBrightnessOn) {
                        // Writing a Settings.System value requires the app to hold permission to
                        // modify system settings. The mode is put back to automatic after the
                        // window change below.
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (this.currentValue == -1){
                    this.currentValue = getBrightnessLevel();
                }

                // screenBrightness is a fraction from 0 to 1 that overrides the system level only
                // while this window is shown, and 1.0f is the top of that range. Recording it in
                // currentValue makes the next scroll step from here.
                lp.screenBrightness = 1.0f;
                this.currentValue = lp.screenBrightness;
                getWindow().setAttributes(lp);

                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }

            }

            public void onSwipeDown() {

                boolean autoBrightnessOn = false;
                try
                {
                    if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    {
                            autoBrightnessOn = true;
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                }
                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (this.currentValue == -1){
                    this.currentValue = getBrightnessLevel();
                }

                // 0.1f is the same floor onScrollDown clamps to, so a swipe down and repeated
                // scrolls down end at the same level.
                lp.screenBrightness = 0.1f;
                this.currentValue = lp.screenBrightness;
                getWindow().setAttributes(lp);

                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }

            }

            public void onScrollUp() {

                boolean autoBrightnessOn = false;
                try
                {
                    if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    {
                            autoBrightnessOn = true;
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                }

                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // -1 marks currentValue as not yet known, so the first scroll starts from the
                // system brightness. A system level of 128 gives 128/255, about 0.502, and a
                // scroll up then sets about 0.512.
                if (this.currentValue == -1){
                    this.currentValue = getBrightnessLevel();
                }

                // Steps brightness up by 0.01 and clamps at 1.0. With currentValue 0.5 the result
                // is 0.51; with 0.995 the sum 1.005 exceeds 1.0, so 1.0 is used.
                lp.screenBrightness = ((currentValue + 0.01f) <= 1.0f) ? (currentValue + 0.01f) : 1.0f;
                this.currentValue = lp.screenBrightness;
                getWindow().setAttributes(lp);

                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }

            }

            public void onScrollDown() {

                boolean autoBrightnessOn = false;
                try
                {
                    if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    {
                            autoBrightnessOn = true;
                    }
                } catch (android.provider.Settings.SettingNotFoundException e) {
                }
                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (this.currentValue == -1){
                    this.currentValue = getBrightnessLevel();
                }

                // Steps down by 0.01 but never below 0.1, which keeps scrolling from darkening the
                // window fully. From 0.3 it gives 0.29; from 0.105 the difference 0.095 is under
                // the floor, so 0.1 is used.
                lp.screenBrightness = ((currentValue - 0.01f) >= 0.1f) ? (currentValue - 0.01f) : (0.1f);
                this.currentValue = lp.screenBrightness;
                getWindow().setAttributes(lp);

                if (autoBrightnessOn) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }

            }
        });
    }

    public void onClick(DialogInterface arg0, int arg1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Brightness Value
     *
     */
    private float getBrightnessLevel() {
        // Stays 0 when the system brightness setting cannot be found, so a first scroll up would
        // then set 0.01.
        float brightness = 0;
        try {
            // The system setting is an integer from 0 to 255. Dividing by 255.0f turns it into the
            // 0-to-1 fraction that screenBrightness uses: 255 gives 1.0 and 51 gives 0.2.
            brightness = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        }
        catch (android.provider.Settings.SettingNotFoundException e) {
        }
        return brightness;
    }
}
