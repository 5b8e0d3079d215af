/*
 * Static helpers for the launcher. They read and write Settings.System values with defaults, fall
 * back to built-in passwords when system properties are empty, and show a toast with a custom
 * layout. They also check Ethernet, Wi-Fi, USB disk and SD card state, map the release string to a
 * platform code, and get the window size from PlatformSpecialLauncher.
 */
package com.android.DTVLauncher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Constant {
	private static String TAG = "DTVLauncher_Constant";

	public static String getSettingsProviderString(Context context,
			String name, String defau) {
		String value = Settings.System.getString(context.getContentResolver(), name);
		// Settings.System.getString returns null for a missing name, so the default is used
		// instead.
		return (value == null) ? defau : value;
	}

	public static int getSettingsProviderInt(Context context, String name,
			int defau) {
		// Returns defau when the name is missing or its value cannot be parsed as an int.
		return Settings.System.getInt(context.getContentResolver(), name, defau);
	}

	public static boolean putSettingsProviderInt(Context context, String name,
			int val) {
		return Settings.System.putInt(context.getContentResolver(), name, val);
	}

	/**
	 * 获取初始密码
	 */
	public static String getInitPassword() {
		String password = SystemProperties.get("ro.dvb.init.password");
		// An unset property reads as an empty string, so the built-in fallback is returned.
		if (password == null || password.length() == 0)
			return "0000";
		return password;
	}

	/**
	 * 获取管理员密码
	 */
	public static String getSuperPassword() {
		String password = SystemProperties.get("ro.dvb.super.password");
		if (password == null || password.length() == 0)
			return "3547";
		return password;
	}

	public static void makeText(Context context, int resId, int duration) {
		LinearLayout toast_view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast_main, null);
		TextView toast_tv = (TextView) toast_view.findViewById(R.id.toast_text);
		toast_tv.setText(resId);

		// A Toast built with new and setView shows the inflated custom layout, with resId as its
		// message.
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(toast_view);
		toast.show();
	}

	public static boolean isEthConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		
		// Only the connected case is logged. A box without the interface has no network info.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.d(TAG, "isEthConnected() true");
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Same check for Wi-Fi; a connection still being set up also counts as connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.d(TAG, "isWifiConnected() true");
			return true;
		} else {
			return false;
		}

	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Uses the application context to get the WifiManager.
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 判断U盘是否存在
	 */
	public static boolean isUsbExists() {
		// Scans the external storage root for folders with the sd prefix, skipping the SD card
		// folder. It returns true at the first one whose storage state is mounted.
		File file1 = new File("/storage/external_storage");
		if (file1.exists() && file1.isDirectory() && file1.listFiles() != null) {
			for (File file : file1.listFiles()) {
				if (file.isDirectory()) {
					String path = file.getAbsolutePath();
					// 如果获取到的是sdcard，或者不是挂载的U盘，则继续查找
					if (path.startsWith("/storage/external_storage/sd")
							&& !path.equals("/storage/external_storage/sdcard1")) {
						if (Environment.getStorageState(file).equals(
								Environment.MEDIA_MOUNTED)) {
							return true;
						}
					}
				}
			}
		}
		// If none is mounted, scans the storage root for udisk mount points in the same way.
		File file2 = new File("/storage");
		if (file2.exists() && file2.isDirectory() && file2.listFiles() != null) {
			for (File file : file2.listFiles()) {
				if (file.isDirectory()) {
					String path = file.getAbsolutePath();
					if (path.startsWith("/storage/udisk")) {
						if (Environment.getStorageState(new File(path)).equals(
								Environment.MEDIA_MOUNTED)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断SD卡是否存在
	 */
	public static boolean isSdcardExists() {
		File file1 = new File("/storage/external_storage/sdcard1");
		// Only this single SD card path is checked.
		if (Environment.getStorageState(file1)
				.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static int getPlatformType() {
		// Returns 0 or 1 for two exact release strings and 2 for any other release.
		if ((Build.VERSION.RELEASE).compareToIgnoreCase("4.2.2") == 0) {
			return 0;
		} else if ((Build.VERSION.RELEASE).compareToIgnoreCase("4.4.2") == 0) {
			return 1;
		}
		return 2;
	}
	
	public static int getWindowWidth(Context context) {
		// Delegates to PlatformSpecialLauncher; the result is used to scale dialog sizes.
		return PlatformSpecialLauncher.getWindowWidth(context);
	}
	
	public static int getWindowHeight(Context context) {
		return PlatformSpecialLauncher.getWindowHeight(context);
	}
}
