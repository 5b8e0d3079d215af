/*
 * Holds device and user configuration in static fields shared by every instance, and runs shell
 * scripts and commands for the app. Only a constructor call with init true fills that state from
 * manifest meta-data and the private "prefs" store. That call also records the Context later used
 * by Version, copyResFiles and copyFile, while instances made with init false just read the state.
 * Root is probed only when HDMI CEC is on, and that result decides whether runScript and runCmd go
 * through su and whether is_K1_RF can be true. copyResFiles unpacks raw script resources into the
 * app's files directory once, guarded by a prefs flag.
 */
package com.android.DTVLauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Utility {
	public static String SERVER_IP= "";
	public static String TAG = "MMK";
	public static String dev_model = "";
	
	private static boolean is_debug = false;
	private static boolean hdmi_cec = false;
	private static boolean dev_is_root = false;
	private static boolean hotel_mode = false;
	private static boolean is_launcher = false;
	private static boolean auto_poweroff = false;
	private static boolean middleware = false;
	/**
	 * Set only by an init constructor; Version, copyResFiles and copyFile dereference it, so one
	 * such constructor must run first.
	 */
	private static Context cx;
	private static int player_type=0;
	/**
	 * These values double as the settings spinner positions stored under "playertype".
	 */
	static final int PLAYER_NATIVE = 0;
	static final int PLAYER_IJK = 1;
	static final int PLAYER_VLC = 2;
	static final int PLAYER_EXTERNAL = 3;
	private static String build_time = "";
	/**
	 * With init false nothing happens and the statics keep whatever an earlier init call loaded.
	 */
	Utility(Context c, boolean init){
		if(init){
			cx = c;
			try {
				Log.d(TAG,"init Utility...");
				SharedPreferences prefs =  cx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				// If the manifest has no meta-data, bundle is null and this throws; the catch then
				// leaves every field below at its previous value.
				SERVER_IP = bundle.getString("default_server","");
				dev_model = bundle.getString("dev_model","");
				hotel_mode = prefs.getBoolean("hotel_mode",false);
				hdmi_cec = prefs.getBoolean("have_cec",false);
				is_debug = prefs.getBoolean("debug",true);
				is_launcher = bundle.getBoolean("is_launcher",false);
				auto_poweroff = prefs.getBoolean("auto_off",false);
				middleware = prefs.getBoolean("middleware", true);
				player_type =  prefs.getInt("playertype", PLAYER_NATIVE);
				// Version can use cx here because it was assigned at the top of this block.
				build_time = Version();
				
				Log.d(TAG,"Default server: " + SERVER_IP);
				Log.d(TAG,"READ Config: hotel:" + hotel_mode + " cec:" + hdmi_cec + " debug:" + is_debug + " auto_off:" + auto_poweroff + " middleware:" + middleware + " player type:" + player_type);
				
				// The su probe runs only when CEC is enabled, so with CEC off dev_is_root stays
				// false, and runScript and runCmd use plain sh.
				if(hdmi_cec){
					Log.d(TAG,"Hdmi cec in TRUE. check root...");
					File file1 = new File("/system/xbin/su");
					File file2 = new File("/system/bin/su");
					if(file1.exists() || file2.exists()){
						Log.d(TAG,"Device is ROOT");
						dev_is_root = true;
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "Failed to load meta-data:", e);
			}
		}
		
	}
	public boolean Middleware(){
		return middleware;
	}
	public boolean Player_native(){
		return player_type==PLAYER_NATIVE;
	}
	public boolean Player_ijk(){
		return player_type==PLAYER_IJK;
	}
	public boolean Player_vlc(){
		return player_type==PLAYER_VLC;
	}
	public boolean Player_external(){
		return player_type==PLAYER_EXTERNAL;
	}
	public String BuildTime(){
		return build_time;
	}
	public boolean is_ROOT(){
		return dev_is_root;
	}
	public boolean is_LAUNCHER(){
		return is_launcher;
	}
	public boolean is_AUTO_POWEROFF(){
		return auto_poweroff;
	}
	/**
	 * For example, dev_model "k1" with CEC off at init gives false, because the root probe never
	 * ran.
	 */
	public boolean is_K1_RF(){
		return ("k1".equals(dev_model) && dev_is_root);
	}
	
	public boolean debug(){
		return is_debug;
	}
	public boolean hotel_mode(){
		return hotel_mode;
	}

	public boolean have_hdmi_cec(){
		return hdmi_cec;
	}
	/**
	 * Runs a script from the app's files directory with one argument, through su when root was
	 * detected, without waiting for it to finish.
	 */
	public void runScript(String script, String arg){
		try {
			Log.d(TAG, "Run " + script + " with arg: " + arg);

			String path = "/data/data/com.android.DTVLauncher/files/" + script;
			if(is_ROOT()){
				Runtime.getRuntime().exec(new String[]{"su"}).getOutputStream().close();
				Runtime.getRuntime().exec(new String[]{"su", "-c", "sh", path, arg});
			}else
				Runtime.getRuntime().exec(new String[]{"sh", path, arg});
		}catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	/**
	 * Runs a shell command and returns its combined stdout and stderr, one "\n" after each line,
	 * or "" when there is no output.
	 */
	public String runCmd(String cmd){
		try{
			Log.d(TAG, "Run " + cmd);
			String[] cmdStr = new String[20];
			int pos = 0;
			if (is_ROOT()) {
				Runtime.getRuntime().exec(new String[] { "su" }).getOutputStream().close();
				cmdStr[pos++] = "su";
				cmdStr[pos++] = "-c";
			} else {
				cmdStr[pos++] = "sh";
				cmdStr[pos++] = "-c";
			}
			// Only three slots of the 20 are used: cmd "ls" without root gives {"sh","-c","ls"},
			// with c1 " sh -c ls" kept for the log.
			cmdStr[pos++] = cmd;
			String[] cmd_str = new String[pos];
			String c1 = "";
			for(int i = 0; i < pos; i++) {
				cmd_str[i] = cmdStr[i];
				c1 = c1 + " " + cmd_str[i];
			}
			// Standard error joins standard output, so a full pipe can't stop the command.
			Process p = new ProcessBuilder(cmd_str).redirectErrorStream(true).start();
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String s = "";
			String out = "";
			// Blocks until the command closes its output, so a command that never exits keeps this
			// call waiting.
			while((out = stdInput.readLine()) != null)
				s = s + out + "\n";
			// Called only after end of output; the process is not waited on, and its exit code is
			// ignored.
			p.destroy();
			Log.d(TAG, c1 + "=>" + s);
			return s;
		}catch (Exception e) {
			Log.e(TAG, "", e);
			// Any failure returns the literal "ERROR", which callers cannot tell apart from a
			// command that printed exactly that.
			return "ERROR";
		}
	}

	/**
	 * Returns the package versionName, or an empty string when the package lookup fails.
	 */
	public String Version(){
		String version = "";
		try {
			PackageInfo pInfo = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG,e.getMessage());
		}
		return version;
	}
	
	/**
	 * Copies four script resources once; the prefs flag is set only after all four copies succeed,
	 * so a failed copy makes the next call retry all of them, and SettingActivity clears the flag
	 * on save.
	 */
	public void copyResFiles(){
		try {
			SharedPreferences prefs = cx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			boolean copyResFiles = prefs.getBoolean("copyResFiles", false);
			if(copyResFiles){
				Log.d(TAG, "Copy Res files IGNORE.");
			}else{
				Log.d(TAG, "Copy Res files...");
				copyFile(R.raw.kill_mediaserver, "kill_mediaserver.sh");
				copyFile(R.raw.hdmi_tv_on, "hdmi_tv_on.sh");
				copyFile(R.raw.hdmi_tv_off, "hdmi_tv_off.sh");
				copyFile(R.raw.reboot, "reboot.sh");
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("copyResFiles", true);
				editor.apply();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	/**
	 * Streams the raw resource in 1024-byte chunks over any existing file of that name, rethrows a
	 * write failure after logging it, and marks the file executable only on success.
	 */
	public void copyFile(int raw_resource, String outfile) throws IOException{
		byte[] buffer = new byte[1024];
		// With an empty child name this File is the files directory itself; mkdirs is a no-op when
		// it already exists.
		new File("/data/data/com.android.DTVLauncher/files", "").mkdirs();
		InputStream in = cx.getResources().openRawResource(raw_resource);
		File OutFile = new File("/data/data/com.android.DTVLauncher/files", outfile);
		int len = 0;
		int sum = 0;
		try {
			OutputStream out = new FileOutputStream(OutFile);
			while ( (len=in.read(buffer,0,buffer.length)) != -1 ){
				out.write(buffer,0,len);
				sum = sum + len;
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
			throw e;
		}
		Log.d(TAG, "Copy file::" + outfile + " len:" + String.valueOf(sum));
		new File("/data/data/com.android.DTVLauncher/files", outfile).setExecutable(true);
	}
	
	


}
