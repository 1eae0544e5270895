package com.ixradex.shakerflashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixradex.shakerflashlight.services.ShakerService;

/**
 * Receiver of the boot of the Android System to start the Shake listener
 * 
 * 
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Forces onStartCommand to register the sensor listener on this start.
		ShakerService.isBooting = true;
		ctx.startService(new Intent(ctx, ShakerService.class));
	}
}
