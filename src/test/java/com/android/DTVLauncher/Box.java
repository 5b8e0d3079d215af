/*
 * Helpers shared by the tests. They start the launcher as after boot, advance the main looper,
 * send keys, and read back the activities started, broadcasts sent and toasts shown. They also add
 * and remove fake apps in Robolectric's package manager. Every method is static and works on the
 * one test Application.
 */
package com.android.DTVLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The box as the tests drive it: a remote, the installed apps, what the app started and sent. */
final class Box {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the home screen as the box does after boot; a remote, not touch, drives it. */
	static DTVLauncher home() {
		// Touch mode must be off before the activity is built, or views would not take focus from
		// keys as they do on the box.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		return Robolectric.buildActivity(DTVLauncher.class, intent).setup().get();
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock by the given milliseconds and runs every task
		// due by then. With 0, only tasks already due run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static boolean key(Activity activity, int keyCode) {
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	static Intent startedIntent() {
		// Takes the oldest queued start out of the queue. Each call returns the next start, and
		// null once none are left.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The component of the next activity the app started, or null. */
	static String started() {
		Intent intent = startedIntent();
		return intent == null ? null : intent.getComponent().flattenToShortString();
	}

	static boolean sent(String action) {
		// Searches every broadcast sent since the test began, so a match may come from an earlier
		// step.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	static String toast() {
		// Reads the launcher's custom toast layout, so it needs the latest toast to have a view
		// with toast_text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text))
				.getText().toString();
	}

	/** Installs an app with one launchable activity, pkg/.Main. */
	static void install(String pkg, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_SYSTEM is what the uninstall tests check to refuse removal.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		activity.name = pkg + ".Main";
		activity.applicationInfo = info.applicationInfo;
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app().getPackageManager()).addOrUpdateActivity(activity);
		// Without this main-and-launcher filter the package would exist but not be returned by a
		// launcher-activity query.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
	}

	static void uninstall(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Removes the filter, the activity and then the package, reversing install.
		shadowOf(app().getPackageManager()).clearIntentFilterForActivity(main);
		shadowOf(app().getPackageManager()).removeActivity(main);
		shadowOf(app().getPackageManager()).removePackage(pkg);
	}
}
