/*
 * Checks that PlatformSpecialLauncher.getPosition turns the 720p window properties into left, top,
 * right and bottom edges followed by the screen size. It also checks that older releases read
 * differently named properties, and that GetScalePosition leaves coordinates alone at 720p.
 */
package com.android.DTVLauncher;

import static org.junit.Assert.assertArrayEquals;

import android.os.Build;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Here the box's /sys/class/display/mode is absent, which the launcher takes for 720p. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSpecialLauncherTest {

	@Test
	public void positionComesFromTheModesPropertiesAsEdges() {
		// With no window properties set, the window covers the whole 1280x720 screen.
		assertArrayEquals(new int[] { 0, 0, 1280, 720, 1280, 720 }, PlatformSpecialLauncher.getPosition(Box.app()));
		SystemProperties.set("ubootenv.var.720p_x", "20");
		SystemProperties.set("ubootenv.var.720p_y", "10");
		SystemProperties.set("ubootenv.var.720p_w", "1240");
		SystemProperties.set("ubootenv.var.720p_h", "700");
		// Edges are offsets plus sizes: right is 20 + 1240 = 1260 and bottom is 10 + 700 = 710.
		assertArrayEquals(new int[] { 20, 10, 1260, 710, 1280, 720 }, PlatformSpecialLauncher.getPosition(Box.app()));
	}

	@Test
	public void olderPlatformsNameThePropertiesOutputX() {
		// Release 4.4.2 makes the launcher read the outputx and outputwidth names, so the 720p_x
		// value of 20 set next is ignored.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.4.2");
		SystemProperties.set("ubootenv.var.720p_x", "20");
		SystemProperties.set("ubootenv.var.720poutputx", "40");
		SystemProperties.set("ubootenv.var.720poutputwidth", "1200");
		// Right is 40 + 1200 = 1240, while y and height fall back to 0 and 720.
		assertArrayEquals(new int[] { 40, 0, 1240, 720, 1280, 720 }, PlatformSpecialLauncher.getPosition(Box.app()));
	}

	@Test
	public void scaleLeaves720pUnchanged() {
		// At 720p the scale factor is one, so the four values come back as passed.
		assertArrayEquals(new int[] { 108, 173, 722, 519 },
				PlatformSpecialLauncher.GetScalePosition(Box.app(), 108, 173, 722, 519));
	}
}
