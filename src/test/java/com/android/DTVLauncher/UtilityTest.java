/*
 * Tests Utility under Robolectric. The constructor loads its settings from prefs into instance
 * getters and static fields. copyResFiles copies the shell scripts into the files directory only
 * while the copyResFiles preference is false. runCmd and runScript run real shell commands on the
 * host.
 */
package com.android.DTVLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	/**
	 * The app's files directory under Robolectric, where copyResFiles writes and runScript looks
	 * for scripts.
	 */
	private static final File FILES = new File("/data/data/com.android.DTVLauncher/files");

	private static SharedPreferences prefs() {
		return Box.app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	@Test
	public void theStartReadsMetaDataAndPrefs() {
		// The prefs are written before Box.home() and the constructor so that both read these
		// values.
		prefs().edit().putInt("playertype", Utility.PLAYER_IJK).putBoolean("auto_off", true)
				.putBoolean("middleware", false).putBoolean("debug", false).commit();
		Box.home();
		Utility utility = new Utility(Box.app(), false);
		// SERVER_IP and dev_model are static, so these checks also depend on what earlier starts
		// left there.
		assertEquals("127.0.0.1", Utility.SERVER_IP);
		assertEquals("stb", Utility.dev_model);
		assertTrue(utility.Player_ijk());
		assertFalse(utility.Player_native());
		assertTrue(utility.is_AUTO_POWEROFF());
		assertFalse(utility.Middleware());
		assertFalse(utility.debug());
		assertTrue(utility.is_LAUNCHER());
		assertFalse(utility.is_K1_RF());
		assertEquals("1.0", utility.BuildTime());
	}

	@Test
	public void copyResFilesCopiesOnceUntilASaveRearmsIt() throws IOException {
		File reboot = new File(FILES, "reboot.sh");
		// The script is deleted first, so its presence afterwards proves Box.home() copied it
		// afresh.
		reboot.delete();
		Box.home();
		assertTrue(reboot.canExecute());
		assertTrue(new String(Files.readAllBytes(reboot.toPath())).contains("reboot"));
		assertTrue(new File(FILES, "kill_mediaserver.sh").exists());

		reboot.delete();
		Utility utility = new Utility(Box.app(), false);
		utility.copyResFiles();
		// The start above left copyResFiles true, so this call copies nothing.
		assertFalse(reboot.exists());
		prefs().edit().putBoolean("copyResFiles", false).commit();
		utility.copyResFiles();
		// After the flag is set false, the same call copies again.
		assertTrue(reboot.exists());
	}

	@Test
	public void runScriptAndRunCmdRunShellCommands() throws Exception {
		Box.home();
		Utility utility = new Utility(Box.app(), false);
		// The shell splits the arguments, so echo joins "hello" and "world" with one space, and
		// runCmd returns the output with its trailing newline.
		assertEquals("hello world\n", utility.runCmd("echo hello   world"));

		File out = File.createTempFile("script", ".out");
		// Only the temporary name is kept; deleting the file lets length() stay 0 until the script
		// writes it.
		out.delete();
		File script = new File(FILES, "test_script.sh");
		FileWriter writer = new FileWriter(script);
		writer.write("echo \"ran $1\" > " + out.getPath() + "\n");
		writer.close();
		try {
			utility.runScript("test_script.sh", "now");
			// runScript returns before the script has finished, so this polls up to 100 times 50
			// ms, with "now" passed as $1.
			for (int i = 0; i < 100 && out.length() == 0; i++) {
				Thread.sleep(50);
			}
			assertEquals("ran now\n", new String(Files.readAllBytes(out.toPath())));
		} finally {
			script.delete();
			out.delete();
		}
	}
}
