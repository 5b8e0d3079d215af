/*
 * Prints what the launcher shows instead of asserting anything. It starts DTVLauncher and then
 * FirstActivity, lets the main looper run, and walks each window's view tree. It lists the focused
 * view, every visible view that has an id or text, and the activities and broadcasts each screen
 * started.
 */
package com.android.DTVLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

/**
 * Not a test: starts the app in Robolectric, its host here, the way the box starts it, and prints
 * what each screen shows and what it started. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// The box is driven by a remote, never by touch.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		System.out.println("== Home screen (DTVLauncher) ==");
		Activity home = Robolectric.buildActivity(DTVLauncher.class).setup().get();
		// Two seconds of main-looper time let delayed posts of the home screen run before it is
		// printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		show(home);
		started();

		System.out.println("== Entry (FirstActivity) ==");
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		show(first);
		// FirstActivity is printed before the looper runs; 10 ms then lets its posted work start
		// the next activity and decide whether it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		started();
		System.out.println("finished: " + first.isFinishing());
	}

	private static void show(Activity activity) {
		View focus = activity.getWindow().getDecorView().findFocus();
		System.out.println("focus: " + (focus == null ? "none" : name(focus)));
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * An invisible view is skipped with its whole subtree; visible children are printed with two
	 * more spaces of indent per level.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither an id nor text are not printed, but their children still are.
		if (view.getId() != View.NO_ID || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name(view) + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view) {
		// A view without an id gets an empty name rather than a resource lookup, which would fail
		// for NO_ID.
		return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
	}

	private static void started() {
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		// getNextStartedActivity removes each intent it returns, so every started activity is
		// printed once.
		for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
			System.out.println("started activity: " + intent.getComponent().flattenToShortString() + " " + intent.getExtras());
		}
		for (Intent intent : app.getBroadcastIntents()) {
			System.out.println("broadcast: " + intent.getAction());
		}
		// Broadcasts are cleared so the next call lists only new ones.
		app.clearBroadcastIntents();
	}
}
