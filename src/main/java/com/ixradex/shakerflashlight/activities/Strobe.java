/*
 * Flashes the camera torch on and off at a rate chosen with a seek bar, or flashes a full-screen
 * layout white and black when no torch is available. onCreate reads the starting rate, wires the
 * seek bar to onTime and offTime, and starts a worker thread that runs blink until blinking turns
 * false. blink holds the camera for the whole run: it opens it, checks for torch support, loops,
 * and releases it after the loop. onDestroy only clears blinking; the worker notices at the top of
 * its next cycle and cleans up.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixradex.shakerflashlight.R;

import java.util.List;

public class Strobe extends Activity {

    /**
     * Opened and released only inside blink on the worker thread, and set back to null whenever
     * the camera is let go.
     */
    private Camera cam;
    private Parameters p;
    private SeekBar lightOnSeekBar;
    private RelativeLayout strobeLayout;
    private RelativeLayout strobeNoFlashLightLayout;
    private Thread pisca;
    private AdView strobeBanner;
    /**
     * volatile because onDestroy writes it on the UI thread while the blink loop reads it on the
     * worker thread. Without it the loop might never see the change.
     */
    private volatile boolean blinking = true;
    /**
     * Lengths in ms of the lit and dark halves of a cycle. onCreate and the seek bar listener
     * always give both the same value, so each cycle is half on and half off.
     */
    private int onTime = 100;
    private int offTime = 100;

    /**
     * Maps seek bar progress 0 to 20 onto a half-cycle length in ms that shrinks as progress
     * grows: 1500 down to 200 in steps of 100 for 0 to 13, then 150, 100, 80, 60, 40, 20 and 10.
     * Any other value gives 3000. Example: progress 5 gives 1000 ms on and 1000 ms off, a
     * two-second flash cycle.
     */
    private int getSleepTime(int nr) {
        int tempo;
        switch (nr) {
            case 0:
                tempo = 1500;
                break;
            case 1:
                tempo = 1400;
                break;
            case 2:
                tempo = 1300;
                break;
            case 3:
                tempo = 1200;
                break;
            case 4:
                tempo = 1100;
                break;
            case 5:
                tempo = 1000;
                break;
            case 6:
                tempo = 900;
                break;
            case 7:
                tempo = 800;
                break;
            case 8:
                tempo = 700;
                break;
            case 9:
                tempo = 600;
                break;
            case 10:
                tempo = 500;
                break;
            case 11:
                tempo = 400;
                break;
            case 12:
                tempo = 300;
                break;
            case 13:
                tempo = 200;
                break;
            case 14:
                tempo = 150;
                break;
            case 15:
                tempo = 100;
                break;
            case 16:
                tempo = 80;
                break;
            case 17:
                tempo = 60;
                break;
            case 18:
                tempo = 40;
                break;
            case 19:
                tempo = 20;
                break;
            case 20:
                tempo = 10;
                break;
            default:
                tempo = 3000;
                break;
        }
        return tempo;
    }

    public void blink() {
        boolean hasCam = true;
        boolean passed = true;

        //agora vejo se existe flash, se nao existir corro o else
        if (cam == null) {
            try {
                // Camera.open returns null when there is no back-facing camera and throws when the
                // camera cannot be opened. Both cases lead to the screen strobe.
                cam = Camera.open();

                if (cam == null) {
                    hasCam = false;
                    passed = false;
                }
            } catch (Exception ex) {
                hasCam = false;
                passed = false;
            }
        }

        if (passed) {
            // The parameters are fetched once and reused; the loop changes only their flash mode.
            if (p == null) {
                p = cam.getParameters();

                if (p == null) {
                    hasCam = false;
                    passed = false;
                }
            }

            if (passed) {
                List<String> supFm = p.getSupportedFlashModes();
                // A null flash-mode list or one without torch mode sends the code to the screen
                // branch below.
                if (supFm == null || !supFm.contains(Parameters.FLASH_MODE_TORCH)) {
                    hasCam = false;
                    // The screen strobes instead, so the camera is let go at once.
                    cam.release();
                    cam = null;
                }
            }
        }

        //se a camara existe
        if (hasCam) {
            // Each pass keeps the torch on for onTime and off for offTime. blinking is checked
            // only between passes, so stopping can take up to one full cycle, 3 s when both halves
            // are 1500 ms. An InterruptedException is swallowed, and the loop goes on while
            // blinking is true.
            while (blinking) {
                try {
                    p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    cam.startPreview();
                    Thread.sleep(onTime);

                    p.setFlashMode(Parameters.FLASH_MODE_OFF);
                    cam.setParameters(p);
                    cam.startPreview();
                    Thread.sleep(offTime);
                } catch (InterruptedException ex) {
                } catch (RuntimeException e) {
                    // A failing camera waits out the half period instead of spinning.
                    SystemClock.sleep(offTime);
                }
            }
            // Releasing the camera after the loop frees it for other apps, and the null marks it
            // as no longer held.
            cam.stopPreview();
            cam.release();
            cam = null;
        } else {
            //se nao tiver camera
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The full-screen layout stands in for the torch and is hidden with GONE once
                    // the loop ends.
                    strobeNoFlashLightLayout.setVisibility(View.VISIBLE);
                }
            });

            while (blinking) {
                try {
                    // Color changes are posted to the UI thread while the sleeps stay on the
                    // worker thread, so the screen keeps drawing between flashes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            strobeNoFlashLightLayout.setBackgroundColor(Color.WHITE);
                        }
                    });

                    Thread.sleep(onTime);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            strobeNoFlashLightLayout.setBackgroundColor(Color.BLACK);
                        }
                    });

                    Thread.sleep(offTime);
                } catch (InterruptedException ex) {
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    strobeNoFlashLightLayout.setVisibility(View.GONE);
                }
            });

        }
    }
    
    @Override
    protected void onDestroy() {
        // Only signals the worker; blink itself releases the camera after its loop ends.
        blinking = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.strobe_activity);
            // Set before the worker starts, because the loop exits at once when this is false.
            blinking = true;
            lightOnSeekBar = (SeekBar) findViewById(R.id.seek1);
            strobeLayout = (RelativeLayout) findViewById(R.id.strobeLayout);
            strobeNoFlashLightLayout = (RelativeLayout) findViewById(R.id.strobeNoFlashLightLayout);
            // The first rate comes from the bar's current progress, and the listener below keeps
            // both halves in step with later moves.
            onTime = getSleepTime(lightOnSeekBar.getProgress());
            offTime = getSleepTime(lightOnSeekBar.getProgress());
            lightOnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                    onTime = getSleepTime(progress);
                    offTime = getSleepTime(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                }
            });

            // blink blocks for as long as blinking is true, so it runs on its own thread rather
            // than the UI thread.
            pisca = new Thread() {
                @Override
                public void run() {
                    blink();
                }
            };
            pisca.start();
        } catch (Exception ex) {
            // Any setup failure is shown as a long toast with the exception message, and the
            // banner code after the try still runs.
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        //banner
        strobeBanner = (AdView) findViewById(R.id.strobeBanner);
		AdRequest adRequest = new AdRequest.Builder().build();
		strobeBanner.loadAd(adRequest);
    }
}
