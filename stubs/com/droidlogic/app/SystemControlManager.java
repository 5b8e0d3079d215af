/*
 * Stand-in for the box vendor's system-control client, which no registry serves. The real one
 * asks the box's system-control service; this one reads the sysfs file and the system properties
 * itself, with only the members the launcher calls.
 */
package com.droidlogic.app;

import android.content.Context;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemControlManager {

	/**
	 * The context is ignored here; the public client connects to the box's system-control service.
	 */
	public SystemControlManager(Context context) {
	}

	/**
	 * The file's content, or an empty string where it can't be read.
	 */
	public String readSysFs(String path) {
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			return "";
		}
		return content.toString().trim();
	}

	public int getPropertyInt(String key, int def) {
		return SystemProperties.getInt(key, def);
	}

	public String getPropertyString(String key, String def) {
		return SystemProperties.get(key, def);
	}
}
