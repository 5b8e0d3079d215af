/*
 * Drives SettingActivity under Robolectric through the shared "prefs" file that it reads on start
 * and writes on save. Tests cover the save button, Enter in the server field, the reboot button
 * and the app-list button, and on a rooted k1 model the launcher download and the install.sh
 * permissions. Static fields of Utility are changed by reflection and restored in finally blocks,
 * so later tests see the defaults.
 */
package com.android.DTVLauncher;

import static com.android.DTVLauncher.Box.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The same preferences file the activity and Utility use, so values written here are what the
	 * screen shows.
	 */
	private static SharedPreferences prefs() {
		return Box.app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The home activity from Box.home() is finished first, then SettingActivity is built through
	 * its whole lifecycle.
	 */
	private static SettingActivity settings() {
		Box.home().finish();
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(SettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSettingsAndSaveStoresThemAndRearmsTheCopy() {
		// Preset values show that the screen loads stored settings; serverIP and middleware are
		// left unset so their defaults appear.
		prefs().edit().putInt("playertype", 2).putBoolean("hotel_mode", true).putString("username", "guest").commit();
		SettingActivity activity = settings();
		assertEquals("127.0.0.1", text(activity, R.id.serverIP));
		assertEquals("guest", text(activity, R.id.userName));
		assertEquals(2, ((Spinner) activity.findViewById(R.id.player_types)).getSelectedItemPosition());
		assertTrue(((CheckBox) activity.findViewById(R.id.middleware)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.hotel_mode)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.have_cec)).isChecked());
		assertEquals("1.0", text(activity, R.id.version_text));
		// Opening the screen leaves copyResFiles true, which makes Utility skip copying its
		// resource files.
		assertTrue(prefs().getBoolean("copyResFiles", false));

		((EditText) activity.findViewById(R.id.serverIP)).setText("box.local");
		((CheckBox) activity.findViewById(R.id.auto_off)).setChecked(true);
		((Spinner) activity.findViewById(R.id.player_types)).setSelection(3);
		// Save writes every field to prefs and finishes the activity.
		activity.findViewById(R.id.savebtn).performClick();
		assertEquals("box.local", prefs().getString("serverIP", null));
		assertTrue(prefs().getBoolean("auto_off", false));
		assertEquals(3, prefs().getInt("playertype", 0));
		// Save resets copyResFiles to false, so the next start copies the resource files again.
		assertFalse(prefs().getBoolean("copyResFiles", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterInTheServerFieldSavesAndExitDoesNot() {
		SettingActivity activity = settings();
		EditText server = activity.findViewById(R.id.serverIP);
		server.setText("box.local");
		// Enter is consumed by the field (true) and saves the same way the save button does.
		assertTrue(server.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals("box.local", prefs().getString("serverIP", null));
		assertTrue(activity.isFinishing());

		activity = settings();
		((EditText) activity.findViewById(R.id.serverIP)).setText("other.local");
		// The reboot button finishes without saving, so serverIP keeps the earlier "box.local"
		// rather than "other.local".
		activity.findViewById(R.id.rebootbtn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("box.local", prefs().getString("serverIP", null));
	}

	@Test
	public void appListOpensAllApps() {
		SettingActivity activity = settings();
		activity.findViewById(R.id.b_app_list).performClick();
		Intent intent = startedIntent();
		assertEquals(ApplicationActivity.class.getName(), intent.getComponent().getClassName());
		ApplicationActivity apps = Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();
		// The first grid entry is this app itself, the package Robolectric installs.
		assertEquals("DTVLauncher", ((GridView) apps.findViewById(R.id.app_grid_new)).getAdapter().getView(0, null, null)
				.<TextView>findViewById(R.id.app_name).getText().toString());
	}

	@Test
	public void onARootedK1BoxSaveQueuesTheLauncherAndKeepsInstallShPrivate() throws Exception {
		// install.sh sits in the app's files directory, where the save path on a rooted k1 looks
		// for it.
		File script = new File("/data/data/com.android.DTVLauncher/files/install.sh");
		SettingActivity activity = settings();
		FileWriter writer = new FileWriter(script);
		writer.write("exit 0\n");
		writer.close();
		// Model and root flag are static and would leak into other tests, so both are restored in
		// the finally block.
		String model = Utility.dev_model;
		Utility.dev_model = "k1";
		ReflectionHelpers.setStaticField(Utility.class, "dev_is_root", true);
		try {
			((EditText) activity.findViewById(R.id.serverIP)).setText("box.local");
			activity.findViewById(R.id.savebtn).performClick();
			DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			assertEquals(1, shadowOf(downloads).getRequestCount());
			assertEquals("http://box.local/s/data/apk/slauncher.apk",
					shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

			Set<PosixFilePermission> mode = Files.getPosixFilePermissions(script.toPath());
			// The permission change does not happen before performClick returns, so this polls up
			// to 100 times 50 ms, five seconds in all.
			for (int i = 0; i < 100 && !mode.contains(PosixFilePermission.OWNER_EXECUTE); i++) {
				Thread.sleep(50);
				mode = Files.getPosixFilePermissions(script.toPath());
			}
			assertTrue(mode.contains(PosixFilePermission.OWNER_EXECUTE));
			// Execute is added for the owner but the file must not become writable by others.
			assertFalse(mode.contains(PosixFilePermission.OTHERS_WRITE));
			assertTrue(activity.isFinishing());
		} finally {
			Utility.dev_model = model;
			ReflectionHelpers.setStaticField(Utility.class, "dev_is_root", false);
			script.delete();
		}
	}
}
