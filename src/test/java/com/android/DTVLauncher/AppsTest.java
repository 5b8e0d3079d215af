/*
 * Runs the launcher's app pages under Robolectric through the Box helpers. It checks the pinned
 * shortcut slots on the home apps page, the rows they leave in shortcuts_table of shortcuts.db,
 * and the all-apps activity's grid, long-press menu and position chooser. Robolectric does not
 * start activities, so allApps builds ApplicationActivity from the intent the launcher queued.
 * idle(0) runs the main-looper work the code posted before the results are read.
 */
package com.android.DTVLauncher;

import static com.android.DTVLauncher.Box.idle;
import static com.android.DTVLauncher.Box.install;
import static com.android.DTVLauncher.Box.key;
import static com.android.DTVLauncher.Box.sent;
import static com.android.DTVLauncher.Box.started;
import static com.android.DTVLauncher.Box.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/** The home screen with the apps page shown, entered from the DTV page's second row. */
	private static DTVLauncher appsPage() {
		DTVLauncher home = Box.home();
		// tv_show_post_3 is in the DTV page's second row. Pressing right from it moves to the apps
		// page's second row, where the first test expects app_poster_5 to get the focus.
		home.findViewById(R.id.tv_show_post_3).requestFocus();
		key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		return home;
	}

	private static String slotName(DTVLauncher home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * Matches on AppInfo.title and clicks the first match only. A missing label fails the test
	 * instead of leaving it waiting.
	 */
	private static void pick(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(((AppInfo) list.getAdapter().getItem(i)).title.toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(label + " not listed");
	}

	/**
	 * Menu on a poster opens the chooser dialog. Picking a row pins that app to the poster's slot.
	 */
	private static void menuPin(DTVLauncher home, int poster, String label) {
		home.findViewById(poster).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.app_choose_pop_list), label);
		idle(0);
	}

	/**
	 * Opens the database read-only for each count and closes it again, so the launcher's own
	 * connection is left alone. A null where counts every row.
	 */
	private static long rows(String where, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Box.app().getDatabasePath("shortcuts.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "shortcuts_table", where, args);
		} finally {
			db.close();
		}
	}

	@Test
	public void appsPageStartsPinnedAppsAndEmptiesAFailedSlot() {
		install("com.alpha", "Alpha", false);
		install("com.bravo", "Bravo", false);
		DTVLauncher home = appsPage();
		assertTrue(home.findViewById(R.id.app_poster_5).isFocused());
		// Nothing is pinned yet, so clicking slot 0 gives the could-not-start toast and starts
		// nothing.
		home.findViewById(R.id.app_poster_0).performClick();
		assertEquals(home.getString(R.string.toast_app_boot_no), Box.toast());

		menuPin(home, R.id.app_poster_0, "Alpha");
		assertEquals(home.getString(R.string.app_add), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.app_choose_pop_name)).getText().toString());
		assertEquals("Alpha", slotName(home, R.id.app_name_0));
		home.findViewById(R.id.app_poster_0).performClick();
		assertEquals("com.alpha/.Main", started());

		menuPin(home, R.id.app_poster_9, "Bravo");
		assertEquals("Bravo", slotName(home, R.id.app_name_9));
		// Poster 0 is stored as Counter 1 and poster 9 as Counter 9.
		assertEquals(1, rows("Counter=9 AND PackageName=?", "com.bravo"));
		// Pinning Bravo to the slot Alpha held replaces that row, so Counter 1 still has exactly
		// one row.
		menuPin(home, R.id.app_poster_0, "Bravo");
		assertEquals(1, rows("Counter=1"));
		assertEquals("Bravo", slotName(home, R.id.app_name_0));

		// Robolectric's startActivity now throws when no activity resolves, so starting the
		// uninstalled Bravo fails the way it does on the box.
		shadowOf(Box.app()).checkActivities(true);
		Box.uninstall("com.bravo");
		home.findViewById(R.id.app_poster_9).performClick();
		assertEquals(home.getString(R.string.toast_app_boot_err), Box.toast());
		idle(0);
		assertEquals(home.getString(R.string.no_add), slotName(home, R.id.app_name_9));
		// Slot 1 still holds a row, but its package is gone: the slot shows empty.
		assertEquals(home.getString(R.string.no_add), slotName(home, R.id.app_name_0));
		// The row for the missing package in slot 1 stays in the table. Only the display shows the
		// slot empty.
		assertEquals(1, rows("Counter=1"));

		// Poster 5 is not a pinned slot. It opens the all-apps activity.
		home.findViewById(R.id.app_poster_5).performClick();
		assertEquals("com.android.DTVLauncher/.ApplicationActivity", started());
	}

	@Test
	public void firstRunLoadsTheDefaultShortcuts() throws IOException {
		install("com.alpha", "Alpha", false);
		install("com.bravo", "Bravo", false);
		File cfg = new File("/system/etc/default_shortcut.cfg");
		// Remembers whether /system/etc had to be made, so the finally block removes the
		// directories only in that case.
		File made = cfg.getParentFile().exists() ? null : new File("/system");
		cfg.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(cfg);
			// The line without a package-and-class pair is skipped. The two good lines fill slots
			// 0 and 1 in file order, giving two rows.
			writer.write("com.alpha:com.alpha.Main\nnot a shortcut\ncom.bravo:com.bravo.Main\n");
			writer.close();
			DTVLauncher home = appsPage();
			assertEquals("Alpha", slotName(home, R.id.app_name_0));
			assertEquals("Bravo", slotName(home, R.id.app_name_1));
			assertEquals(2, rows(null));
			home.finish();

			// Only the first run loads them.
			new File(Box.app().getDatabasePath("shortcuts.db").getPath()).delete();
			assertEquals(Box.app().getString(R.string.no_add), slotName(appsPage(), R.id.app_name_0));
		} finally {
			cfg.delete();
			if (made != null) {
				new File("/system/etc").delete();
				made.delete();
			}
		}
	}

	private static ApplicationActivity allApps() {
		DTVLauncher home = appsPage();
		home.findViewById(R.id.app_poster_5).performClick();
		Intent intent = startedIntent();
		// Runs the activity's full lifecycle from the very intent the launcher started.
		return Robolectric.buildActivity(ApplicationActivity.class, intent).setup().get();
	}

	private static String label(GridView grid, int position) {
		// Builds a fresh item view through the adapter, so the label can be read even when the
		// grid has not laid the item out.
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.app_name)).getText().toString();
	}

	@Test
	public void allAppsListsSortsStartsAndFollowsPackageChanges() {
		install("com.charlie", "Charlie", false);
		install("com.bravo", "Bravo", true);
		ApplicationActivity apps = allApps();
		GridView grid = apps.findViewById(R.id.app_grid_new);
		// The launcher's own launchable activity is listed too. Bravo is a system app and is still
		// shown.
		assertEquals(6, grid.getNumColumns());
		// The three apps are Bravo, Charlie and the launcher, ordered by label.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Bravo", label(grid, 0));
		assertEquals("Charlie", label(grid, 1));
		assertEquals("DTVLauncher", label(grid, 2));
		grid.performItemClick(null, 1, 1);
		assertEquals("com.charlie/.Main", started());

		install("com.alpha", "Alpha", false);
		// The package is added through the broadcast the activity listens for, and idle(0) lets it
		// reload. Alpha then sorts first, shifting Charlie to position 2.
		Box.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alpha")));
		idle(0);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Alpha", label(grid, 0));

		// Long press, then setup: pin Charlie to slots 2 and 3.
		for (int slot = 1; slot <= 2; slot++) {
			// Position 2 is Charlie after Alpha was inserted. Slot positions 1 and 2 in the
			// chooser are the second and third slots.
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
			ShadowDialog.getLatestDialog().findViewById(R.id.app_setup).performClick();
			GridView slots = ShadowDialog.getLatestDialog().findViewById(R.id.top_app_position_grid);
			assertEquals(9, slots.getAdapter().getCount());
			slots.performItemClick(null, slot, slot);
		}
		assertTrue(sent("com.android.DTVLauncher.shortcuts_change"));
		assertEquals(2, rows("PackageName=?", "com.charlie"));

		// An update removes and adds the package again: the slots stay.
		Box.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.charlie"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		idle(0);
		assertEquals(2, rows("PackageName=?", "com.charlie"));

		Box.uninstall("com.charlie");
		Box.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.charlie")));
		idle(0);
		// Removing the package without EXTRA_REPLACING drops it from the grid and deletes both of
		// its shortcut rows.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(0, rows("PackageName=?", "com.charlie"));
	}

	@Test
	public void allAppsMenuStartsShowsDetailsAndUninstallsNonSystemAppsOnly() {
		// Sorted by label, system app Bravo is at position 0 and Charlie at 1. The loop's long
		// presses use Charlie.
		install("com.bravo", "Bravo", true);
		install("com.charlie", "Charlie", false);
		ApplicationActivity apps = allApps();
		GridView grid = apps.findViewById(R.id.app_grid_new);
		int[] buttons = { R.id.app_start, R.id.app_details, R.id.app_uninstall };
		Intent[] intents = new Intent[3];
		// Each menu button is pressed on a fresh long press, because each press may close the
		// dialog.
		for (int i = 0; i < buttons.length; i++) {
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			intents[i] = startedIntent();
		}
		assertEquals("com.charlie/.Main", intents[0].getComponent().flattenToShortString());
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intents[1].getAction());
		assertEquals("package:com.charlie", intents[1].getDataString());
		assertEquals(Intent.ACTION_DELETE, intents[2].getAction());
		assertEquals("package:com.charlie", intents[2].getDataString());

		// On the system app, uninstall starts nothing and shows the forbidden toast.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.app_uninstall).performClick();
		assertEquals(null, startedIntent());
		assertEquals(apps.getString(R.string.forbid_uninstall_text), Box.toast());
	}

	/** What the selected child of a grid draws behind itself, against an unselected one. */
	private static void assertSelectionShows(GridView grid) {
		// getChildAt counts from the first visible item, so the adapter position is shifted by the
		// grid's scroll.
		int selected = grid.getSelectedItemPosition() - grid.getFirstVisiblePosition();
		assertTrue(grid.getChildAt(selected).isSelected());
		assertTrue(grid.getChildAt(selected).getBackground().getCurrent() != null);
		// Compares against child 1 when the selection is child 0, so the two children checked are
		// never the same.
		assertEquals(null, grid.getChildAt(selected == 0 ? 1 : 0).getBackground().getCurrent());
	}

	@Test
	public void allAppsShowsTheSelectedAppAndSlotAndTheWholeMenu() {
		install("com.bravo", "Bravo", false);
		install("com.charlie", "Charlie", false);
		ApplicationActivity apps = allApps();
		GridView grid = apps.findViewById(R.id.app_grid_new);
		key(apps, KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(0);
		assertEquals(1, grid.getSelectedItemPosition());
		assertSelectionShows(grid);

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		idle(0);
		View menu = ShadowDialog.getLatestDialog().findViewById(R.id.app_start).getRootView();
		View start = menu.findViewById(R.id.app_start);
		View setup = menu.findViewById(R.id.app_setup);
		int[] at = new int[2];
		setup.getLocationInWindow(at);
		assertEquals(start.getHeight(), setup.getHeight());
		// The setup button must lie fully inside the menu's root view, not clipped at its bottom.
		assertTrue(at[1] + setup.getHeight() <= menu.getHeight());

		setup.performClick();
		idle(0);
		GridView slots = ShadowDialog.getLatestDialog().findViewById(R.id.top_app_position_grid);
		// The key goes straight to the slot grid, as a key from the remote reaches the focused
		// dialog.
		slots.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(0);
		assertEquals(1, slots.getSelectedItemPosition());
		assertSelectionShows(slots);
	}

	@Test
	public void allAppsDpadWrapsAtRowEnds() {
		// Seven installed apps plus the launcher's own entry make eight items. With six columns,
		// positions 0 to 5 form row one and 6 and 7 form row two.
		for (char c = 'a'; c < 'h'; c++) {
			install("com." + c, "App " + c, false);
		}
		GridView grid = allApps().findViewById(R.id.app_grid_new);
		assertEquals(8, grid.getAdapter().getCount());
		// {key, from, to}: eight items, rows 0-5 and 6-7.
		int[][] moves = { { KeyEvent.KEYCODE_DPAD_LEFT, 0, 7 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 7, 0 },
				{ KeyEvent.KEYCODE_DPAD_RIGHT, 3, 4 }, { KeyEvent.KEYCODE_DPAD_UP, 1, 7 },
				{ KeyEvent.KEYCODE_DPAD_UP, 3, 7 }, { KeyEvent.KEYCODE_DPAD_UP, 6, 0 },
				{ KeyEvent.KEYCODE_DPAD_DOWN, 1, 7 }, { KeyEvent.KEYCODE_DPAD_DOWN, 3, 7 },
				{ KeyEvent.KEYCODE_DPAD_DOWN, 7, 1 }, { KeyEvent.KEYCODE_DPAD_DOWN, 6, 0 } };
		// Examples from the table: up from 1 wraps to the last row's column 1, which is position
		// 7. Up from 3 has no column 3 in the short last row, so it lands on the last item, 7.
		// Down from 7 wraps to column 1 of the first row, position 1.
		for (int[] move : moves) {
			grid.setSelection(move[1]);
			// dispatchKeyEvent must return true, so the grid consumes every key in the table,
			// including those that wrap at an edge.
			assertTrue(grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, move[0])));
			assertEquals("key " + move[0] + " from " + move[1], move[2], grid.getSelectedItemPosition());
		}
	}
}
