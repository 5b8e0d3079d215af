/*
 * Shows every launchable app in a six-column grid and lets the user launch, inspect, uninstall or
 * pin an app into one of nine shortcut slots. onStart reloads mApplications from the package
 * manager, and the grid adapter reads that list directly; a package broadcast receiver reloads it
 * whenever apps are added, changed or removed. A long press stores the position in mSelectPos and
 * opens a menu; its buttons and the slot dialog all act on mApplications at that index. Slot
 * choices are written through AppShortcut, mirrored in mShortcutInfo and announced with a
 * shortcuts_change broadcast.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationActivity extends Activity implements View.OnClickListener {

    private String TAG = "DTVLauncher_ApplicationActivity";

    /** 所有可启动程序的信息 */
    private ArrayList<AppInfo> mApplications;

    /**
     * The nine entries shown by the setup dialog; the index is the slot number minus 1. Filled
     * when the dialog's adapter is built and read again after a package removal.
     */
    private ArrayList<AppInfo> mShortcutInfo;

    private AppReceiver mAppReceiver;

    /** 程序的列表 */
    GridView mGrid = null;

    private ApplicationsAdapter mAppAdapter;

    /**
     * Opened and closed around each use of the database instead of being held open.
     */
    private AppShortcut mAppShortcut;

    private IntentFilter mFilter;

    /**
     * Columns per grid row, assumed by the up and down wrap-around arithmetic.
     */
    private final int column = 6;

    private AudioManager mAudioManager;

    private Dialog mMoreDialog;

    private Dialog mSetupDialog;
    
    /**
     * Index into mApplications of the last app clicked or long-pressed; the menu buttons and the
     * slot dialog read it.
     */
    private int mSelectPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mAppShortcut = new AppShortcut(this);
        mGrid = (GridView) findViewById(R.id.app_grid_new);
        mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAppAdapter = new ApplicationsAdapter(this);
        mGrid.setAdapter(mAppAdapter);
        mGrid.setOnItemClickListener(new ApplicationLauncher());
        mGrid.setOnKeyListener(new ItemOnKeyListener());
        mGrid.setOnItemLongClickListener(new ItemOnLongClickListener());

        mAppReceiver = new AppReceiver();
        // Registered here and unregistered in onDestroy, so it lives as long as the activity;
        // package broadcasts carry a package: URI, so the filter needs that data scheme to match.
        mFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        mFilter.addDataScheme("package");
        registerReceiver(mAppReceiver, mFilter);

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() ");
        super.onStart();
        // Reloaded on every start so that apps installed while the activity was hidden appear.
        loadApplications();
        bindApplications();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() ");
        unregisterReceiver(mAppReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The setup dialog opens before the menu closes; both act on the app at mSelectPos.
        case R.id.app_setup: {
            showSetupDialog();
            mMoreDialog.dismiss();
            mGrid.requestFocus();
        }
            break;
        case R.id.app_start:
            AppInfo app = mApplications.get(mSelectPos);
            startActivity(app.intent);
            mMoreDialog.dismiss();
            mGrid.requestFocus();
            break;
        case R.id.app_details:
            AppInfo app1 = mApplications.get(mSelectPos);
            // Opens the system details screen for the selected app's package through a package:
            // URI.
            Intent intentDetail = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri packageURI1 = Uri.parse("package:" + app1.componentName.getPackageName());
            intentDetail.setData(packageURI1);
            startActivity(intentDetail);
            mMoreDialog.dismiss();
            mGrid.requestFocus();
            break;
        case R.id.app_uninstall:
            mMoreDialog.dismiss();
            mGrid.requestFocus();

            AppInfo appR = mApplications.get(mSelectPos);
            Log.d(TAG, "onItemLongClick isSystemApp " + appR.isSystemApp);
            // System apps, flagged in loadApplications, are refused with a toast; other apps go to
            // the platform uninstall screen, and the list refreshes when the removal broadcast
            // arrives.
            if (appR.isSystemApp) {
                Constant.makeText(this, R.string.forbid_uninstall_text, Toast.LENGTH_SHORT);
            } else {
                Uri packageURI = Uri.parse("package:" + appR.componentName.getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            }
            break;
        default:
            break;
        }

    }

    private void showMoreDialog() {

        mGrid.clearFocus();
        // Built once and reused; all four buttons route to onClick.
        if (mMoreDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.app_dialog_layout, null);
            Button start = (Button) view.findViewById(R.id.app_setup);
            start.setOnClickListener(this);

            start = (Button) view.findViewById(R.id.app_start);
            start.setOnClickListener(this);

            start = (Button) view.findViewById(R.id.app_details);
            start.setOnClickListener(this);

            start = (Button) view.findViewById(R.id.app_uninstall);
            start.setOnClickListener(this);

            mMoreDialog = new Dialog(this);
            mMoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mMoreDialog.setContentView(view);

            Window window = mMoreDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Scales a 250 by 180 box defined for a 1280 by 720 screen; on 1920 by 1080 the box is
            // 375 by 270.
            lp.width = Constant.getWindowWidth(this) * 250 / 1280;
            lp.height = Constant.getWindowHeight(this) * 180 / 720;
            window.setAttributes(lp);
        }

        mMoreDialog.show();
    }

    private void showSetupDialog() {

        // Built once. Its adapter reads the slots from the database at that point; later changes
        // go through mShortcutInfo.
        if (mSetupDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.app_dialog_setup, null);
            final GridView gridView = (GridView) view.findViewById(R.id.top_app_position_grid);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setAdapter(new AppSetupDialogAdapter(this));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The app comes from mSelectPos and the clicked cell is the slot, stored
                    // 1-based: cell 0 becomes slot 1 once any row already in that slot is deleted.
                    AppInfo app = mApplications.get(mSelectPos);
                    mAppShortcut.openToWrite();
                    mAppShortcut.deleteByCounter(position + 1);
                    mAppShortcut.insert(app.componentName.getPackageName(), app.componentName.getClassName(),
                            position + 1);
                    // Keeps mShortcutInfo in step with the row just written.
                    app.counter = position + 1;
                    mShortcutInfo.set(position, app);
                    mAppShortcut.close();
                    mSetupDialog.dismiss();
                    sendBroadcast(new Intent("com.android.DTVLauncher.shortcuts_change"));
                }
            });

            gridView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Left and right wrap across the two ends of the nine-cell grid; other keys
                    // return false and get the grid's default handling.
                    int cur_sel_grid = gridView.getSelectedItemPosition();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (cur_sel_grid == 0) {
                                gridView.setSelection(gridView.getCount() - 1);
                            } else {
                                gridView.setSelection(cur_sel_grid - 1);
                            }

                            //音效
                            mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            return true;

                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (cur_sel_grid == gridView.getCount() - 1) {
                                gridView.setSelection(0);
                            } else {
                                gridView.setSelection(cur_sel_grid + 1);
                            }

                            //音效
                            mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            return true;
                        }

                    }
                    return false;
                }
            });

            mSetupDialog = new Dialog(this);
            mSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetupDialog.setContentView(view);

            Window window = mSetupDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.width = Constant.getWindowWidth(this) * 350 / 1280;
            lp.height = Constant.getWindowHeight(this) * 250 / 720;
            window.setAttributes(lp);
        }

        mSetupDialog.show();
    }

    class ItemOnLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembers the pressed item for the menu's actions; returning true stops a normal
            // click from also firing.
            mSelectPos = position;
            showMoreDialog();
            return true;
        }

    }

    class ItemOnKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // D-pad presses are handled here so that movement wraps at the grid edges; true
            // consumes the key, and false leaves key-up events and other keys to the grid.
            int cur_sel_grid = mGrid.getSelectedItemPosition();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // wrap from the first row to the same column in the last row
                    int row = (mGrid.getCount() - 1) / column;
                    // With 14 apps, row is 2. Up from index 1 goes to 13 and up from 0 goes to 12.
                    // From 3, index 15 is past the end, so the last item, 13, is chosen. From 8
                    // the selection moves up a row to 2.
                    if (cur_sel_grid < column && (row * column + cur_sel_grid) < mGrid.getCount()) {
                        mGrid.setSelection(row * column + cur_sel_grid);
                    } else if (cur_sel_grid > 0 && cur_sel_grid < column
                            && (row * column + cur_sel_grid) >= mGrid.getCount()) {
                        mGrid.setSelection(mGrid.getCount() - 1);
                    } else {
                        mGrid.setSelection(cur_sel_grid - column);
                    }

                    //音效
                    mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // wrap from the last row back to the first row
                    int i;
                    // Finds whether the current cell has nothing below it. If so, the selection
                    // jumps to the last item when that item is on a later row, otherwise to the
                    // top of the same column. With 14 apps, 9 goes to 13 and 13 goes to 1. From 2
                    // nothing matches, i ends at 6, and the selection moves to 8.
                    for (i = 0; i < column; i++) {
                        if ((cur_sel_grid + column > (mGrid.getCount() - 1) && cur_sel_grid % column == i)
                                || (cur_sel_grid == mGrid.getCount() - 1 && cur_sel_grid % column == i)) {
                            if ((cur_sel_grid + column > mGrid.getCount() - 1)
                                    && (cur_sel_grid / column != (mGrid.getCount() - 1) / column)) {
                                mGrid.setSelection(mGrid.getCount() - 1);
                            } else {
                                mGrid.setSelection(i);
                            }
                            break;
                        }
                    }
                    if (i == column)
                        mGrid.setSelection(cur_sel_grid + column);

                    //音效
                    mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the first item wraps to the last one; right from the last wraps to
                    // the first.
                    if (cur_sel_grid == 0) {
                        mGrid.setSelection(mGrid.getCount() - 1);
                    } else {
                        mGrid.setSelection(cur_sel_grid - 1);
                    }

                    //音效
                    mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (cur_sel_grid == mGrid.getCount() - 1) {
                        mGrid.setSelection(0);
                    } else {
                        mGrid.setSelection(cur_sel_grid + 1);
                    }

                    //音效
                    mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * 通知mAppAdapter重新刷新mGrid
     */
    private void bindApplications() {
        Log.i(TAG, "bindApplications " + mApplications.size());
        // The adapter reads mApplications directly, so notifying it is enough to redraw the grid.
        mAppAdapter.notifyDataSetChanged();
    }

    /**
     * 查询所有可启动app的信息，并添加到mApplications中
     */
    private void loadApplications() {
        final PackageManager manager = getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists only activities that handle MAIN with the LAUNCHER category, sorted by their
        // display labels.
        final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

        if (apps != null) {
            final int count = apps.size();
            if (mApplications == null) {
                mApplications = new ArrayList<AppInfo>(count);
            }
            // The same list object is cleared and reused, because the grid adapter reads this
            // field.
            mApplications.clear();

            for (int i = 0; i < count; i++) {
                AppInfo application = new AppInfo();
                ResolveInfo info = apps.get(i);
                application.title = info.loadLabel(manager);
                application.componentName = new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                application.setActivity(application.componentName, Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                application.icon = info.activityInfo.loadIcon(manager);
                // isSystemApp comes from the FLAG_SYSTEM bit and later blocks uninstalling.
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
     * 实现当有application的安装，替换，卸载时，收到相应的更新列表的操作
     */
    public class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "AppReceiver onReceive");
            // 获取action
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Log.i(TAG, "Intent " + action);
                // For these broadcasts the data is a package: URI whose scheme-specific part is
                // the package name.
                String pkgname = intent.getData().getSchemeSpecificPart();
                // True when the broadcast is part of an update of the same package rather than a
                // plain install or removal.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (pkgname != null && pkgname.length() != 0) {
                    if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                        Log.i(TAG, "ACTION_PACKAGE_CHANGED");
                        loadApplications();
                        bindApplications();
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                        Log.i(TAG, "ACTION_PACKAGE_REMOVED " + pkgname);
                        // The list is refreshed before the slots are touched. Removal also deletes
                        // every slot row for that package, unless an update is replacing it, and
                        // the setup dialog's slots are read again; then it announces the change.
                        loadApplications();
                        bindApplications();
                        if (!replacing) {
                            mAppShortcut.openToWrite();
                            mAppShortcut.deleteByPackageName(pkgname);
                            mShortcutInfo = mAppShortcut.getShortCutsAppInfo();
                            mAppShortcut.close();
                        }

                        sendBroadcast(new Intent("com.android.DTVLauncher.shortcuts_change"));
                    } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        Log.i(TAG, "ACTION_PACKAGE_ADDED");
                        loadApplications();
                        bindApplications();
                    }
                }
            }
        }
    }

    /**
     * Allows the user to launch the selected application.
     */
    private class ApplicationLauncher implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Records the position so that later menu actions refer to the last item used.
            mSelectPos = position;
            AppInfo app = mApplications.get(position);
            startActivity(app.intent);
        }
    }

    /**
     * GridView显示程序的列表的Adapter
     */
    class ApplicationsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Activity activty;

        public ApplicationsAdapter(Activity context) {

            activty = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 until loadApplications has filled the list.
            return mApplications != null ? mApplications.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the holder caches the child views so that findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.text = (TextView) convertView.findViewById(R.id.app_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppInfo info = mApplications.get(pos);
            holder.icon.setImageDrawable(info.icon);
            holder.text.setText(info.title);

            return convertView;
        }

        class ViewHolder {
            ImageView icon;

            TextView text;
        }
    }

    /**
     * SetUpDialog 显示程序的列表的Adapter
     */
    public class AppSetupDialogAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Activity activty;

        public AppSetupDialogAdapter(Activity context) {

            activty = context;
            mInflater = LayoutInflater.from(context);

            // Opens and closes the database just for this read.
            mAppShortcut.openToWrite();
            mShortcutInfo = mAppShortcut.getShortCutsAppInfo();
            mAppShortcut.close();
        }

        @Override
        public int getCount() {
            // Always nine cells, one per slot, matching the nine entries getShortCutsAppInfo
            // returns.
            return 9;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_dialog_setup_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.text = (TextView) convertView.findViewById(R.id.app_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppInfo info = mShortcutInfo.get(pos);
            // A counter of 0 marks an empty slot, which shows the add icon and placeholder text.
            if (info.counter > 0) {
                holder.icon.setImageDrawable(info.icon);
                holder.text.setText(info.title);
            } else {
                holder.icon.setImageResource(R.drawable.add_apps_new);
				holder.text.setText(R.string.no_add);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;

            TextView text;
        }
    }

}
