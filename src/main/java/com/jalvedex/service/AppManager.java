package com.jalvedex.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.utils.LogUtils;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AppManager {
	/**
	 * The name is the app label as a string, or null when there is no label.
	 */
	public static final class AppInfo {
		public String packageName;
		public String name;
		public AppInfo(String packageName, CharSequence name) {
			this.packageName = packageName;
			this.name = name == null ? null : name.toString();
		}
	}
	public static final int CMD_REPORT_APPS = 60;
	private static HashMap<String, AppInfo> INSTALLED_APPS = new HashMap<String, AppInfo>();
	public static boolean INITIALIZED = false;
	public static void initialize(@NonNull Context ctx) {
		// Scans the installed packages off the main thread. Until onPostExecute runs, INITIALIZED
		// is false and every lookup sees an empty map.
		new AsyncTask<Void, Integer, HashMap<String, AppInfo>>() {

			@Override
			protected HashMap<String, AppInfo> doInBackground(Void... params) {
				HashMap<String, AppInfo> infos = new HashMap<String, AppInfo>();
				try {
					PackageManager pm = Papaya.getApplicationContext().getPackageManager();
					List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
					for (ApplicationInfo app : applications) {
						infos.put(app.packageName, new AppInfo(app.packageName, pm.getApplicationLabel(app)));
					}
				} catch (Exception e) {
					LogUtils.e(e, "Failed in AppManager.initialize");
				}
				return infos;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, AppInfo> result) {
				// Locks AppManager.class, the same lock the synchronized static readers use, so
				// they never see the map half replaced.
				synchronized (AppManager.class) {
					try {
						INSTALLED_APPS.clear();
						INSTALLED_APPS.putAll(result);
						INITIALIZED = true;
						sendReport();
					} catch (Exception e) {
						LogUtils.e(e, "Failed in onPostExecute");
					}
				}
			}
		}.execute();
	}
	
	public synchronized static boolean isInstalled(String packageName) {
		return INSTALLED_APPS.containsKey(packageName);
	}
	
	public synchronized static boolean isInstalledByName(String name) {
		if (name != null) {
			// Linear search by display label. A null name always gives false.
			for (AppInfo info : INSTALLED_APPS.values())  {
				if (name.equals(info.name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public synchronized static @NonNull List<String> listInstalled() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList<String>(INSTALLED_APPS.keySet());
	}
	
	public synchronized static @NonNull JSONArray listInstalled2JSON() {
		JSONArray ret = new JSONArray();
		for (String s : INSTALLED_APPS.keySet()) {
			ret.put(s);
		}
		return ret;
	}
	
	public synchronized static @CheckForNull String getName(String packageName) {
		AppInfo info = INSTALLED_APPS.get(packageName);
		return info != null ? info.name : null;
	}
	
	public static void launchApplication(String packageName) {
		try {
			Intent intent = Papaya.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
			// The intent is null for packages with no launcher activity, and then nothing starts.
			if (intent != null) {
				PPYActivityManager.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtils.w(e, "failed to launch " + packageName);
		}
	}
	
	/**
	 * Sends the installed packages to the server.
	 */
	public static void sendReport() {
		Papaya.send(CMD_REPORT_APPS, listInstalled2JSON());
	}
}
