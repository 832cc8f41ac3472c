package com.jalvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvedex.utils.LogUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts NotifyingService after boot so it can check for notifications again.
		LogUtils.i("BootReceiver, start notifying service");
		Intent i = new Intent(context, NotifyingService.class);
		context.startService(i);
	}

}
