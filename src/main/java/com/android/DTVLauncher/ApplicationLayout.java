/*
 * Shows a ten-slot grid of app shortcut posters, where slot 5 opens the full app list and the
 * other nine slots launch shortcuts read from AppShortcut. The constructor inflates the layout and
 * registers a receiver for the shortcuts_change action. initView must run next, because it loads
 * mShortcutInfo and builds the slot views that every listener touches. Focus changes scale a
 * poster and fade in its colored highlight. MENU on a shortcut slot opens a picker dialog that
 * stores the chosen app and broadcasts shortcuts_change, and the receiver then rereads the store
 * and rebuilds every slot.
 */
package com.android.DTVLauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.DTVLauncher.effect.ScaleAnimEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationLayout extends LinearLayout implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
	/**
	 * View ids of the per-slot highlight images. createContentView indexes this array, flIds,
	 * nameIds, postIds and bgSelector by the same slot number, bounded by flIds.length, so all
	 * five need at least ten entries.
	 */
	private int[] bgIds = new int[] { R.id.app_bg_0, R.id.app_bg_1,
			R.id.app_bg_2, R.id.app_bg_3, R.id.app_bg_4, R.id.app_bg_5,
			R.id.app_bg_6, R.id.app_bg_7, R.id.app_bg_8, R.id.app_bg_9 };
	/**
	 * Background drawable set on each poster, indexed by slot number. Some colors repeat across
	 * slots.
	 */
	private int[] bgSelector = new int[] { R.drawable.green_no_shadow_a,
			R.drawable.blue_no_shadow_a, R.drawable.dark_no_shadow_a,
			R.drawable.pink_no_shadow_a, R.drawable.yellow_no_shadow_a,
			R.drawable.orange_no_shadow_a, R.drawable.pink_no_shadow_a,
			R.drawable.green_no_shadow_a, R.drawable.red_no_shadow_a,
			R.drawable.blue_no_shadow_a };

	private int bgSize = bgSelector.length;
	private int[] flIds = new int[] { R.id.app_fl_0, R.id.app_fl_1,
			R.id.app_fl_2, R.id.app_fl_3, R.id.app_fl_4, R.id.app_fl_5,
			R.id.app_fl_6, R.id.app_fl_7, R.id.app_fl_8, R.id.app_fl_9 };

	private int[] nameIds = new int[] { R.id.app_name_0, R.id.app_name_1,
			R.id.app_name_2, R.id.app_name_3, R.id.app_name_4, R.id.app_name_5,
			R.id.app_name_6, R.id.app_name_7, R.id.app_name_8, R.id.app_name_9 };

	private int[] postIds = new int[] { R.id.app_poster_0, R.id.app_poster_1,
			R.id.app_poster_2, R.id.app_poster_3, R.id.app_poster_4,
			R.id.app_poster_5, R.id.app_poster_6, R.id.app_poster_7,
			R.id.app_poster_8, R.id.app_poster_9 };

	private int randomTemp = -1;
	/**
	 * Five reflection views found in initView. refBitmap entries are recycled by destroy and by
	 * the receiver when they are set and not yet recycled.
	 */
	private ImageView[] refImg = new ImageView[5];
	private Bitmap[] refBitmap = new Bitmap[5];

	private FrameLayout[] fls;
	private ImageView[] bgs;
	private ImageView[] poster;
	private TextView[] appName;

	/**
	 * Shortcut entries read from AppShortcut. Slots 0 to 4 use entries 0 to 4 and slots 6 to 9 use
	 * entries 5 to 8, so nine entries are read. An entry whose counter is zero or less is an empty
	 * slot.
	 */
	private ArrayList<AppInfo> mShortcutInfo;
	/**
	 * Slot whose MENU key opened the choose dialog. The dialog's item click reads it to decide
	 * which entry to replace.
	 */
	private int mSelectPos = -1;
	private Context mContext;
	private ScaleAnimEffect animEffect;
	private AppShortcutChangeReceiver receiver;

	private Dialog mChooseDialog;
	private TextView popName;
	private ListView popList;

	/**
	 * Launchable apps shown in the choose dialog, refilled each time an AppChooseListAdapter is
	 * built.
	 */
	private ArrayList<AppInfo> mApplications;
	private AppShortcut mAppShortcut;

	public ApplicationLayout(Context context) {
		super(context);
		this.mContext = context;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		animEffect = new ScaleAnimEffect();
		// Inflated with a null parent, so the root layout params of application_layout are not
		// applied.
		addView(LayoutInflater.from(mContext).inflate(
				R.layout.application_layout, null));

		// Stays registered until destroy unregisters it.
		receiver = new AppShortcutChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.DTVLauncher.shortcuts_change");
		mContext.registerReceiver(receiver, intentFilter);
	}

	public void initView() {
		int[] refIds = new int[] { R.id.app_refimg_0, R.id.app_refimg_1,
				R.id.app_refimg_2, R.id.app_refimg_3, R.id.app_refimg_4 };

		// Default shortcuts are written once, when the store reports they are not loaded yet,
		// before the list is read. The store is opened before these calls and closed after them.
		mAppShortcut = new AppShortcut(mContext);
		mAppShortcut.openToWrite();
		if (!mAppShortcut.defaultIsLoaded()) {
			mAppShortcut.loadDefaultShortcut();
		}
		mShortcutInfo = mAppShortcut.getShortCutsAppInfo();
		mAppShortcut.close();

		for (int i = 0; i < refImg.length; i++) {
			refImg[i] = (ImageView) findViewById(refIds[i]);
		}
		createContentView();
	}

	/**
	 * @param keyCode
	 *            DPAD left or right
	 * @param get
	 *            true to ask whether the focus sits at a row edge, false to
	 *            move the focus into a row
	 * @param rowFocus
	 *            row to move the focus into
	 * @return 1 for the first row, 2 for the second row, 0 otherwise
	 */
	public int handleKey(int keyCode, boolean get, int rowFocus) {
		// Slots 0 to 4 form the first row and slots 5 to 9 the second. In query mode, LEFT on slot
		// 0 answers 1 and LEFT on slot 5 answers 2. In move mode, LEFT targets the rightmost slot
		// of a row (4 or 9) and RIGHT targets the leftmost (0 or 5).
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (get) {
				if (poster[0].isFocused()) {
					return 1;
				} else if (poster[5].isFocused()) {
					return 2;
				}
			} else { // gotofocus
				// A rowFocus of 2 targets slot 9 unless it already has focus. Otherwise slot 4 is
				// requested unless it already has focus. The method returns 0 when no request is
				// made.
				if (rowFocus == 2 && !poster[9].isFocused()) {
					poster[9].requestFocus();
					return 2;
				} else if (!poster[4].isFocused()) {
					poster[4].requestFocus();
					return 1;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (get) {
				if (poster[4].isFocused()) {
					return 1;
				} else if (poster[9].isFocused()) {
					return 2;
				}
			} else {
				if (rowFocus == 2 && !poster[5].isFocused()) {
					poster[5].requestFocus();
					return 2;
				} else if (!poster[0].isFocused()) {
					poster[0].requestFocus();
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Drops view references and recycles the reflection bitmaps so the layout can be released.
	 */
	public void destroy() {
		if (fls != null) {
			for (int i = 0; i < fls.length; i++) {
				fls[i] = null;
			}
			fls = null;
		}

		if (bgs != null) {
			for (int i = 0; i < bgs.length; i++) {
				bgs[i] = null;
			}
			bgs = null;
		}

		if (poster != null) {
			for (int i = 0; i < poster.length; i++) {
				poster[i] = null;
			}
			poster = null;
		}

		if (appName != null) {
			for (int i = 0; i < appName.length; i++) {
				appName[i] = null;
			}
			appName = null;
		}

		if (refBitmap != null) {
			for (int i = 0; i < refBitmap.length; i++) {
				if (refBitmap[i] != null && !refBitmap[i].isRecycled()) {
					refBitmap[i].recycle();
					refBitmap[i] = null;
				}
			}
			refBitmap = null;
		}

		if (refImg != null) {
			for (int i = 0; i < refImg.length; i++) {
				refImg[i] = null;
			}
			refImg = null;
		}

		bgIds = null;
		flIds = null;
		nameIds = null;
		postIds = null;

		animEffect = null;
		mChooseDialog = null;
		fls = null;
		// Must run at most once, because unregistering a receiver that is no longer registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(receiver);
	}
	
	/**
	 * 创始图标
	 */
	private void createContentView() {
		// New arrays are made on every call, because the receiver calls this method again after
		// each shortcut change.
		fls = new FrameLayout[10];
		bgs = new ImageView[10];
		poster = new ImageView[10];
		appName = new TextView[10];

		for (int i = 0; i < flIds.length; i++) {
			fls[i] = (FrameLayout) findViewById(flIds[i]);
			bgs[i] = (ImageView) findViewById(bgIds[i]);
			// Highlights start hidden; showOnFocusAnimation fades them in.
			bgs[i].setVisibility(GONE);
			poster[i] = (ImageView) findViewById(postIds[i]);
			// The slot number kept in the tag lets the rebuild below recover the focused slot's
			// index.
			poster[i].setTag(i);
			poster[i].setOnFocusChangeListener(this);
			poster[i].setOnClickListener(this);
			poster[i].setOnKeyListener(this);
			poster[i].setBackgroundResource(bgSelector[i]);

			appName[i] = (TextView) findViewById(nameIds[i]);

			// slot 5 is "all apps", so later slots map to shortcut index i - 1
			if (i == 5) {
				poster[i].setImageResource(R.drawable.all_apps);
				appName[i].setText(R.string.all_apps);
			} else {
				// Example: slot 7 reads entry 6, and slot 3 reads entry 3.
				AppInfo info = mShortcutInfo.get((i > 5 && i <= 9) ? (i - 1)
						: i);
				// A counter above zero marks a filled shortcut. Otherwise the slot shows the add
				// icon and the no-app label.
				if (info.counter > 0) {
					poster[i].setImageDrawable(info.icon);
					appName[i].setText(info.title);
				} else {
					poster[i].setImageResource(R.drawable.add_apps);
					appName[i].setText(R.string.no_add);
				}
			}
		}
		
		// Restores the enlarged look of the focused slot after a rebuild.
		View focused = findFocus();
		if (focused != null) {
			showOnFocusAnimation((Integer) focused.getTag());
		}
	}
	
	/**
	 * Shrinks the poster back and hides its highlight.
	 * @param position
	 */
	private void showLooseFocusAinimation(int position) {
		// These attributes mirror the ones in showOnFocusAnimation and reverse its scale.
		animEffect.setAttributs(1.1f, 1.0f, 1.1f, 1.0f, 100);
		poster[position].startAnimation(animEffect.createAnimation());
		bgs[position].setVisibility(GONE);
	}

	private void showOnFocusAnimation(final int index) {
		// Bringing the frame to the front keeps the enlarged poster drawn above its neighbors.
		fls[index].bringToFront();
		animEffect.setAttributs(1.0f, 1.1f, 1.0f, 1.1f, 100);
		Animation animation = animEffect.createAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The highlight appears only after the scale-up ends, fading in with an alpha
			// animation.
			public void onAnimationEnd(Animation animation) {
				bgs[index].startAnimation(animEffect.alphaAnimation(0.0f, 1.0f,
						150, 0));
				bgs[index].setVisibility(VISIBLE);
			}
		});
		poster[index].startAnimation(animation);
	}

	public void onClick(View v) {
		// The slot is found by matching view ids, so a view that is not one of the ten posters
		// does nothing.
		for (int i = 0; i < postIds.length; i++) {
			if (v.getId() == postIds[i]) {
				// Slot 5 opens the full app list. The cast requires mContext to be an Activity so
				// the transition can be overridden.
				if (i == 5) {
					Intent intent = new Intent(mContext,
							ApplicationActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.zoout, R.anim.zoin);
				} else {
					AppInfo info = mShortcutInfo.get((i > 5 && i <= 9) ? (i - 1)
							: i);
					if (info.counter > 0) {
						// If the launch fails, the shortcut is deleted from the store by its
						// counter and shortcuts_change is broadcast. The receiver then rereads the
						// list and rebuilds the slots.
						try {
							mContext.startActivity(info.intent);
						} catch (Exception e) {
							Constant.makeText(mContext,
									R.string.toast_app_boot_err,
									Toast.LENGTH_SHORT);

							mAppShortcut.openToWrite();
							mAppShortcut.deleteByCounter(info.counter);
							mAppShortcut.close();
							mContext.sendBroadcast(new Intent(
									"com.android.DTVLauncher.shortcuts_change"));
						}

					} else {
						Constant.makeText(mContext, R.string.toast_app_boot_no,
								Toast.LENGTH_SHORT);
					}
				}
				break;
			}
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		for (int i = 0; i < postIds.length; i++) {
			if (v.getId() == postIds[i]) {
				if (hasFocus) {
					showOnFocusAnimation(i);
				} else {
					showLooseFocusAinimation(i);
				}
				break;
			}
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only a MENU key-down on a slot other than 5 opens the dialog. Returning false leaves
		// every key, MENU included, to normal handling.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			for (int i = 0; i < postIds.length; i++) {
				if (v.getId() == postIds[i]) {
					if (i != 5) {
						AppInfo info = mShortcutInfo
								.get((i > 5 && i <= 9) ? (i - 1) : i);
						// Saved for the dialog's item click, since the same dialog is reused
						// across calls.
						this.mSelectPos = i;
						if (info.counter > 0) {
							showChooseDialog(R.string.app_replace);
						} else {
							showChooseDialog(R.string.app_add);
						}
					}
					break;
				}
			}
		}
		return false;
	}

	private void showChooseDialog(int resId) {
		// The dialog is built once and then reused; later calls only change the title and refill
		// the list.
		if (mChooseDialog == null) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.app_dialog_choose_layout, null);
			popName = (TextView) view.findViewById(R.id.app_choose_pop_name);
			popList = (ListView) view.findViewById(R.id.app_choose_pop_list);
			popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the slot to its entry index as createContentView does, then stores the
					// choice under counter index + 1. Example: for slot 7, entry 6 is replaced and
					// saved with counter 7.
					int i = mSelectPos > 5 && mSelectPos <= 9 ? mSelectPos - 1
							: mSelectPos;
					AppInfo app = mApplications.get(position);
					mAppShortcut.openToWrite();

					mAppShortcut.deleteByCounter(i + 1);
					mAppShortcut.insert(app.componentName.getPackageName(),
							app.componentName.getClassName(), i + 1);

					app.counter = i + 1;
					mShortcutInfo.set(i, app);
					mAppShortcut.close();

					// The broadcast makes the receiver reread the store and rebuild the slots with
					// the new app.
					mChooseDialog.dismiss();
					mContext.sendBroadcast(new Intent(
							"com.android.DTVLauncher.shortcuts_change"));
				}
			});
			mChooseDialog = new Dialog(mContext);
			mChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mChooseDialog.setContentView(view);
			Window window = mChooseDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// Sizes scale from a 1280 by 720 design. On a 1920 by 1080 window the dialog is 450 by
			// 705.
			layoutParams.width = Constant.getWindowWidth(mContext) * 300 / 1280;
			layoutParams.height = Constant.getWindowHeight(mContext) * 470 / 720;
			window.setAttributes(layoutParams);
		}

		popName.setText(resId);
		// A new adapter rescans the installed apps each time, so the list reflects the packages
		// present when the dialog opens.
		popList.setAdapter(new AppChooseListAdapter(mContext));
		mChooseDialog.show();
	}

	/**
	 * Queries activities that handle MAIN with the LAUNCHER category, sorted by display label. It
	 * then rebuilds mApplications in that order, reusing the same list object.
	 */
	private void loadApplications() {
		PackageManager manager = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = manager.queryIntentActivities(
				mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		if (apps != null) {
			final int count = apps.size();

			if (mApplications == null) {
				mApplications = new ArrayList<AppInfo>(count);
			}
			mApplications.clear();

			for (int i = 0; i < count; i++) {
				AppInfo application = new AppInfo();
				ResolveInfo info = apps.get(i);

				application.title = info.loadLabel(manager);
				application.componentName = new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name);
				application.setActivity(application.componentName,
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				application.icon = info.activityInfo.loadIcon(manager);

				// A set FLAG_SYSTEM bit marks the app as a system app.
				if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					application.isSystemApp = false;
				} else {
					application.isSystemApp = true;
				}

				mApplications.add(application);
			}
		}
	}

	/**
	 * Its constructor refills mApplications, which the dialog's item click then indexes by the
	 * clicked position.
	 */
	public class AppChooseListAdapter extends BaseAdapter {
		private Context context;

		public AppChooseListAdapter(Context context) {
			this.context = context;
			loadApplications();
		}

		@Override
		public int getCount() {
			return mApplications.size();
		}

		@Override
		public Object getItem(int position) {
			return mApplications.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled, with a ViewHolder kept in the tag so the
			// lookups by id are not repeated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.app_dialog_choose_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.text = (TextView) convertView.findViewById(R.id.app_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppInfo info = mApplications.get(position);
			holder.icon.setImageDrawable(info.icon);
			holder.text.setText(info.title);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView text;
		}
	}

	private class AppShortcutChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads the shortcut list, recycles the reflection bitmaps, then rebuilds all ten
			// slots. The rebuild also restores the highlight on the focused slot.
			if (intent.getAction().equals(
					"com.android.DTVLauncher.shortcuts_change")) {
				mAppShortcut.openToWrite();
				mShortcutInfo = mAppShortcut.getShortCutsAppInfo();
				mAppShortcut.close();

				for (int i = 0; i < refBitmap.length; i++) {
					if (refBitmap[i] != null && !refBitmap[i].isRecycled()) {
						refBitmap[i].recycle();
						refBitmap[i] = null;
					}
				}
				
				createContentView();
			}
		}
	}
}
