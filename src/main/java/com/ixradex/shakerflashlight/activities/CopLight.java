/*
 * Flashes the whole screen in a police-light pattern by changing the background colour of one
 * layout. onCreate finds the layout and starts a background thread that runs blink. That thread
 * sleeps between steps and hands each colour change to the UI thread with runOnUiThread, because
 * views may only be changed there. The blinking flag is the state the two threads share: onDestroy
 * clears it, and the loop checks it before every sleep and every colour change, so it stops within
 * one step.
 */
package com.ixradex.shakerflashlight.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixradex.shakerflashlight.R;

public class CopLight extends Activity 
{
	
	private RelativeLayout copLightLayout;
	/**
	 * Written on the UI thread in onCreate and onDestroy and read by the worker thread; once it is
	 * false, no further colour change is posted and the loop ends.
	 */
	private boolean blinking = true;
	/**
	 * All four values are milliseconds given to Thread.sleep. whiteTime is how long the white
	 * flash lasts, onTime how long each coloured flash stays, offTime the black gap inside a
	 * burst, and interval the pause before each burst.
	 */
	private int whiteTime = 80;
	private int onTime = 80;
	private int offTime = 60;
	private int interval = 300;
	
	// three red flashes, a white flash, then three blue flashes, repeated until the activity is destroyed
	private void blink()
	{
		// One pass sleeps 300 + 3×80 + 2×60 + 300 + 80 + 3×80 + 2×60 = 1400 ms, plus the time the
		// UI thread takes to apply each change.
		while(blinking)
		{
			// The try wraps a whole pass, so an InterruptedException only cuts that pass short,
			// and the while loop starts a new one if blinking is still true.
			try
			{
				if(blinking)
				{
					// The sleep comes before the first colour, so on the first pass the layout
					// keeps its own background for 300 ms.
					Thread.sleep(interval);
					if(blinking)
					{
						this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								copLightLayout.setBackgroundColor(getResources().getColor(R.color.trans_red));
							}
						});
						if(blinking)
						{
							Thread.sleep(onTime);
							if(blinking)
							{
								this.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										copLightLayout.setBackgroundColor(Color.BLACK);
									}
								});
								if(blinking)
								{
									Thread.sleep(offTime);
									if(blinking)
									{
										this.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												copLightLayout.setBackgroundColor(getResources().getColor(R.color.trans_red));
											}
										});
										if(blinking)
										{
											Thread.sleep(onTime);
											if(blinking)
											{
												this.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														copLightLayout.setBackgroundColor(Color.BLACK);
													}
												});
												if(blinking)
												{
													Thread.sleep(offTime);
													if(blinking)
													{
														this.runOnUiThread(new Runnable()
														{
															@Override
															public void run()
															{
																copLightLayout.setBackgroundColor(getResources().getColor(R.color.trans_red));
															}
														});
														if(blinking)
														{
															Thread.sleep(onTime);
															if(blinking)
															{
																this.runOnUiThread(new Runnable()
																{
																	@Override
																	public void run()
																	{
																		// This black stays on through the following interval
																		// sleep, giving a 300 ms pause between the red and
																		// blue halves.
																		copLightLayout.setBackgroundColor(Color.BLACK);
																	}
																});
																if(blinking)
																{
																	Thread.sleep(interval);
																	if(blinking)
																	{
																		this.runOnUiThread(new Runnable()
																		{
																			@Override
																			public void run()
																			{
																				// White follows the pause directly and is replaced
																				// by blue after whiteTime, with no black gap between
																				// them.
																				copLightLayout.setBackgroundColor(Color.WHITE);
																			}
																		});
																		if(blinking)
																		{
																			Thread.sleep(whiteTime);
																			if(blinking)
																			{
																				this.runOnUiThread(new Runnable()
																				{
																					@Override
																					public void run()
																					{
																						copLightLayout.setBackgroundColor(getResources().getColor(R.color.trans_blue));
																					}
																				});
																				if(blinking)
																				{
																					Thread.sleep(onTime);
																					if(blinking)
																					{
																						this.runOnUiThread(new Runnable()
																						{
																							@Override
																							public void run()
																							{
																								copLightLayout.setBackgroundColor(Color.BLACK);
																							}
																						});
																						if(blinking)
																						{
																							Thread.sleep(offTime);
																							if(blinking)
																							{
																								this.runOnUiThread(new Runnable()
																								{
																									@Override
																									public void run()
																									{
																										copLightLayout.setBackgroundColor(getResources().getColor(R.color.trans_blue));
																									}
																								});
																								if(blinking)
																								{
																									Thread.sleep(onTime);
																									if(blinking)
																									{
																										this.runOnUiThread(new Runnable()
																										{
																											@Override
																											public void run()
																											{
																												copLightLayout.setBackgroundColor(Color.BLACK);
																											}
																										});
																										if(blinking)
																										{
																											Thread.sleep(offTime);
																											if(blinking)
																											{
																												this.runOnUiThread(new Runnable()
																												{
																													@Override
																													public void run()
																													{
																														copLightLayout.setBackgroundColor(getResources().getColor(R.color.trans_blue));
																													}
																												});
																												if(blinking)
																												{
																													Thread.sleep(onTime);
																													if(blinking)
																													{
																														this.runOnUiThread(new Runnable()
																														{
																															@Override
																															public void run()
																															{
																																// This last black stays on through the next pass's
																																// opening interval sleep, so 300 ms separate the
																																// third blue flash from the next red one.
																																copLightLayout.setBackgroundColor(Color.BLACK);
																															}
																														});
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch(InterruptedException e){}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The worker sees the cleared flag at its next check, which is at most one sleep, 300 ms,
		// away.
		blinking = false;
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coplight_activity);
		
		// Set again before the thread starts because the loop exits at once when the flag is
		// false; the layout is looked up before start so the posted runnables find it assigned.
		blinking = true;
		copLightLayout = (RelativeLayout)findViewById(R.id.copLightLayout);
		
		// The sleeps run on their own thread so they never block the UI thread; the thread is not
		// kept, and the flag is the only way to stop it.
		new Thread()
		{
			public void run()
			{
				blink();
			}
		}.start();
	}

}
