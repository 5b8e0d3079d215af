/*
 * Shows one of three home pages at a time and moves between them when a left or right key reaches
 * a page's edge. Each layout's handleKey is called twice for such a key. The first call, with edge
 * true, reports the row the focus left from, or another value if the page keeps the key. The
 * second call, with edge false, puts the focus into that row on the new page. The TV preview is
 * stopped whenever the DTV page is left or the activity pauses. It is restarted on resume or on
 * return, but only while the DTV page shows.
 */
package com.android.DTVLauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * Home screen: the DTV, apps and settings pages, one shown at a time. D-pad left or right at a
 * page's edge shows the neighbouring page, wrapping round, with the focus in the same row. The TV
 * preview runs while the DTV page shows.
 */
public class DTVLauncher extends Activity {
	private static final int PAGE_DTV = 0;
	private static final int PAGE_APPS = 1;

	private DTVLayout mDtvLayout;
	private ApplicationLayout mApplicationLayout;
	private SettingsLayout mSettingsLayout;
	private View[] mPages;
	private int mPage = PAGE_DTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any layout is built, so the layouts' initView calls come after it.
		new Utility(this, true).copyResFiles();

		mDtvLayout = new DTVLayout(this, this);
		mDtvLayout.initView();
		mApplicationLayout = new ApplicationLayout(this);
		mApplicationLayout.initView();
		mSettingsLayout = new SettingsLayout(this);
		mSettingsLayout.initView();
		// The array order fixes the wrap order: DTV, apps, settings, then back to DTV.
		mPages = new View[] { mDtvLayout, mApplicationLayout, mSettingsLayout };
		setContentView(mPages[mPage]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPage == PAGE_DTV) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Stops the TV on every pause, even when another page shows, so onResume restarts it only
		// if the DTV page is current.
		super.onPause();
		mDtvLayout.stopTv();
	}

	@Override
	protected void onDestroy() {
		mDtvLayout.destroy();
		mApplicationLayout.destroy();
		mSettingsLayout.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			int row = handleKey(mPage, keyCode, true, 0);
			// Only rows 1 and 2 move to another page. Any other value lets the key go on to the
			// default handling.
			if (row == 1 || row == 2) {
				// Adding length minus 1 steps back one page without a negative remainder. With
				// three pages, left from DTV (0) gives (0 + 2) % 3 = 2, the settings page.
				int step = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ? 1 : mPages.length - 1;
				showPage((mPage + step) % mPages.length);
				// Runs after showPage, so mPage already names the new page and that page gets the
				// row.
				handleKey(mPage, keyCode, false, row);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private int handleKey(int page, int keyCode, boolean edge, int row) {
		switch (page) {
		case PAGE_DTV:
			return mDtvLayout.handleKey(keyCode, edge, row);
		case PAGE_APPS:
			return mApplicationLayout.handleKey(keyCode, edge, row);
		default:
			return mSettingsLayout.handleKey(keyCode, edge, row);
		}
	}

	private void showPage(int page) {
		// Checked before mPage changes, so the TV stops only when the page being left is the DTV
		// page.
		if (mPage == PAGE_DTV) {
			mDtvLayout.stopTv();
		}
		mPage = page;
		setContentView(mPages[page]);
		if (page == PAGE_DTV) {
			startPreview();
		}
	}

	private void startPreview() {
		// Sets the video window before the TV resumes, so playback starts in the small preview
		// window.
		DTVLayout.setVideoWindow(this, true);
		mDtvLayout.resumeTv();
	}
}
