package com.jalvedex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.util;

import java.net.URL;

import org.json.JSONArray;

public class NotifyingService extends Service {
	/**
	 * All notifications share this one id, so a new one replaces the one before.
	 */
	public static final int PAPAYA_NOTIFICATIONS = 1;
	public static final String RMS_USERID = "papayauserid";
	private UpdateHandler handler;
	
	public static final int MESSAGE_START = 1;
	public static final int MESSAGE_PERIODICAL = 2;
	public static final long CHECK_INTERVAL = 600000;
	
	public NotificationManager notificationManager;
	
	public static void showNotification(Context ctx, String title, int type, String content, String url){
		if (ctx == null) ctx = Papaya.getApplicationContext();
		if (ctx != null) {
			try{
				Notification n = new Notification();
				n.icon = ctx.getResources().getIdentifier("ppy_notify", "drawable", ctx.getPackageName());
				n.when = System.currentTimeMillis();
				n.flags = Notification.FLAG_AUTO_CANCEL;
				
				String childUrl;
				// The type chooses the default target: 0 notification, 1 request, any other value
				// mail. A non-empty url overrides it.
				if(type==0){
					childUrl = "static_notification";
				}else if(type==1){
					childUrl = "static_request";
				}else{
					childUrl = "static_mail";
				}
				
				if(LangUtils.isNotEmpty(url)){
					childUrl = url;
				}
				
				// FLAG_CANCEL_CURRENT replaces the old extras, so the click carries the latest
				// child_url.
				PendingIntent contentIntent = PendingIntent.getService(ctx, 0, new Intent(ctx,ClickService.class).putExtra("child_url", childUrl ), PendingIntent.FLAG_CANCEL_CURRENT);
				// Set the info for the views that show in the notification panel.
				n.setLatestEventInfo(ctx, title, content, contentIntent);

				NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(PAPAYA_NOTIFICATIONS,n);
			}catch(Exception ex){
				LogUtils.w(ex, "failed in showNotification");
			}
		}
		
			
	}
	
	public static void clearNotification(Context ctx){
		try {
			if (ctx == null) ctx = Papaya.getApplicationContext();
			if (ctx != null) {
				NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(PAPAYA_NOTIFICATIONS);
			}
		} catch (Exception e) {
			LogUtils.w(e, "Failed in clearNotification");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		handler = new UpdateHandler();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearNotification(this);
		// exit stops any queued message from doing work, and nulling the handler stops the pending
		// task from rescheduling.
		handler.exit = true;
		handler = null;
	}
	
	public  void onStart(Intent intent, int startid){
		super.onStart(intent, startid);
		startUpdateTask();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void startUpdateTask(){
		handler.sendMessage(handler.obtainMessage(MESSAGE_START));		
	}
	
	private class UpdateHandler extends Handler{
		long lastTime = 0;
		boolean exit = false;
		public void handleMessage(Message msg){
		if (exit) return;
			switch(msg.what){
				case MESSAGE_PERIODICAL:
					// The check runs only if CHECK_INTERVAL (600000 ms, 10 min) has passed since
					// the last one. This keeps a start plus periodic message close together from
					// fetching twice.
					if((lastTime+CHECK_INTERVAL)<=System.currentTimeMillis()){
						startUpdate();
					}
				break;
				case MESSAGE_START:
					startUpdate();
				break;
			}
		}
		
		public void startUpdate(){
			lastTime = System.currentTimeMillis();
			AsyncTask<Void, Integer, JSONArray> task = new AsyncTask<Void, Integer, JSONArray>(){

				@Override
				protected JSONArray doInBackground(Void... params) {
					int userid = -1;
					try{
						if(util.exist(RMS_USERID)){
							userid = LangUtils.intValue(util.loads(util.read(RMS_USERID)));
						}
						// The fetch is skipped when no user id is stored or the id is not
						// positive, and the task then returns null.
						if(userid>0){
							URL url = new URL(PapayaConfig.DEFAULT_WEB_HOST+"notify?uid="+userid);
							return new JSONArray(IOUtils.stringFromStream(url.openStream()));
						}
					}catch(Exception ex){
						LogUtils.w(ex,"Failed in startUpdate.doInBackground");
					}
					return null;
				}

				@Override
				protected void onPostExecute(JSONArray array) {
					// The array holds title, type, content and url in that order. An empty or
					// failed result clears the notification.
					if(array!=null && array.length()>0){
						showNotification(NotifyingService.this, array.optString(0), array.optInt(1), array.optString(2), array.optString(3));							
					}else{
						clearNotification(NotifyingService.this);
					}
					// the service may have been destroyed while the request was running
					if (handler != null) {
						handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_PERIODICAL), CHECK_INTERVAL);
					}
				}
			};
			task.execute();

		}
	
	}

}
