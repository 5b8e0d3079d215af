/*
 * Launches the DTV main activity of another package, first letting the user pick DVB-S2 or DVB-T2
 * when the dtv.dvbt2.dvbs2 property is "true". Without the dialog, onCreate force-stops the listed
 * packages and posts mCheckRunnable after 10 ms. That runnable calls launcherDTVLauncher, which
 * starts the target activity and finishes this one. With the dialog, a one-second countdown or
 * either button writes dtv.standard, force-stops, posts the same runnable, cancels the timer and
 * dismisses. mbIsLaunched, mHandle, the preferences, CountSecond and mTimerCount are shared
 * between the activity and the inner dialog.
 */
package com.android.DTVLauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirstActivity extends Activity {
    private boolean mbCanLauncher = false;
    /**
     * Set before the start, so the launch happens at most once per instance whether it comes from
     * the delayed runnable, the centre key, the countdown or a button.
     */
    private boolean mbIsLaunched = false;
    /**
     * Created during construction on the main thread, so posted runnables run there; onStop and
     * the centre key remove mCheckRunnable from it.
     */
    private Handler mHandle = new Handler();

    private Runnable mCheckRunnable = new Runnable() {
        public void run() {
            launcherDTVLauncher();
        }
    };

    /**
     * Starts the DTV main activity in a new task with CLEAR_TOP and LaunchByDirectLink=true, then
     * finishes this activity so it does not stay behind the launched one.
     */
    private void launcherDTVLauncher() {
        Log.d("FirstActivity", "=====launcherDTVLauncher " + mbIsLaunched);

        if (!mbIsLaunched) {
            mbIsLaunched = true;
            Intent it = new Intent();
            it.setComponent(new ComponentName("th.dtv", "th.dtv.DtvMainActivity"));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("LaunchByDirectLink", true);
            startActivity(it);

            this.finish();
        }
    }
    /**
     * Private preferences file; dtvtype holds the last standard picked by a button, and the dialog
     * reads it to pick the focused button and the countdown default.
     */
    SharedPreferences sharedPreferences;
    /**
     * Seconds left in the dialog countdown, loaded from dtv.autoopen.timecnt (default 5) when the
     * dialog is created and lowered by one per timer tick.
     */
    private int CountSecond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("FirstActivity", "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_layout);

        sharedPreferences = getSharedPreferences(
                "dvbs2t2", Activity.MODE_PRIVATE);

        // Let the user choose the standard only when both are supported.
        boolean dvb2dvbs = "true".equals((SystemProperties.get("dtv.dvbt2.dvbs2", "")));
        if (dvb2dvbs) {
            ChooseDialog chooseDialog = new ChooseDialog(this);
            chooseDialog.setTitle("Choose DVB-S2 or DVB-T2");
            chooseDialog.show();
        } else {
            // Force-stop first, then launch from the handler 10 ms later, so the launch runs after
            // onCreate has returned.
            forceStopPackage();
            mHandle.postDelayed(mCheckRunnable, 10);
        }
    }

    @Override
    protected void onResume() {
        Log.d("FirstActivity", "onResume()");
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("FirstActivity", " onKeyDown() " + keyCode);

        switch (keyCode) {
            // Swallow volume keys.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
            // The centre key launches at once; the pending delayed launch is removed first, and
            // mbIsLaunched blocks a second start if it had already run.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mHandle.removeCallbacks(mCheckRunnable);
                launcherDTVLauncher();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // =================onStop=====================//
    @Override
    protected void onStop() {
        Log.d("FirstActivity", "onStop()");
        super.onStop();
        // An activity stopped inside the 10 ms window therefore never launches the DTV activity.
        mHandle.removeCallbacks(mCheckRunnable);
    }

    // =================onDestroy=====================//
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only if the dialog was created; cancelling it stops further ticks from
        // touching views after destruction.
        if (mTimerCount != null){
            mTimerCount.cancel();
        }
    }

    // =================private functions=====================//

    private void forceStopPackage() {
        // Finds forceStopPackage by reflection, scans the base activity of up to 100 running
        // tasks, and force-stops each whose package matches one of the two names. Any exception is
        // only logged, so callers go on to launch regardless.
        ActivityManager activityMgr = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        Method forceStopPackage;
        try {
            forceStopPackage = activityMgr.getClass()
                    .getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);

            List<ActivityManager.RunningTaskInfo> listOfTasks = activityMgr.getRunningTasks(100);

            for (ActivityManager.RunningTaskInfo taskInfo : listOfTasks) {
                String pkgName = taskInfo.baseActivity.getPackageName();

                if (pkgName.equals("org.xbmc.xbmc")
                        || pkgName.equals("org.xbmc.kodi")) {
                    Log.d("FirstActivity", "forceStopPackage() " + pkgName);
                    forceStopPackage.invoke(activityMgr, pkgName);
                }
            }
        } catch (Exception e) {
            Log.e("FirstActivity", "Can't find forceStopPackage", e);
        }
    }

    /**
     * Countdown timer, created once by the dialog and cancelled by a button, by the countdown
     * reaching zero, or in onDestroy.
     */
    private  Timer mTimerCount = null;

    // ================Setting dialog=====================//
    public class ChooseDialog extends Dialog {

        public ChooseDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            // Content is set up before super.onCreate, which runs last.
            setContentView(R.layout.choose);
            final Button bt_dvbs = (Button) findViewById(R.id.bt_dvbs);
            final Button bt_dvbt = (Button) findViewById(R.id.bt_dvbt);
            final TextView dtvCountText = (TextView) findViewById(R.id.dtv_count_text);
            // With no stored choice this falls back to DVB-S2, so the S2 button gets focus and the
            // countdown applies S2 on first run.
            final String dtvType = sharedPreferences.getString("dtvtype",
                    "DVB-S2");
            CountSecond = SystemProperties.getInt("dtv.autoopen.timecnt", 5);
            // Focus goes to the stored standard's button, so pressing the centre key confirms the
            // previous choice.
            if(dtvType.equals("DVB-S2")){
                bt_dvbs.setFocusable(true);
                bt_dvbs.setFocusableInTouchMode(true);
                bt_dvbs.requestFocus();
                bt_dvbs.requestFocusFromTouch();
            }else{
                bt_dvbt.setFocusable(true);
                bt_dvbt.setFocusableInTouchMode(true);
                bt_dvbt.requestFocus();
                bt_dvbt.requestFocusFromTouch();
            }

            // Ticks every 1000 ms starting immediately, switching to the UI thread to touch views.
            // With a count of 5 the text shows 5, 4, 3, 2, 1, then on the sixth tick (about 5
            // seconds in) shows 0 and applies the stored standard.
            if (mTimerCount == null) {
                mTimerCount = new Timer();
                mTimerCount.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(CountSecond == 0){
                                    dtvCountText.setText(""+CountSecond);
                                    CountSecond = 5;
                                    // Set DVB-?2 to System Property.
                                    SystemProperties.set("dtv.standard", dtvType);
                                    forceStopPackage();
                                    mHandle.postDelayed(mCheckRunnable, 10);
                                    mTimerCount.cancel();
                                    dismiss();
                                } else {
                                    dtvCountText.setText(""+CountSecond);
                                    CountSecond--;
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }

            // Each button commits its standard to preferences synchronously, sets dtv.standard,
            // force-stops, schedules the launch, stops the countdown and closes the dialog.
            bt_dvbs.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = sharedPreferences
                            .edit();
                    editor.putString("dtvtype",
                            "DVB-S2");
                    editor.commit();
                    // ============Setting Enviroment=====================//
                    SystemProperties.set("dtv.standard", "DVB-S2");

                    forceStopPackage();

                    mHandle.postDelayed(mCheckRunnable, 10);
                    mTimerCount.cancel();
                    dismiss();
                }
            });

            // Same steps as the DVB-S2 button, with DVB-T2.
            bt_dvbt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTimerCount.cancel();
                    SharedPreferences.Editor editor = sharedPreferences
                            .edit();
                    editor.putString("dtvtype",
                            "DVB-T2");
                    editor.commit();

                    // ============Setting Enviroment=====================//
                    SystemProperties.set("dtv.standard", "DVB-T2");
                    forceStopPackage();
                    mHandle.postDelayed(mCheckRunnable, 10);
                    mTimerCount.cancel();
                    dismiss();
                }
            });

            super.onCreate(savedInstanceState);

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back closes the dialog and finishes the activity without posting the launch;
            // onDestroy then cancels the timer.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dismiss();
                FirstActivity.this.finish();
            }
            return super.onKeyDown(keyCode, event);

        }

    }

}
