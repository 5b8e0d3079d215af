/*
 * Drives the home screen's three pages under Robolectric. It covers the DTV page's preview, status
 * tips and password dialog, the settings page's tiles, and the edge keys that change pages. The
 * play status is fed through a system setting that the DTV page polls. The video window is read
 * back from what DTVLayout logs.
 */
package com.android.DTVLauncher;

import static com.android.DTVLauncher.Box.idle;
import static com.android.DTVLauncher.Box.key;
import static com.android.DTVLauncher.Box.sent;
import static com.android.DTVLauncher.Box.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.DTVLauncher.util.PasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static void status(int status) {
		// Writes the play status, then advances the looper by 1.1 seconds, so the DTV page's
		// status poll has run at least once.
		Settings.System.putInt(Box.app().getContentResolver(), "com.dtv.play.status", status);
		idle(1100);
	}

	/**
	 * Returns the arguments of the last setDevVideoWindow log line, or null if none was logged.
	 */
	private static String window() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DTVLauncher_DTVlayout");
		String last = null;
		for (ShadowLog.LogItem item : logs) {
			if (item.msg.startsWith("setDevVideoWindow() ")) {
				last = item.msg.substring("setDevVideoWindow() ".length());
			}
		}
		return last;
	}

	@Test
	public void dtvPagePreviewsTheTvAndOpensTheDtvApp() {
		DTVLauncher home = Box.home();
		// Opening the DTV page broadcasts com.dtv.player, and the preview window starts at its
		// default rectangle.
		assertTrue(sent("com.dtv.player"));
		assertEquals("108 173 722 519", window());
		View tv = home.findViewById(R.id.tv_show_tv);
		assertTrue(tv.isFocused());

		// With service type 1 the image view shows along with the tip. The test for status 0 shows
		// it gone for service type 0.
		Settings.System.putInt(home.getContentResolver(), "com.dtv.service_type", 1);
		status(5);
		TextView tip = home.findViewById(R.id.tv_status_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(home.getString(R.string.NO_VIDEO), tip.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_show_image).getVisibility());

		status(1);
		assertEquals(View.GONE, tip.getVisibility());
		// Status 1 hides the tip and asks the music service to pause.
		assertTrue(sent("com.android.music.musicservicecommand.pause"));

		String[] posters = { "th.dtv/.activity.InstallerActivity", "th.dtv/.activity.PMActivity",
				"th.dtv/.activity.EPGActivity", "th.dtv/.SettingsActivity" };
		int[] ids = { R.id.tv_show_post_0, R.id.tv_show_post_1, R.id.tv_show_post_2, R.id.tv_show_post_3 };
		// Each poster starts one screen of the DTV app. The stop broadcast checked afterwards
		// shows that leaving for them stops the TV.
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(posters[i], started());
		}
		assertTrue(sent("com.dtv.stop"));

		tv.performClick();
		assertEquals("th.dtv/.DtvMainActivity", started());
		// The TV view starts the DTV main activity and finishes the home screen.
		assertTrue(home.isFinishing());
	}

	@Test
	public void statusPollShowsTheTipOfEachStatus() {
		DTVLauncher home = Box.home();
		int[] tips = { R.string.NO_AUDIO, R.string.NO_CHANNEL, R.string.NO_VIDEO, R.string.SCRAMBLE_CHANNEL,
				R.string.NO_SIGNAL };
		TextView tip = home.findViewById(R.id.tv_status_tip);
		// Statuses 3 to 7 map to the tips in array order: status 5 gives tips[2], NO_VIDEO.
		for (int status = 3; status <= 7; status++) {
			status(status);
			assertEquals(home.getString(tips[status - 3]), tip.getText().toString());
		}
		status(0);
		assertEquals(View.GONE, tip.getVisibility());
		Settings.System.putInt(home.getContentResolver(), "com.dtv.service_type", 0);
		status(0);
		assertEquals(View.GONE, home.findViewById(R.id.tv_show_image).getVisibility());

		// Away from the DTV page the preview stops, and so does the poll.
		home.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(sent("com.dtv.stop"));
		status(4);
		// Status 4 would show NO_CHANNEL. The NO_SIGNAL left from status 7 shows that the poll no
		// longer runs.
		assertEquals(home.getString(R.string.NO_SIGNAL), tip.getText().toString());
	}

	@Test
	public void smallVideoWindowFollowsTheOutputPosition() {
		SystemProperties.set("ubootenv.var.720p_x", "30");
		SystemProperties.set("ubootenv.var.720p_y", "20");
		SystemProperties.set("ubootenv.var.720p_w", "1220");
		SystemProperties.set("ubootenv.var.720p_h", "680");
		DTVLayout.setVideoWindow(Box.app(), true);
		// x = 30 + 108 * 1250 / 1280 less 12, y = 20 + 173 * 700 / 720 less 12, then right and bottom.
		assertEquals("123 176 734 524", window());
		SystemProperties.set("ubootenv.var.720p_x", "70");
		DTVLayout.setVideoWindow(Box.app(), true);
		assertEquals("158 168 781 509", window());
		DTVLayout.setVideoWindow(Box.app(), false);
		// Without the small window, the rectangle is the whole output: 70 + 1220 = 1290 and 20 +
		// 680 = 700.
		assertEquals("70 20 1290 700", window());
	}

	private static PasswordDialog lockedChannel(Activity home) {
		// Status 2 marks the channel as locked, and the next poll opens the password dialog.
		status(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
		return (PasswordDialog) dialog;
	}

	@Test
	public void lockedChannelAsksForThePassword() {
		DTVLauncher home = Box.home();
		PasswordDialog dialog = lockedChannel(home);
		EditText field = dialog.findViewById(R.id.dialog_edit_text);
		field.setText("1234");
		// The field is checked as the text is set. A wrong four-digit entry is cleared, shows the
		// invalid toast and keeps the dialog open.
		assertEquals("", field.getText().toString());
		assertEquals(home.getString(R.string.invalid_password), Box.toast());
		assertTrue(dialog.isShowing());
		assertFalse(sent("com.dtv.pswd.ok"));

		// An accepted entry closes the dialog and broadcasts com.dtv.pswd.ok.
		field.setText("0000");
		assertFalse(dialog.isShowing());
		assertTrue(sent("com.dtv.pswd.ok"));
	}

	@Test
	public void passwordsFallBackFromSettingToPropertyToDefault() {
		Settings.System.putString(Box.app().getContentResolver(), "PASSWORD", "2468");
		SystemProperties.set("ro.dvb.super.password", "9999");
		PasswordDialog dialog = lockedChannel(Box.home());
		EditText field = dialog.findViewById(R.id.dialog_edit_text);
		// Neither 0000 nor 3547 is accepted while the super-password property is 9999. The
		// property's value closes the dialog.
		field.setText("0000");
		field.setText("3547");
		assertTrue(dialog.isShowing());
		field.setText("9999");
		assertFalse(dialog.isShowing());

		Settings.System.putString(Box.app().getContentResolver(), "PASSWORD", null);
		SystemProperties.set("ro.dvb.init.password", "1357");
		// With the super property empty, getSuperPassword falls back to 3547. The init password
		// comes from its own property.
		SystemProperties.set("ro.dvb.super.password", "");
		assertEquals("1357", Constant.getInitPassword());
		assertEquals("3547", Constant.getSuperPassword());
	}

	@Test
	public void keysCloseThePasswordDialogAndTheLockedTipShows() {
		// Back, Up and Down close it as they go down, Menu as it comes up.
		int[] keys = { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU };
		for (int key : keys) {
			DTVLauncher home = Box.home();
			PasswordDialog dialog = lockedChannel(home);
			int action = key == KeyEvent.KEYCODE_MENU ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN;
			dialog.dispatchKeyEvent(new KeyEvent(action, key));
			assertFalse(dialog.isShowing());
			// Once closed by a key, the dialog does not open again for the same locked status. The
			// tip shows the locked text instead.
			status(2);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			TextView tip = home.findViewById(R.id.tv_status_tip);
			assertEquals(home.getString(R.string.channel_is_locked), tip.getText().toString());
			// Finishes this home before the next key's run builds a new one.
			home.finish();
		}
	}

	private static List<String> clickSettingsTiles() {
		DTVLauncher home = Box.home();
		// Left from the DTV page's focused TV view lands on the settings page. Each tile click
		// queues a start that started reads back in order.
		key(home, KeyEvent.KEYCODE_DPAD_LEFT);
		int[] tiles = { R.id.set_network_iv, R.id.set_display_iv, R.id.set_sound_iv, R.id.set_language_iv,
				R.id.set_security_iv, R.id.set_clear_iv, R.id.set_upgrade_iv, R.id.set_about_iv };
		List<String> opened = new ArrayList<String>();
		for (int tile : tiles) {
			home.findViewById(tile).performClick();
			opened.add(started());
		}
		return opened;
	}

	@Test
	public void settingsPageOpensTheTvSettingsScreens() {
		List<String> opened = clickSettingsTiles();
		String tv = "com.android.tv.settings/.";
		assertEquals(tv + "connectivity.NetworkActivity", opened.get(0));
		assertEquals(tv + "device.display.DisplayActivity", opened.get(1));
		assertEquals(tv + "device.sound.SoundActivity", opened.get(2));
		assertEquals(tv + "system.LanguageActivity", opened.get(3));
		assertEquals(tv + "system.DateTimeActivity", opened.get(4));
		assertEquals(tv + "device.StorageResetActivity", opened.get(5));
		assertEquals("com.droidlogic.otaupgrade/.MainActivity", opened.get(6));
		assertEquals(tv + "about.AboutActivity", opened.get(7));
	}

	@Test
	public void settingsPageOpensSettingsExOnOlderPlatforms() {
		// An older release picks other components for the network, time, upgrade and about tiles.
		// The display, sound, language and clear tiles are not checked here.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.4.2");
		List<String> opened = clickSettingsTiles();
		assertEquals("com.android.settingsEx/.NetworkSettingsActivity", opened.get(0));
		assertEquals("com.android.settingsEx/.TimeSettingsActivity", opened.get(4));
		assertEquals("com.amlapp.update.otaupgrade/.MainActivity", opened.get(6));
		assertEquals("com.android.settingsEx/.SystemInfoActivity", opened.get(7));

		ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.2.2");
		// On the oldest release, only the upgrade tile's target is checked.
		assertEquals("com.example.Upgrade/.UpgradeActivity", clickSettingsTiles().get(6));
	}

	@Test
	public void dpadAtAPageEdgeMovesToTheNeighbourInTheSameRow() {
		DTVLauncher home = Box.home();
		assertTrue(key(home, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(home.findViewById(R.id.set_language_iv).isFocused());
		// setContentView swapped in the settings page, so the DTV page's views are no longer
		// reachable.
		assertNull(home.findViewById(R.id.tv_show_tv));

		home.findViewById(R.id.set_security_iv).requestFocus();
		assertTrue(key(home, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(home.findViewById(R.id.app_poster_9).isFocused());

		// Up from the apps page's top row is not consumed, so dispatchKeyEvent returns false.
		assertFalse(key(home, KeyEvent.KEYCODE_DPAD_UP));
		home.findViewById(R.id.app_poster_4).requestFocus();
		assertTrue(key(home, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(home.findViewById(R.id.set_network_iv).isFocused());

		home.findViewById(R.id.set_about_iv).requestFocus();
		assertTrue(key(home, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Right from the settings page's end wraps round to the DTV page.
		assertTrue(home.findViewById(R.id.tv_show_tv).isFocused());
		home.findViewById(R.id.tv_show_post_3).requestFocus();
		assertTrue(key(home, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(home.findViewById(R.id.app_poster_5).isFocused());
	}
}
