/*
 * Reads and writes a single-line text value at the path given once to the constructor. A write is
 * skipped when the first line already read back equals the value. Any IOException from a read or
 * write is swallowed, so callers get no sign of failure.
 */
package com.android.DTVLauncher;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes values into one of the box's sysfs nodes. A failed write is logged, not thrown.
 */
public class DtvControl {
	private static final String TAG = "DTVLauncher_DtvControl";
	private String mPath;

	public DtvControl(String path) {
		mPath = path;
	}

	/**
	 * Writes the value unless the node already holds it.
	 */
	public void setValue(String value) {
		// readValue drops the line terminator, so a node holding "1" followed by a newline counts
		// as holding "1". If the read fails or the file is empty, readValue gives null, which
		// never equals the value, so the write goes ahead.
		if (!value.equals(readValue())) {
			setValueForce(value);
		}
	}

	/**
	 * Writes the value whatever the node holds.
	 */
	public void setValueForce(String value) {
		try {
			FileWriter writer = new FileWriter(mPath);
			writer.write(value);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "setValueForce() " + mPath + " " + value, e);
		}
	}

	private String readValue() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(mPath));
			String value = reader.readLine();
			reader.close();
			return value;
		} catch (IOException e) {
			return null;
		}
	}
}
