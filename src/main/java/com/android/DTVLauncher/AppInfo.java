/*
 * Holds what the launcher shows and starts for one app, and builds the intent that starts it.
 */
package com.android.DTVLauncher;

import android.content.ComponentName;
import android.content.Intent;

/**
 * One launchable app: a grid entry, a chooser row or a shortcut slot. The icon comes from
 * AppDetail. counter is the 1-based shortcut slot, 0 or less for an empty slot.
 */
public class AppInfo extends AppDetail {
	CharSequence title;
	ComponentName componentName;
	Intent intent;
	boolean isSystemApp;
	int counter;

	/**
	 * Builds the intent that launches the given component with the given flags.
	 */
	final void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}
}
