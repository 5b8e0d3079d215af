/*
 * Checks Constant's helpers against Robolectric's settings provider, connectivity and Wi-Fi
 * managers, storage state, build release and system properties. It sets each input through a
 * shadow or a static field, then reads the helper's result.
 */
package com.android.DTVLauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
	private final Context context = Box.app();

	@Test
	public void settingsFallBackToTheDefault() {
		// A key never written gives back the default, both as a string and as an int.
		assertEquals("none", Constant.getSettingsProviderString(context, "com.dtv.missing", "none"));
		assertEquals(7, Constant.getSettingsProviderInt(context, "com.dtv.missing", 7));
		assertTrue(Constant.putSettingsProviderInt(context, "com.dtv.play.status", 3));
		assertEquals(3, Constant.getSettingsProviderInt(context, "com.dtv.play.status", 0));
		Settings.System.putString(context.getContentResolver(), "com.dtv.play.status", "busy");
		// The setting now holds a non-numeric string. The int getter falls back to the default,
		// while the string getter returns the text.
		assertEquals(7, Constant.getSettingsProviderInt(context, "com.dtv.play.status", 7));
		assertEquals("busy", Constant.getSettingsProviderString(context, "com.dtv.play.status", "none"));
	}

	@Test
	public void customToastShowsTheText() {
		// makeText shows a toast with the launcher's own layout. That is the layout Box.toast
		// reads.
		Constant.makeText(context, R.string.NO_SIGNAL, Toast.LENGTH_SHORT);
		assertEquals("No signal", Box.toast());
	}

	@Test
	public void networkChecksFollowTheConnections() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		assertTrue(Constant.isEthConnected(context));
		assertFalse(Constant.isWifiConnected(context));
		// A box without an ethernet or Wi-Fi interface has no network info for it.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(Constant.isEthConnected(context));
		assertFalse(Constant.isWifiConnected(context));

		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertFalse(Constant.isWifiEnabled(context));
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		assertTrue(Constant.isWifiEnabled(context));
	}

	@Test
	public void storageChecksFollowTheMounts() {
		File sdcard = new File("/storage/external_storage/sdcard1");
		// Only this sdcard1 path is checked. Its mount state alone decides isSdcardExists.
		ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_UNMOUNTED);
		assertFalse(Constant.isSdcardExists());
		ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
		assertTrue(Constant.isSdcardExists());
		// No USB path is marked mounted, so isUsbExists is false.
		assertFalse(Constant.isUsbExists());
	}

	@Test
	public void platformTypeFollowsTheRelease() {
		String[] releases = { "4.2.2", "4.4.2", "9" };
		int[] types = new int[3];
		for (int i = 0; i < releases.length; i++) {
			// Writes Build.VERSION.RELEASE by reflection, so getPlatformType reads each value in
			// turn. The three releases give types 0, 1 and 2.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", releases[i]);
			types[i] = Constant.getPlatformType();
		}
		assertArrayEquals(new int[] { 0, 1, 2 }, types);
	}

	@Test
	public void windowSizeComesFromTheProperties() {
		// With neither property set, the helpers fall back to 1280 by 720.
		assertEquals(1280, Constant.getWindowWidth(context));
		assertEquals(720, Constant.getWindowHeight(context));
		SystemProperties.set("const.window.w", "1920");
		SystemProperties.set("const.window.h", "1080");
		assertEquals(1920, Constant.getWindowWidth(context));
		assertEquals(1080, Constant.getWindowHeight(context));
	}
}
