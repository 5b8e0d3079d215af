/*
 * Shows a settings screen that loads saved values from the private "prefs" store into its widgets
 * and writes them back on save. onCreate fills each widget, then addClickListener wires the
 * buttons and the Enter key on the server field to save_setting. save_setting stores every field
 * and clears the copyResFiles flag and channelVersion so later code sees them reset. On k1 devices
 * with root it also downloads a launcher package and runs an install script, then closes the whole
 * task with finishAffinity. Utility is built without init, so its static config must come from an
 * earlier initializing instance.
 */
package com.android.DTVLauncher;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingActivity extends Activity {
	private String TAG = "MMK";
	SharedPreferences prefs;
	/**
	 * Built with init false, so it loads nothing itself and only reads static values an
	 * initializing Utility already set; SERVER_IP stays empty otherwise.
	 */
	Utility U = new Utility(this,false);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		// Any failure while filling widgets is only logged, and it skips the remaining fields and
		// the listener setup, leaving the buttons inert.
		try {
			TAG = U.TAG;
			prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
			EditText serverIP=(EditText)findViewById(R.id.serverIP);
			// Falls back to the manifest's default server when no IP has been saved yet.
			serverIP.setText(prefs.getString("serverIP", U.SERVER_IP));
			EditText username=(EditText)findViewById(R.id.userName);
			username.setText(prefs.getString("username", ""));
			EditText password=(EditText)findViewById(R.id.password);
			password.setText(prefs.getString("password", ""));
			CheckBox middleware=(CheckBox)findViewById(R.id.middleware);
			// These defaults (middleware and debug on, the rest off, native player) match the ones
			// Utility reads at init, so a never-saved screen shows the settings actually in
			// effect.
			middleware.setChecked(prefs.getBoolean("middleware", true));
			Spinner player_type=(Spinner)findViewById(R.id.player_types);
			// The stored player type is used as a spinner position, so the spinner entries must
			// stay in the order of the PLAYER_ constants: 0 native, 1 ijk, 2 vlc, 3 external.
			player_type.setSelection(prefs.getInt("playertype", Utility.PLAYER_NATIVE));
			CheckBox have_cec=(CheckBox)findViewById(R.id.have_cec);
			have_cec.setChecked(prefs.getBoolean("have_cec", false));
			CheckBox debug=(CheckBox)findViewById(R.id.debuge);
			debug.setChecked(prefs.getBoolean("debug", true));
			CheckBox hotel_mode=(CheckBox)findViewById(R.id.hotel_mode);
			hotel_mode.setChecked(prefs.getBoolean("hotel_mode", false));
			CheckBox auto_off=(CheckBox)findViewById(R.id.auto_off);
			auto_off.setChecked(prefs.getBoolean("auto_off", false));
			TextView build_time=(TextView)findViewById(R.id.version_text);
			// Shows the package versionName that Utility read at init, or an empty string if that
			// lookup failed.
			build_time.setText(U.BuildTime());
			
			Log.d(TAG,"Init config");

			addClickListener();

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

	}
	/**
	 * Queues a background download of the launcher package from the given server base URL into the
	 * root of external storage.
	 */
	public void doanload_launcher(String serverUrl){
		try {
			String packageUrl = "file://" + Environment.getExternalStorageDirectory() + "/slauncher.apk";
			DownloadManager.Request r=new DownloadManager.Request(Uri.parse(serverUrl + "data/apk/slauncher.apk"));
			r.setDescription("Download...");
			r.setTitle("slauncher");
			r.setDestinationUri(Uri.parse(packageUrl)); 
			Log.d(TAG, "Download launcher: " + packageUrl + " from:" + serverUrl + "data/apk/slauncher.apk");
	        DownloadManager manager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
	        // enqueue returns at once and the download proceeds in the background; only errors
	        // raised while building or queueing the request reach the catch below.
	        manager.enqueue(r);
		}catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	/**
	 * Writes every widget to prefs, may run the k1 install steps, then closes the task; it is
	 * reached from the save button and from Enter in the server field.
	 */
	private void save_setting(){
		EditText serverIP=(EditText)findViewById(R.id.serverIP);
		EditText userName=(EditText)findViewById(R.id.userName);
		EditText password=(EditText)findViewById(R.id.password);
		CheckBox middleware=(CheckBox)findViewById(R.id.middleware);
		CheckBox have_cec=(CheckBox)findViewById(R.id.have_cec);
		CheckBox hotel_mode=(CheckBox)findViewById(R.id.hotel_mode);
		CheckBox auto_off=(CheckBox)findViewById(R.id.auto_off);
		CheckBox debug=(CheckBox)findViewById(R.id.debuge);
		
		Spinner player_type=(Spinner)findViewById(R.id.player_types);
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("serverIP", serverIP.getText().toString());
			editor.putString("username", userName.getText().toString());
			editor.putString("password", password.getText().toString());
			editor.putBoolean("middleware", middleware.isChecked());
			editor.putBoolean("have_cec", have_cec.isChecked());
			editor.putBoolean("hotel_mode", hotel_mode.isChecked());
			editor.putBoolean("auto_off", auto_off.isChecked());
			editor.putBoolean("debug", debug.isChecked());
			// The spinner position is saved as the player type, the same index onCreate restores
			// with setSelection.
			editor.putInt("playertype", player_type.getSelectedItemPosition());
			Log.d(TAG, "player_type: " + player_type.getSelectedItemPosition());
			
			// Clearing this flag makes the next Utility.copyResFiles call copy the script
			// resources again instead of skipping them.
			editor.putBoolean("copyResFiles", false);
			editor.putString("channelVersion", "0");
			// Rewrites appVersion with its current value, or "app.apk" when none has been stored.
			editor.putString("appVersion", prefs.getString("appVersion", "app.apk"));
			// apply updates the in-memory prefs at once and writes to disk in the background.
			editor.apply();
			Log.d(TAG, "Save new config. Server:" + serverIP.getText().toString());
			
			//Download launcher if is K1 RF
			if(U.is_K1_RF()){
				Log.d(TAG, "Download sluancher");
				String serverUrl = "http://" + serverIP.getText().toString() + "/s/";
				doanload_launcher(serverUrl);
				Log.d(TAG, "Run install.sh");
				// Starts su with its input closed at once, ahead of the chmod and the script; none
				// of these processes is waited on.
				Runtime.getRuntime().exec(new String[]{"su"}).getOutputStream().close();
				Runtime.getRuntime().exec(new String[]{"chmod", "700", "/data/data/com.android.DTVLauncher/files/install.sh"});
				Runtime.getRuntime().exec(new String[]{"su", "sh", "/data/data/com.android.DTVLauncher/files/install.sh"});
			}

			// Reached only when nothing above threw; on an exception the settings stay saved but
			// the screen stays open.
			finishAffinity();

		} catch (Exception e) {
			Log.e(TAG, "remote_bash", e);
		}
	}
	private void addClickListener() {
		
		final Button b_app_list = (Button) findViewById(R.id.b_app_list);
		// Opens ApplicationActivity with the allApp extra set to true; any failure to start it is
		// silently ignored.
		b_app_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getApplicationContext(), ApplicationActivity.class);
					intent.putExtra("allApp", true);
					startActivity(intent);
				} catch (Exception ex) {}
			}
		});

		// Closes this activity and the ones below it in the task without saving anything.
		final Button closeBtn = (Button) findViewById(R.id.rebootbtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "Exit App from setting.");
				finishAffinity();
			}
		});
		
		final Button saveBtn = (Button) findViewById(R.id.savebtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_setting();
			}
		});
		
		EditText editText = (EditText) findViewById(R.id.serverIP);
		// Lets Enter in the server field save, just as the save button does.
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean e_h = false;
				// Only the key-down event triggers the save, so one Enter press saves once;
				// returning true consumes it, while all other keys pass through.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					save_setting();
					e_h = true;
				}
				return e_h;
			}
		});
	}

}
