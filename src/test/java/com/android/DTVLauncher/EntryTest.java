/*
 * Tests FirstActivity, which starts the DTV main activity. On the direct path it first force-stops
 * the media center's task and starts the DTV app after a short delay. When the dual-standard
 * properties are set, it shows a chooser with a countdown instead. The chosen standard goes into
 * the dtv.standard property and into the dvbs2t2 preferences. FirstActivity finishes once the DTV
 * app starts or the chooser is backed out of.
 */
package com.android.DTVLauncher;

import static com.android.DTVLauncher.Box.idle;
import static com.android.DTVLauncher.Box.key;
import static com.android.DTVLauncher.Box.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	private static final String DTV = "th.dtv/.DtvMainActivity";

	private FirstActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
	}

	@Test
	public void standardEntryStopsTheMediaCenterAndStartsTheDtvAppOnce() {
		ActivityManager am = (ActivityManager) Box.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task("org.xbmc.kodi"), task("com.other")));

		FirstActivity first = launch();
		// Only the task of the media-center package is force-stopped. The unrelated task is left
		// running.
		assertTrue(shadowOf(am).isPackageForceStopped("org.xbmc.kodi"));
		assertFalse(shadowOf(am).isPackageForceStopped("com.other"));
		// FirstActivity consumes the volume key instead of passing it on.
		assertTrue(key(first, KeyEvent.KEYCODE_VOLUME_UP));

		// The start is posted with a delay, and 10 ms of looper time is enough for it to run.
		idle(10);
		Intent intent = shadowOf(Box.app()).getNextStartedActivity();
		assertEquals(DTV, intent.getComponent().flattenToShortString());
		// The extra marks the start as coming from the launcher's direct link.
		assertTrue(intent.getBooleanExtra("LaunchByDirectLink", false));
		assertTrue(first.isFinishing());
	}

	@Test
	public void centreKeyStartsAtOnceAndOnlyOnce() {
		FirstActivity first = launch();
		key(first, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(DTV, started());
		// The second centre press starts nothing, even after delayed work has run, so the DTV app
		// starts only once.
		key(first, KeyEvent.KEYCODE_DPAD_CENTER);
		idle(10);
		assertNull(started());
	}

	private static ActivityManager.RunningTaskInfo task(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(pkg, pkg + ".Main");
		return task;
	}

	private FirstActivity chooser(String stored) {
		// Enables the chooser and sets its countdown to five. A non-null stored choice is written
		// to the preferences before launch, and that decides the focused button.
		SystemProperties.set("dtv.dvbt2.dvbs2", "true");
		SystemProperties.set("dtv.autoopen.timecnt", "5");
		if (stored != null) {
			Box.app().getSharedPreferences("dvbs2t2", Context.MODE_PRIVATE).edit().putString("dtvtype", stored).commit();
		}
		return launch();
	}

	@Test
	public void chooserButtonStoresTheChoiceSetsTheStandardAndStarts() {
		FirstActivity first = chooser(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no stored choice, the DVB-S button takes the focus and nothing starts until a
		// button or the countdown acts.
		assertTrue(dialog.findViewById(R.id.bt_dvbs).isFocused());
		assertNull(started());

		dialog.findViewById(R.id.bt_dvbt).performClick();
		idle(10);
		assertEquals(DTV, started());
		assertEquals("DVB-T2", SystemProperties.get("dtv.standard"));
		// The choice is stored as the same string written to dtv.standard.
		assertEquals("DVB-T2", first.getSharedPreferences("dvbs2t2", Context.MODE_PRIVATE).getString("dtvtype", null));
		assertTrue(first.isFinishing());
	}

	@Test
	public void chooserCountdownAppliesTheStoredChoice() throws InterruptedException {
		chooser("DVB-T2");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.bt_dvbt).isFocused());
		TextView count = dialog.findViewById(R.id.dtv_count_text);

		// The countdown ticks on its timer thread once a second and updates the screen on the main one.
		String first = null;
		// The timer runs on its own thread in real time, so the loop sleeps for real and drains
		// the looper. The 20-second deadline stops a countdown that never reaches 0.
		long deadline = System.currentTimeMillis() + 20000;
		while (!"0".contentEquals(count.getText()) && System.currentTimeMillis() < deadline) {
			assertNull(started());
			Thread.sleep(50);
			idle(0);
			// Records only the first non-empty text, which must be the starting count of 5.
			first = first != null || count.getText().length() == 0 ? first : count.getText().toString();
		}
		assertEquals("5", first);
		assertEquals("0", count.getText().toString());
		idle(10);
		assertEquals(DTV, started());
		assertEquals("DVB-T2", SystemProperties.get("dtv.standard"));
	}

	@Test
	public void backClosesTheChooserWithoutStarting() {
		FirstActivity first = chooser("DVB-S2");
		// Back on the chooser finishes the activity. The stored DVB-S2 choice is not applied, and
		// the DTV app is not started.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		idle(10);
		assertNull(started());
	}
}
