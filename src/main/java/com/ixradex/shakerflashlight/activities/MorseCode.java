/*
 * Plays a typed message as Morse code, on the camera torch when it supports torch mode and
 * otherwise by flashing a full-screen layout white and black. Pressing send starts a worker thread
 * that translates the trimmed text with MorseCodeConverter, then walks the resulting letters,
 * calling send for each code string and wordPause for each space; send in turn drives lightDot,
 * lightDash and the pause methods, which sleep for lengths derived from one time unit. The
 * volatile CANCELED flag, set by the cancel button on the UI thread, is checked by each of these
 * between steps. initializeLocalFlashAccess must run before any light call, since lightOn and
 * lightOff use cam and p, and onDestroy releases the camera and saves the text.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixradex.shakerflashlight.R;
import com.ixradex.shakerflashlight.utils.MorseCodeConverter;

import java.util.List;

public class MorseCode extends Activity {
	private String morseMessage;
	private Button sendButton;
	private Button manualButton;
	private EditText messageText;
	private SeekBar morseTimeUnitSeek;
	private RelativeLayout morseCodeLayout;
	private Button cancelButton;
	/**
	 * Durations in milliseconds, all derived from dotLength: a dash and the gap between letters
	 * are three units, the gap inside a letter one unit and a word gap seven. With the default
	 * unit of 300 these are 300, 900, 300, 900 and 2100.
	 */
	private int dotLength, dashLength,dotDashPauseLength,letterPauseLength,wordPauseLength;
	private final int TIMEUNIT_MAX = 1000;
	private Parameters p;
	private Camera cam;
	/**
	 * Written by the cancel button on the UI thread and read by the sending thread; volatile so
	 * the sender sees the change at its next check.
	 */
	private volatile boolean CANCELED = false;
	private Thread sendingMessage;
	private RelativeLayout morseNoFlashLightLayout;
	private AdView morseBanner;
	
	/**
	 * Lights one dot. Cancel is checked before and right after switching on, so a cancel that
	 * lands then switches off at once; the sleep itself is not cut short, so a cancel during it
	 * takes effect only after the dot ends. An interrupt during the sleep jumps past lightOff.
	 */
	private void lightDot(){
		if (!CANCELED){
			try{
				if (!CANCELED){
					lightOn();
					if (CANCELED)
						lightOff();
					else{
						Thread.sleep(dotLength);
						lightOff();
					}
				}
			}catch(InterruptedException e){
				
			}
		}
	}
	
	/**
	 * Same steps as lightDot, holding the light for dashLength, three units.
	 */
	private void lightDash(){
		if (!CANCELED){
			try{
				if (!CANCELED){
					lightOn();
					if (CANCELED)
						lightOff();
					else{
						Thread.sleep(dashLength);
						lightOff();
					}
				}
			}catch(InterruptedException e){
				
			}
		}
	}
	
	/**
	 * Gap between the elements of one letter; like the other two pauses it is skipped entirely
	 * once canceled.
	 */
	private void dotDashPause(){
		try{
			if (!CANCELED)
				Thread.sleep(dotDashPauseLength);
		}catch(InterruptedException e){
			
		}
	}
	
	private void characterPause(){
		try{
			if (!CANCELED)
				Thread.sleep(letterPauseLength);
		}catch(InterruptedException e){
			
		}
	}
	
	private void wordPause(){
		try{
			if (!CANCELED)
				Thread.sleep(wordPauseLength);
		}catch(InterruptedException e){
			
		}
	}

	
	/**
	 * Flashes one letter given as its code string: a dot or dash per character, with dotDashPause
	 * between them but not before the first, hence the counter i, then the letter gap. Characters
	 * other than '.' and '-' light nothing, though i still counts them. For "-.-" at the default
	 * unit: dash 900, gap 300, dot 300, gap 300, dash 900, then the 900 ms letter pause.
	 */
	private void send(String letra){
		int i = 0;
		char[] codi = letra.toCharArray();
		if (!CANCELED){
		for (char c : codi){ 
			if (CANCELED)
				break;
			if (i!=0)
				dotDashPause();	
			if (".".equals(String.valueOf(c)))
				lightDot();
			else if ("-".equals(String.valueOf(c)))
				lightDash();
			i++;
		}
		if (!CANCELED)
			characterPause();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morsecode_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The stored unit is a string; a value that is not a whole number makes Integer.valueOf
		// throw here.
		dotLength = Integer.valueOf(settings.getString("morseCodeTimeUnit", "300"));
		dashLength = dotLength*3;
		dotDashPauseLength = dotLength;
		letterPauseLength = dotLength*3;
		wordPauseLength = dotLength*7;
		sendButton = (Button) findViewById(R.id.sendButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		messageText = (EditText) findViewById(R.id.messageText);
		morseTimeUnitSeek = (SeekBar) findViewById(R.id.morseTimeUnitSeek);
		manualButton = (Button) findViewById(R.id.manualButton);
		morseCodeLayout = (RelativeLayout) findViewById(R.id.morseCodeLayout);
		morseNoFlashLightLayout = (RelativeLayout) findViewById(R.id.morseNoFlashLightLayout);
		sendButton.setBackgroundDrawable(null);
		cancelButton.setBackgroundDrawable(null);
		
		/*MORSE MESSAGE*/
		morseMessage = settings.getString("morseMessage","SOS");
		messageText.setText(morseMessage);
		
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// One message plays at a time. A cancel left from before this send is cleared.
				if (sendingMessage != null && sendingMessage.isAlive())
					return;
				CANCELED = false;
				sendingMessage = new Thread(){
					public void run() {
					try {
						MorseCodeConverter translator = new MorseCodeConverter();
						// translate returns null or two lists: the first entry of index 0 is
						// written back into the text box, and index 1 holds one entry per letter,
						// with a single space standing for a word break.
						List<List<String>> translatedMessages = translator.translate(messageText.getText().toString().trim());
						// A null result only asks the user to write a message; nothing is played.
						if (translatedMessages == null){
							runOnUiThread(new Runnable(){
								public void run() {
									Toast.makeText(getApplicationContext(),getString(R.string.morse_write_a_message),Toast.LENGTH_LONG).show();		
								}});							
						} else {
							final List<String> originalMessageFiltered = translatedMessages.get(0);
							final List<String> codeMessage = translatedMessages.get(1);
							// An empty code list means the text gave nothing to play, so the user
							// is told and the box cleared.
							if (!codeMessage.isEmpty()){
								runOnUiThread(new Runnable(){
									public void run() {
										messageText.setText(originalMessageFiltered.get(0));
									}});							
								// The manual button stays hidden while the message plays and is
								// shown again on both the cancel exit and the normal exit.
								hideManual();
								for (String letra : codeMessage){
									// Cancel is checked before each letter, and the return skips
									// the completion block below.
									if (CANCELED){
										runOnUiThread(new Runnable(){
											public void run() {
												if (morseNoFlashLightLayout.isShown()){
													morseNoFlashLightLayout.setVisibility(View.GONE);
													cancelButton.setTextColor(getResources().getColor(R.color.white));
												}
											}});
										showManual();
										CANCELED = false;
										return;
									}
									if (" ".equals(letra))
										wordPause();
									else
										send(letra);
								}
								// After the last letter the overlay, if it was used in place of
								// the torch, is hidden and the cancel text turned back to white
								// for the normal background.
								runOnUiThread(new Runnable(){
									public void run() {
										if (morseNoFlashLightLayout.isShown()){
											morseNoFlashLightLayout.setVisibility(View.GONE);
											cancelButton.setTextColor(getResources().getColor(R.color.white));
										}
									}});
								showManual();
								
							} else {
								runOnUiThread(new Runnable(){
									public void run() {
										Toast.makeText(getApplicationContext(),getString(R.string.morse_message_should_contain),Toast.LENGTH_LONG).show();
										messageText.setText("");
									}});								
							}
						}
					} catch (final Exception e){
						runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
							}});					
					}
				}};
				sendingMessage.start();
			}
			
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CANCELED = true;
			}
			
		});

		
		morseTimeUnitSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean arg2) {
				// The slider runs opposite to the unit: more progress means a shorter dot.
				// Progress 800 gives a 200 ms dot, 600 ms dash, 600 ms letter gap and 1400 ms word
				// gap.
				dotLength = TIMEUNIT_MAX - progress;
				dashLength = dotLength*3;
				dotDashPauseLength = dotLength;
				letterPauseLength = dotLength*3;
				wordPauseLength = dotLength*7;
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
		});
		
		
		manualButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent evt) {
				// Manual keying: the light stays on while the button is held. Returning false
				// leaves the button's own touch handling to run as well.
				switch (evt.getAction()){
				case MotionEvent.ACTION_DOWN:
					lightOn();
					break;
				case MotionEvent.ACTION_UP:
					lightOff();
					runOnUiThread(new Runnable(){
						public void run() {
							morseNoFlashLightLayout.setVisibility(View.GONE);
							cancelButton.setTextColor(getResources().getColor(R.color.white));
						}});
					break;
				}
				return false;
			}
			
		});
		
		initializeLocalFlashAccess();
		
		morseBanner = (AdView) findViewById(R.id.morseBanner);
		
		    AdRequest adRequest = new AdRequest.Builder()
		        .build();
		    
		    // Start loading the ad in the background.
		morseBanner.loadAd(adRequest);
	}
	/**
	 * hasCam picks the torch path or the screen overlay in lightOn, lightOff and
	 * terminateLocalFlashAccess; passed gates each further step of initializeLocalFlashAccess.
	 * Both start true and only initializeLocalFlashAccess clears them.
	 */
	boolean hasCam = true,passed=true;

	/**
	 * With a torch, switching on means setting torch mode and restarting the preview; otherwise
	 * the overlay is shown white on the UI thread, with the cancel text turned black to stay
	 * readable on it.
	 */
	private void lightOn(){
		if (hasCam){
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
            cam.setParameters(p);
            cam.startPreview();
		}else
			runOnUiThread(new Runnable(){
				public void run() {
					if (!morseNoFlashLightLayout.isShown()){
						morseNoFlashLightLayout.setVisibility(View.VISIBLE);
					}
					morseNoFlashLightLayout.setBackgroundColor(Color.WHITE);
					cancelButton.setTextColor(getResources().getColor(R.color.black));	
				}});
	}
	
	/**
	 * Mirror of lightOn: torch mode off, or the overlay shown black with white cancel text. The
	 * overlay is made visible even for off, so during screen playback it stays up between flashes.
	 */
	private void lightOff(){
		if (hasCam){
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
            cam.setParameters(p);
            cam.startPreview();
		}
		else
			runOnUiThread(new Runnable(){
				public void run() {
					if (!morseNoFlashLightLayout.isShown()){
						morseNoFlashLightLayout.setVisibility(View.VISIBLE);
					}
					morseNoFlashLightLayout.setBackgroundColor(Color.BLACK);
					cancelButton.setTextColor(getResources().getColor(R.color.white));
				}});
	}
	
	/**
	 * Opens the camera once and falls back to the screen when the camera cannot be opened, returns
	 * no parameters or does not list torch among its flash modes; each such case clears both
	 * hasCam and passed. The null checks on cam and p skip steps already done.
	 */
	private void initializeLocalFlashAccess(){
		if (cam==null){
    		try{
        		cam = Camera.open();
				if (cam == null){
					hasCam = false;
					passed = false;
				}
    		}catch (Exception e){
    			hasCam = false;
    			passed = false;
    		}
    	}
		if (passed){
			if (p==null){
				p = cam.getParameters();
				if (p == null){
					hasCam = false;
					passed = false;
				}
			}
			if (passed){
				List<String> supFm = p.getSupportedFlashModes();
	    		if (supFm==null || !supFm.contains(Parameters.FLASH_MODE_TORCH)){
	    			hasCam = false;
	    			passed = false;
	    			// The screen stands in for the torch, so the camera is let go at once.
	    			cam.release();
	    			cam = null;
	    		}
			}
		}
	}
	
	/**
	 * Called from onDestroy: stops and releases the camera when the torch path is in use, else
	 * hides the overlay.
	 */
	private void terminateLocalFlashAccess(){
		if (hasCam){
			if (cam != null){
				cam.stopPreview();
				cam.release();
				cam = null;
			}
		} else
			runOnUiThread(new Runnable(){
				public void run() {
					morseNoFlashLightLayout.setVisibility(View.GONE);
					cancelButton.setTextColor(getResources().getColor(R.color.white));
				}});
	}
	
	/**
	 * The animation is loaded on the calling thread, often the sender, and only attached on the UI
	 * thread, since views may be changed only there.
	 */
	private void showManual(){
		final Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		animFadeIn.setDuration(500);
		runOnUiThread(new Runnable(){
			public void run() {
				manualButton.setAnimation(animFadeIn);
				manualButton.setVisibility(View.VISIBLE);
			}});
	}
	
	private void hideManual(){
		final Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		animFadeOut.setDuration(500);
		runOnUiThread(new Runnable(){
			public void run() {
				manualButton.setAnimation(animFadeOut);
				manualButton.setVisibility(View.INVISIBLE);
			}});
	}
	
	
	@Override
	protected void onDestroy() {
		terminateLocalFlashAccess();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		// Saved under morseMessage, the key onCreate reads with "SOS" as default, so the next open
		// shows the text as it stands in the box now.
		editor.putString("morseMessage",messageText.getText().toString());
		editor.commit();
		super.onDestroy();
	}

}
