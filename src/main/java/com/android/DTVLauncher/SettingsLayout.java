/*
 * Builds a settings screen of eight focusable tiles, each of which opens a separate settings
 * activity when clicked. The constructor inflates the layout, and initView must run afterwards to
 * look up the tiles, hide their backgrounds, attach this object as the click and focus listener,
 * and draw reflections of the last four frames. Focus changes map the tile back to an index, which
 * drives a shared scale animation and a background fade. The owner routes remote D-pad edge keys
 * through handleKey. destroy recycles the reflection bitmaps and drops every view reference.
 */
package com.android.DTVLauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.DTVLauncher.effect.ImageReflect;
import com.android.DTVLauncher.effect.ScaleAnimEffect;

/**
 * Index i in bgs, fls and setLog refers to the same tile, in the order of fore_img_Ids; tiles 0 to
 * 3 form the top row and 4 to 7 the bottom row in handleKey.
 */
public class SettingsLayout extends LinearLayout implements View.OnClickListener,View.OnFocusChangeListener{
	private Context mContext;
	/**
	 * Per-tile background images, hidden until the tile's focus zoom ends.
	 */
	private ImageView[] bgs = new ImageView[8];
	private FrameLayout[] fls = new FrameLayout[8];
	private ImageView[] setLog = new ImageView[8];
	/**
	 * Reflection views for tiles 4 to 7, filled from refBitmap by initView and recycled by
	 * destroy.
	 */
	ImageView[] refImageView = new ImageView[4];
	Bitmap[] refBitmap = new Bitmap[4];
	/**
	 * One animation helper is shared by all tiles, so its attributes must be set right before each
	 * createAnimation call.
	 */
	private ScaleAnimEffect animEffect;
	
	
	/**
	 * onFocusChange searches this array to find a tile's index, so its order must match
	 * framelayout_id and bg_img_id in initView.
	 */
	private int[] fore_img_Ids = new int[]{
			R.id.set_network_iv,
			R.id.set_display_iv,
			R.id.set_sound_iv,
			R.id.set_language_iv,
			R.id.set_security_iv,
			R.id.set_clear_iv,
			R.id.set_upgrade_iv,
			R.id.set_about_iv
	};
	
	public SettingsLayout(Context context) {
		super(context);
		this.mContext = context;
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(VERTICAL);
		
		animEffect=new ScaleAnimEffect();

    	// The layout is inflated into this view, so initView's findViewById calls can reach its
    	// children.
    	View settings = LayoutInflater.from(mContext).inflate(R.layout.settings_layout, null);
    	addView(settings);
	}
	
	public void initView(){ 
		int[] backgroundResources=new int[]{
				R.drawable.blue_no_shadow,
			    R.drawable.dark_no_shadow,
			    R.drawable.green_no_shadow,
			    R.drawable.orange_no_shadow,
			    R.drawable.pink_no_shadow,
			    R.drawable.red_no_shadow,
			    R.drawable.yellow_no_shadow,
			    R.drawable.green_no_shadow
		};
		int[] framelayout_id=new int[]{
				R.id.set_server_fl,
				R.id.set_speed_fl,
				R.id.set_vod_fl,
				R.id.set_weather_fl,
				R.id.set_user_fl,
				R.id.set_clear_fl,
				R.id.set_other_fl,
				R.id.set_about_fl
		};
		int[] bg_img_id=new int[]{
				R.id.set_server_bg,
				R.id.set_speed_bg,
				R.id.set_vod_bg,
				R.id.set_weather_bg,
				R.id.set_user_bg,
				R.id.set_clear_bg,
				R.id.set_other_bg,
				R.id.set_about_bg
	    };
		
		refImageView[0]= (ImageView)findViewById(R.id.set_refimg_1);
		refImageView[1]= (ImageView)findViewById(R.id.set_refimg_2);
		refImageView[2]= (ImageView)findViewById(R.id.set_refimg_3);
		refImageView[3]= (ImageView)findViewById(R.id.set_refimg_4);
		// Each pass wires one tile; for i from 4 to 7 it also snapshots frame i into reflection
		// slot i minus 4, for example tile 6 into refImageView[2].
		for(int i=0;i<framelayout_id.length;i++){
			fls[i]=(FrameLayout)findViewById(framelayout_id[i]);
			bgs[i]=(ImageView) findViewById(bg_img_id[i]);
			setLog[i]=(ImageView)findViewById(fore_img_Ids[i]);
			bgs[i].setVisibility(View.GONE);
			setLog[i].setBackgroundResource(backgroundResources[i]);
			setLog[i].setOnFocusChangeListener(this);
			setLog[i].setOnClickListener(this);
			if(i>=4){
				refBitmap[i-4]=ImageReflect.createCutReflectedImage(ImageReflect.convertViewToBitmap(fls[i]), 0);
				refImageView[i-4].setImageBitmap(refBitmap[i-4]);
			}
		}
	}
	
