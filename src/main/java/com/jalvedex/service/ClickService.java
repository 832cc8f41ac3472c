package com.jalvedex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvedex.base.EntryActivity;

/**
 * Started by a notification's click: opens EntryActivity, which opens the page of child_url when it
 * resumes.
 */
public class ClickService extends Service {
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		// Started from a service, the activity needs FLAG_ACTIVITY_NEW_TASK.
		Intent entry = new Intent(this, EntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(entry.putExtra(EntryActivity.EXTRA_CHILD_URL, intent.getStringExtra(EntryActivity.EXTRA_CHILD_URL)));
		// Stops only if no later start has come in since this one.
		stopSelf(startid);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
