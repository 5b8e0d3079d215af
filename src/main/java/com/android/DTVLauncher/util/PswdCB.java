package com.android.DTVLauncher.util;

/**
 * Callback run once the password dialog accepts the input.
 */
public interface PswdCB {
	public void DoCallBackEvent();
}
