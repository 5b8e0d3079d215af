/*
 * Keeps up to nine launcher shortcut slots in an SQLite table. Each row holds a package, an
 * activity and a 1-based slot number in the Counter column. Callers must call openToWrite before
 * any query, insert or delete, and close afterwards; every method uses the handle from the latest
 * openToWrite. getShortCutsAppInfo turns rows into AppInfo entries at index Counter minus 1 and
 * skips packages that are no longer installed. loadDefaultShortcut seeds the slots from a system
 * config file and records a flag in default shared preferences, which defaultIsLoaded reads back.
 */
package com.android.DTVLauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppShortcut {
	private Context mContext;
	private SQLiteHelper sqLiteHelper;
	/**
	 * Handle from the latest openToWrite; every query, insert and delete goes through it, so
	 * openToWrite must be called first.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private String TAG = "DTVLauncher_AppShortcut";

	public AppShortcut(Context context) {
		super();
		mContext = context;
	}

	/**
	 * The helper is dropped so that the next openToWrite builds a fresh one; call this after each
	 * batch started by openToWrite.
	 */
	public void close() {
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
		}
		if (sqLiteHelper != null) {
			sqLiteHelper.close();
			sqLiteHelper = null;
		}
	}

	public void deleteByCounter(int counter) {
		Log.d(TAG, "deleteByCounter() counter  " + counter);
		// Counter is an int, so it is joined straight into the where clause; every row holding
		// that slot is removed.
		sqLiteDatabase.delete("shortcuts_table", "Counter" + "=" + counter, null);
	}

	public void deleteByPackageName(String packageName) {
		Log.d(TAG, "deleteByPackageName() packageName  " + packageName);
		// Removes every row for the package, whatever slots they hold; the name is passed as a
		// bound argument.
		sqLiteDatabase.delete("shortcuts_table", "PackageName" + "=?", new String[] { packageName });
	}

	public long insert(String packageName, String activityName, int counter) {
		Log.d(TAG, "insert() packageName  " + packageName + " activityName " + activityName + " counter " + counter);
		ContentValues value = new ContentValues();
		value.put("PackageName", packageName);
		value.put("ActivityName", activityName);
		// Counter goes in as text, but SQLite's integer affinity on this column turns a numeric
		// string such as "3" into the integer 3.
		value.put("Counter", "" + counter);
		// Returns the new row id, or -1 if the insert fails; Counter has no unique constraint, so
		// callers delete the slot first.
		return sqLiteDatabase.insert("shortcuts_table", null, value);
	}

	public AppShortcut openToWrite() throws SQLException {
		if (sqLiteHelper != null) {
			sqLiteHelper.close();
		}
		// Version 1 of shortcuts.db; on first open SQLiteHelper.onCreate builds the table.
		sqLiteHelper = new SQLiteHelper(mContext, "shortcuts.db", null, 1);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	public ArrayList<AppInfo> getShortCutsAppInfo() {
		final PackageManager manager = mContext.getPackageManager();
		// 9 empty slots; a slot is filled when counter > 0
		ArrayList<AppInfo> appsInfo = new ArrayList<AppInfo>(9);
		for (int i = 0; i < 9; i++) {
			AppInfo app = new AppInfo();
			app.counter = 0;
			appsInfo.add(app);
		}
		String[] columns = { "_id", "PackageName", "ActivityName", "Counter" };
		// Rows come back unsorted; if two rows share a Counter, the later one replaces the earlier
		// one in the list.
		Cursor cur = sqLiteDatabase.query("shortcuts_table", columns, null, null, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int loaded = 0;
				cur.moveToFirst();
				do {
					String packageName = cur.getString(1);
					String activityName = cur.getString(2);
					Log.d(TAG, "getShortCutsAppInfo() packageName  " + packageName + " activityName " + activityName);

					try {
						ApplicationInfo tempInfo = manager.getApplicationInfo(packageName, 0);
						AppInfo info = new AppInfo();
						info.title = tempInfo.loadLabel(manager);
						info.componentName = new ComponentName(packageName, activityName);
						info.setActivity(info.componentName, Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						info.icon = tempInfo.loadIcon(manager);
						if ((tempInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
							info.isSystemApp = false;
						} else {
							info.isSystemApp = true;
						}
						// Counter is 1-based: a row with Counter 3 goes to index 2 and replaces
						// the empty placeholder there.
						info.counter = cur.getInt(3);
						
						appsInfo.set(info.counter - 1, info);
						loaded++;
						// Stops once nine rows have been placed, one per slot.
						if (loaded >= 9) {
							break;
						}
					} catch (PackageManager.NameNotFoundException e) {
						// An uninstalled package is only logged; its slot keeps the placeholder
						// with counter 0.
						Log.d(TAG, "package is not find =  " + packageName);
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return appsInfo;
	}

	public boolean defaultIsLoaded() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sp.getBoolean("shortcut_loaded", false);
	}

	public void loadDefaultShortcut() {
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream("/system/etc/default_shortcut.cfg")))) {
			String line;
			// Slots are numbered from 1 in file order, and only lines with both parts non-empty
			// count; after two valid lines, the line "pkg:Main" fills slot 3.
			int c = 1;
			// each line is "packageName:activityName"
			while ((line = br.readLine()) != null) {
				Log.d(TAG, "loadDefaultShortcut: " + line);
				String[] nametype = line.split(":");
				if (nametype.length > 1 && nametype[0].length() > 0 && nametype[1].length() > 0) {
					// A try after a failed read fills the same slots again, one row each.
					deleteByCounter(c);
					insert(nametype[0], nametype[1], c);
					c++;
				}
			}

			// The flag is written only after the whole file has been read; a missing or unreadable
			// file is ignored silently and leaves the flag false.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			sp.edit().putBoolean("shortcut_loaded", true).commit();
		} catch (FileNotFoundException e1) {
		} catch (IOException e) {
		}
	}

	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table has an autoincrement id and three not-null columns; Counter holds the slot
			// number.
			String create =
					"create table " 	+ "shortcuts_table" + 	" ("
							+	"_id" 		+	" integer primary key autoincrement, "
							+ 	"PackageName"	+	" text not null, "
							+	"ActivityName"	+	" text not null, "
							+	"Counter" 	+	" integer not null);";
			db.execSQL(create);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS ALL_APPS_TABLE");
			onCreate(db);
		}

	}
}