	// Returns the row (1 = top, 2 = bottom) that keeps or takes focus at the edges, or 0 if not handled here.
	public int handleKey(int key,boolean ison,int index){
		// With ison true it only reports which edge tile holds focus, without moving it. With ison
		// false it moves focus to the far edge: LEFT goes to tile 7 when index is 2 and returns 2,
		// otherwise to tile 3 and returns 1, and RIGHT does the same with tiles 4 and 0. When the
		// target already has focus, the method returns 0.
		switch(key){
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(ison){
				if(!setLog[0].isFocused()){
					if(setLog[4].isFocused()){
						 return 2;
					}
				}else{
					return 1;
				}
			}else{
				// If index is 2 and tile 7 already holds focus, control falls through to the
				// top-row case and moves focus to tile 3.
				if(index==2){
					if(!setLog[7].isFocused()){
						 setLog[7].requestFocus();
						 return 2;
					}
				}
				if(!setLog[3].isFocused()){
					setLog[3].requestFocus();
					return 1;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(ison){
				if(!setLog[3].isFocused()){
					if(setLog[7].isFocused()){
						 return 2;
					}
				}else{
					return 1;
				}
			}else{
				if(index==2){
					if(!setLog[4].isFocused()){
						 setLog[4].requestFocus();
						 return 2;
					}
				}
				if(!setLog[0].isFocused()){
					setLog[0].requestFocus();
					return 1;
				}
			}
			break;
		}
		return 0;
	}
	
	/**
	 * Must be the last call, because focus and click handlers index the arrays that are nulled
	 * here.
	 */
	public void destroy(){
		animEffect=null;
		for(int i=0;i<refImageView.length;i++){
			// The isRecycled check prevents recycling a bitmap twice.
			if(refBitmap[i]!=null&&!refBitmap[i].isRecycled()){
				refBitmap[i].recycle();
				refBitmap[i]=null;
			}
			refImageView[i]=null;
		}
		refBitmap=null;
		refImageView=null;
		for(int i = 0; i < fls.length; i ++){
			fls[i]=null;
			bgs[i]=null;
			setLog[i]=null;
		}
		fls=null;
		bgs=null;
		setLog=null;
	}
	
	private void showLooseFocusAinimation(int index){
		// Uses the 1 to 1.1 values from showOnFocusAnimation in reverse, and hides the background
		// at once instead of fading it.
		animEffect.setAttributs(1.1f, 1, 1.1f, 1, 100);
		setLog[index].startAnimation(animEffect.createAnimation());
		bgs[index].setVisibility(View.GONE);
	}

	private void showOnFocusAnimation(final int index){
		// Raising the frame keeps the enlarged tile drawn above its neighbours.
		fls[index].bringToFront();
		animEffect.setAttributs(1, 1.1f, 1, 1.1f,100);
		Animation anim=animEffect.createAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// The background appears only after the zoom ends, and it goes through the shared
			// animEffect, which has been configured again by then.
			@Override
			public void onAnimationEnd(Animation animation) {
				bgs[index].startAnimation(animEffect.alphaAnimation(0f, 1f, 150, 0));
				bgs[index].setVisibility(View.VISIBLE);
				
			}
		});
		setLog[index].startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		// Each tile starts an explicit component with FLAG_ACTIVITY_CLEAR_TOP. When
		// Constant.getPlatformType() returns 2, the com.android.tv.settings activity is chosen;
		// otherwise a component from another settings package is used.
		switch(v.getId()){
		case R.id.set_network_iv:
		    Intent NetworkIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				NetworkIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity"));
		    } else {
				NetworkIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.NetworkSettingsActivity"));
		    }
			NetworkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(NetworkIntent);
			break;
		case R.id.set_display_iv:
		    Intent DisplayIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				DisplayIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.device.display.DisplayActivity"));
		    } else {
				DisplayIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.DisplaySettingsActivity"));
		    }
			DisplayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(DisplayIntent);
			break;
		case R.id.set_sound_iv:
		    Intent SoundIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				SoundIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.device.sound.SoundActivity"));
		    } else {
		    	SoundIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.SoundSettingsActivity"));
		    }
			SoundIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(SoundIntent);
			break;
		case R.id.set_language_iv:
		    Intent LanguageIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				LanguageIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.system.LanguageActivity"));
		    } else {
				LanguageIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.LanguageSettingsActivity"));
		    }
			LanguageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(LanguageIntent);
			break;
		// This tile opens the date and time settings activity.
		case R.id.set_security_iv:
		    Intent TimeIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				TimeIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.system.DateTimeActivity"));
		    } else {
				TimeIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.TimeSettingsActivity"));
		    }
			TimeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(TimeIntent);
			break;
		case R.id.set_clear_iv:
		    Intent ResetIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				ResetIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.device.StorageResetActivity"));
		    } else {
				ResetIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.ClearSettingsActivity"));
		    }
			ResetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(ResetIntent);
			break;
		case R.id.set_upgrade_iv:
		    Intent UpdradeIntent = new Intent();
		    // The upgrade component is picked separately for each of platform types 0, 1 and 2.
		    if (Constant.getPlatformType() == 0){
		    	UpdradeIntent.setComponent(new ComponentName("com.example.Upgrade", "com.example.Upgrade.UpgradeActivity"));
		    } else if (Constant.getPlatformType() == 1) {
		    	UpdradeIntent.setComponent(new ComponentName("com.amlapp.update.otaupgrade","com.amlapp.update.otaupgrade.MainActivity"));
		    } else if (Constant.getPlatformType() == 2) {
		    	UpdradeIntent.setComponent(new ComponentName("com.droidlogic.otaupgrade","com.droidlogic.otaupgrade.MainActivity"));
		    }
			UpdradeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(UpdradeIntent);
			break;
		case R.id.set_about_iv:
		    Intent AboutIntent = new Intent();
		    if (Constant.getPlatformType() == 2) {
				AboutIntent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.about.AboutActivity"));
		    } else {
				AboutIntent.setComponent(new ComponentName("com.android.settingsEx", "com.android.settingsEx.SystemInfoActivity"));
		    }
			AboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(AboutIntent);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Views whose id is not in fore_img_Ids are ignored.
		for (int i=0; i<fore_img_Ids.length; i++) {
			if (v.getId() == fore_img_Ids[i]) {
				if (hasFocus) {
					showOnFocusAnimation(i);
				} else {
					showLooseFocusAinimation(i);
				}
				break;
			}
		}
	}
	
}
