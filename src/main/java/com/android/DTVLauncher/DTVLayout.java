/*
 * Builds the launcher's DTV page: a live TV preview frame plus four poster tiles, with focus,
 * click and key handling, and starts or stops playback by broadcasting intents to a separate DTV
 * service. After the constructor inflates dtv_layout, initView must run before any other instance
 * method, because it looks up every view the rest of the class dereferences. startTv posts a
 * repeating status poll on mHandler. The poll requests a play status by broadcast, then reads it
 * back from a settings value to show a tip or a password dialog; stopTv and destroy remove that
 * poll. Static helpers size, show and hide the hardware video layer by writing strings to sysfs
 * files through DtvControl. A SurfaceHolder callback starts or releases a preview MediaPlayer on
 * newer SDKs.
 */
package com.android.DTVLauncher;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.DTVLauncher.effect.ImageReflect;
import com.android.DTVLauncher.effect.ScaleAnimEffect;
import com.android.DTVLauncher.util.PasswordDialog;
import com.android.DTVLauncher.util.PswdCB;

public class DTVLayout extends LinearLayout implements
		View.OnClickListener, View.OnFocusChangeListener {

	private Context mContext;
	/**
	 * Activity that is finished when the TV frame is clicked.
	 */
	private DTVLauncher minstance = null;
	
	/**********************   TV layout **************************/
	private RelativeLayout tvLayout;
	private FrameLayout mTvFrameLayout;
	private VideoView mTvVideoView;
	private ImageView mTvImageView;
	private TextView mTvPlayStatusTips;
	/**
	 * Main-thread handler that schedules mGetTvPlayStatusRunnable; startTv, stopTv and destroy all
	 * post to or clear this same queue.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Guards startTv and stopTv so the start and stop broadcasts are sent, and the poll is posted,
	 * at most once per transition.
	 */
	private boolean mbTvIsPlaying = false;
	/**
	 * Set when a poster launches another screen and cleared by resumeTv; the shown code only logs
	 * it.
	 */
	private boolean mbTvNeedResume = false;
	/**
	 * Phase of the status poll: 0 means the next run sends the status request, 1 means it reads
	 * the answer.
	 */
	private int mCheckPlayStatusCount = 0;

	private ImageView refImageView1;
	private ImageView refImageView2;
	/**
	 * Reflection bitmaps owned by this view and recycled in destroy.
	 */
	private Bitmap refBitmap1;
	private Bitmap refBitmap2;

	/***********************  art layout **************************/
	ScaleAnimEffect animEffect = new ScaleAnimEffect();
	/**
	 * Parallel arrays indexed by tile position 0 to 3; the id arrays below list their view ids in
	 * the same order, so index i always names one tile.
	 */
	private ImageView[] backgrouds = new ImageView[4];
	private FrameLayout[] fls = new FrameLayout[4];

	private ImageView[] poster = new ImageView[4];
	private ImageView[] tvLog = new ImageView[4];

	private int[] fls_id = { R.id.tv_show_fl_0, R.id.tv_show_fl_1,
			R.id.tv_show_fl_2, R.id.tv_show_fl_3 };
	private int[] log_id = { R.id.tv_show_log_0, R.id.tv_show_log_1,
			R.id.tv_show_log_2, R.id.tv_show_log_3 };
	private int[] post_id = { R.id.tv_show_post_0, R.id.tv_show_post_1,
			R.id.tv_show_post_2, R.id.tv_show_post_3 };
	private int[] bg_id = { R.id.tv_show_bg_0, R.id.tv_show_bg_1,
			R.id.tv_show_bg_2, R.id.tv_show_bg_3 };
	
	/**
	 * Status poll that needs two runs per cycle. The even phase broadcasts a status request and
	 * re-posts itself after 100 ms; the odd phase reads the reply from the settings provider,
	 * updates the tip and re-posts after 900 ms, so the status is checked about once a second
	 * while playing. The service type setting is re-read on every run: 0 hides mTvImageView, 1
	 * shows it, and other values leave it unchanged.
	 */
	private Runnable mGetTvPlayStatusRunnable = new Runnable() {
        public void run() {
        	int type = Constant.getSettingsProviderInt(mContext, "com.dtv.service_type", 0);
        	
        	if (type == 0) {
        		if (mTvImageView.getVisibility() == View.VISIBLE) {
        			mTvImageView.setVisibility(View.GONE);
        		}
        	}
        	else if (type == 1) {
        		if (mTvImageView.getVisibility() == View.GONE) {
        			mTvImageView.setVisibility(View.VISIBLE);
        		}
        	}
        	
            // The 100 ms gap gives the receiver of the request time to write com.dtv.play.status
            // before the odd phase reads it.
            if (mCheckPlayStatusCount % 2 == 0) {
    			Intent intent = new Intent();
    			intent.setAction("com.dtv.play.status");
    			mContext.sendBroadcast(intent);
            	
            	mHandler.postDelayed(mGetTvPlayStatusRunnable, 100);
            	mCheckPlayStatusCount = 1;
            }
            else if (mCheckPlayStatusCount % 2 == 1) {
	        	int status = Constant.getSettingsProviderInt(mContext, "com.dtv.play.status", 0);
	        	
	        	// close the password dialog once the channel no longer asks for it
	        	if ( status != 2 && pswdDig!=null && pswdDig.isShowing() )
	        	{
	        		pswdDig.dismiss();
	        		pswdDig = null;
	        	}      	
		        
	        	// Each listed status picks one tip string; statuses not listed here, including 0,
	        	// hide the tip. Status 1 also broadcasts a music stop command, on every poll that
	        	// reads it.
	        	if (status == 1) {
	        		mTvPlayStatusTips.setVisibility(View.GONE);
        			Intent stopMusicIntent = new Intent();
        			stopMusicIntent.setAction("com.android.music.musicservicecommand.pause");
        			stopMusicIntent.putExtra("command", "stop");
        			mContext.sendBroadcast(stopMusicIntent);
	        	} else if (status == 2) {
	        		mTvPlayStatusTips.setVisibility(View.GONE);
	        		    	        		
	        		// bHandleKey is set when the user backs out of the password dialog, so a
	        		// still-locked channel then shows a tip instead of reopening the dialog every
	        		// second; startTv clears it.
	        		if (bHandleKey == false)
	        			ShowPasswdDialog();
	        		else  // show the channel locked tip
	        		{
		        		mTvPlayStatusTips.setVisibility(View.VISIBLE);
		        		mTvPlayStatusTips.setText(R.string.channel_is_locked);
	        		}
	        	} else if (status == 3) {
	        		mTvPlayStatusTips.setVisibility(View.VISIBLE);
	        		mTvPlayStatusTips.setText(R.string.NO_AUDIO);
	        	} else if (status == 4) {
	        		mTvPlayStatusTips.setVisibility(View.VISIBLE);
	        		mTvPlayStatusTips.setText(R.string.NO_CHANNEL);
	        	} else if (status == 5) {
	        		mTvPlayStatusTips.setVisibility(View.VISIBLE);
	        		mTvPlayStatusTips.setText(R.string.NO_VIDEO);
	        	} else if (status == 6) {
	        		mTvPlayStatusTips.setVisibility(View.VISIBLE);
	        		mTvPlayStatusTips.setText(R.string.SCRAMBLE_CHANNEL);
	        	} else if (status == 7) {
	        		mTvPlayStatusTips.setVisibility(View.VISIBLE);
	        		mTvPlayStatusTips.setText(R.string.NO_SIGNAL);
	        	} else {
	        		mTvPlayStatusTips.setVisibility(View.GONE);
	        	}
	        	
	        	// Resetting the phase restarts the cycle with a fresh request.
	        	mCheckPlayStatusCount = 0;
	        	mHandler.postDelayed(mGetTvPlayStatusRunnable, 900);
            }
        }
    };
    
    /**
     * Current password dialog, or null; the poll dismisses and clears it once the status read back
     * is no longer 2.
     */
    private Dialog pswdDig = null;
    private boolean bHandleKey = false;
    /**
     * Opens a PasswordDialog unless one is already showing, so repeated polls with status 2 do not
     * stack dialogs.
     */
    private void ShowPasswdDialog()
    {
    	if ( pswdDig == null || pswdDig.isShowing() == false )
    	{
	    	pswdDig = new PasswordDialog(mContext, R.style.MyDialog, 
	    			// Key Event
	    			new OnKeyListener()
	    			{
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
				            // Back and D-pad up/down are taken on key down, while Menu is taken on
				            // any other action. Both paths dismiss the dialog, mark the key as
				            // handled so the poll stops reopening it, and consume the event. Any
				            // other key returns false and is left to the dialog.
				            switch (event.getAction())
				            {
				            case KeyEvent.ACTION_DOWN:
				            	switch (keyCode)
				            	{
				            	case KeyEvent.KEYCODE_BACK:
				            	case KeyEvent.KEYCODE_DPAD_UP:
				            	case KeyEvent.KEYCODE_DPAD_DOWN:	
				            	{
									if ( pswdDig != null )
										pswdDig.dismiss();
				            		bHandleKey = true;
				            		return true;
				            	}
				            	default:
				            		break;
				            	}
				            	break;
				            default:
				            {
				            	switch (keyCode)
				            	{
				            	case KeyEvent.KEYCODE_MENU:
				            	{
									if ( pswdDig != null )
										pswdDig.dismiss();
				            		bHandleKey = true;
				            		return true;
				            	}
				            	default:
				            		break;
				            	}
				            	break;
				            }
				            }
				            
				            return false;
						}
	    			},
	    			// call back function when password correct
	    			new PswdCB(){

						// Runs when the dialog accepts the password and only broadcasts
						// com.dtv.pswd.ok; if the dialog is still showing, the poll closes it once
						// the status is no longer 2.
						@Override
						public void DoCallBackEvent() {
							// notify that the password was accepted
							Intent intent = new Intent();
				            intent.setAction("com.dtv.pswd.ok");
				            mContext.sendBroadcast(intent);
						}
	    				
	    			}
	    	);
	    	pswdDig.show();
	    	((PasswordDialog)pswdDig).setHandleUpDown(true);
    	}
    }

	/**
	 * Inflates dtv_layout as the single child of this vertical layout; views are not looked up
	 * until initView.
	 */
	public DTVLayout(Context context, DTVLauncher activity) {
		super(context);
		mContext = context;
		minstance = activity;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		addView(LayoutInflater.from(mContext).inflate(R.layout.dtv_layout, null));
	}

	/**
	 * Looks up all views and sets their listeners; must run once after construction and before
	 * startTv, handleKey or any focus or click event.
	 */
	public void initView() {

		mTvFrameLayout = (FrameLayout) findViewById(R.id.tv_show_tv);
		mTvFrameLayout.setOnFocusChangeListener(this);
		mTvFrameLayout.setOnClickListener(this);
		mTvFrameLayout.requestFocus();

		mTvVideoView = (VideoView) findViewById(R.id.tv_show_video);
		mTvVideoView.getHolder().addCallback(mSHCallback);
		// Below Lollipop the surface gets a raw format value, otherwise RGBA_8888. The SDK string
		// is parsed with Integer.valueOf.
		if(Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.LOLLIPOP )
			mTvVideoView.getHolder().setFormat(258);
		else
			mTvVideoView.getHolder().setFormat(PixelFormat.RGBA_8888);
		mTvImageView = (ImageView) findViewById(R.id.tv_show_image);
		// Resets the shared status setting to 0 so the first poll does not act on a status left
		// over from earlier playback.
		Constant.putSettingsProviderInt(mContext, "com.dtv.play.status", 0);
		mCheckPlayStatusCount = 0;
		mTvPlayStatusTips = (TextView) findViewById(R.id.tv_status_tip);
		
		tvLayout = (RelativeLayout) findViewById(R.id.tv_show_layout);

		for (int i = 0; i < fls.length; i++) {
			fls[i] = (FrameLayout) findViewById(fls_id[i]);
			tvLog[i] = (ImageView) findViewById(log_id[i]);
			poster[i] = (ImageView) findViewById(post_id[i]);
			backgrouds[i] = (ImageView) findViewById(bg_id[i]);

			poster[i].setOnClickListener(this);
			poster[i].setOnFocusChangeListener(this);
			// Only the first four of the seven shadow drawables are used, one per tile.
			poster[i].setImageResource(shadow_id[i]);
			backgrouds[i].setVisibility(View.GONE);
		}

		// === reflect image initial ===
		refImageView1 = (ImageView) findViewById(R.id.set_refimg_1);
		// Reflections are captured once from tiles 2 and 3 as they look at this point; later
		// changes to those tiles do not update them.
		refBitmap1 = ImageReflect.createCutReflectedImage(ImageReflect.convertViewToBitmap(fls[2]),0);
		refImageView1.setImageBitmap(refBitmap1);
		
		refImageView2 = (ImageView) findViewById(R.id.set_refimg_2);
		refBitmap2 = ImageReflect.createCutReflectedImage(ImageReflect.convertViewToBitmap(fls[3]),0);
		refImageView2.setImageBitmap(refBitmap2);
	}

	/**
	 * Maps a left or right key to a tile position: 0 when nothing applies, 1 for the TV frame or
	 * poster 1, 2 for poster 3. With reserve true it only reports the focused position without
	 * moving focus; otherwise it moves focus and returns the new position. For example, LEFT with
	 * row 2 while poster 3 is unfocused focuses poster 3 and returns 2.
	 */
	public int handleKey(int keyCode, boolean reserve, int row) {
		int currentPost = 0;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			if (reserve == true) {
				if (mTvFrameLayout.isFocused()) {
					currentPost = 1;
				}
			} else {
				if (row == 2 && !poster[3].isFocused()) {
					currentPost = 2;
					poster[3].requestFocus();
				} else if (!poster[1].isFocused()) {
					currentPost = 1;
					poster[1].requestFocus();
				}
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (reserve == true) {
				if (poster[1].isFocused()) {
					currentPost = 1;
				} else if (poster[3].isFocused()) {
					currentPost = 2;
				}
			} else {
				// Right always targets the TV frame, and returns 0 if it already has focus.
				if (!mTvFrameLayout.isFocused()) {
					currentPost = 1;
					mTvFrameLayout.requestFocus();
				}
			}
			break;
		}
		default:
			break;
		}

		return currentPost;
	}

	int[] shadow_id = { R.drawable.blue_no_shadow,
			R.drawable.dark_no_shadow, R.drawable.green_no_shadow,
			R.drawable.orange_no_shadow, R.drawable.pink_no_shadow,
			R.drawable.red_no_shadow, R.drawable.yellow_no_shadow };

	/**
	 * Releases views and bitmaps and stops the poll. Afterward the focus, click and key methods
	 * must not run, since they dereference the fields cleared here.
	 */
	public void destroy() {
		animEffect = null;

		tvLayout = null;
		mTvFrameLayout = null;
		mTvVideoView = null;
		mTvImageView = null;
		
		refImageView1 = null;
		refImageView2 = null;

		// Each bitmap is recycled once; the null and isRecycled checks let a repeated call pass
		// over it.
		if (refBitmap1 != null && !refBitmap1.isRecycled()) {
			refBitmap1.recycle();
			refBitmap1 = null;
		}
		if (refBitmap2 != null && !refBitmap2.isRecycled()) {
			refBitmap2.recycle();
			refBitmap2 = null;
		}

		if (fls != null) {
			for (int i = 0; i < fls.length; i++) {
				fls[i] = null;
			}
			fls = null;
		}

		if (backgrouds != null) {
			for (int i = 0; i < backgrouds.length; i++) {
				backgrouds[i] = null;
			}
			backgrouds = null;
		}

		if (poster != null) {
			for (int i = 0; i < poster.length; i++) {
				poster[i] = null;
			}
			poster = null;

		}

		if (tvLog != null) {
			for (int i = 0; i < tvLog.length; i++) {
				tvLog[i] = null;
			}
			tvLog = null;
		}

		// Removing the poll keeps later runs from reaching the views nulled above.
		mHandler.removeCallbacks(mGetTvPlayStatusRunnable);
	}

	/**
	 * Shrinks the tile back using the focus scale attributes with their from and to values
	 * swapped, then hides its highlight background at once.
	 */
	private void showLooseFocusAinimation(int pos) {
		animEffect.setAttributs(1.1f, 1.0f, 1.1f, 1.0f, 100);
		poster[pos].startAnimation(animEffect.createAnimation());
		tvLog[pos].startAnimation(animEffect.createAnimation());
		if (backgrouds[pos] != null)
			backgrouds[pos].setVisibility(View.GONE);
	}

	/**
	 * Brings the TV layout and this tile to the front so the enlarged tile draws over its
	 * neighbours. Logo and poster share one Animation instance so they scale together, and when it
	 * ends the tile background fades in.
	 */
	private void showOnFocusAnimation(final int pos) {
		tvLayout.bringToFront();
		fls[pos].bringToFront();

		animEffect.setAttributs(1.0f, 1.1f, 1.0f, 1.1f, 100);
		Animation scale = animEffect.createAnimation();

		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backgrouds[pos]
						.startAnimation(animEffect.alphaAnimation(0, 1, 150, 0));
				backgrouds[pos].setVisibility(View.VISIBLE);
			}
		});

		tvLog[pos].startAnimation(scale);
		poster[pos].startAnimation(scale);

	}

	/**
	 * Each case stops preview playback before starting a th.dtv activity. The TV frame opens
	 * DtvMainActivity in a new task, hides the video layer and finishes the launcher; the posters
	 * set mbTvNeedResume and keep the launcher running.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show_tv: {
			stopTv();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("th.dtv",
					"th.dtv.DtvMainActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			disable_video_display();
			
			minstance.finish();
			break;
		}
		case R.id.tv_show_post_0: {
			mbTvNeedResume = true;
			stopTv();

			Intent intent = new Intent();
			intent.setComponent(new ComponentName("th.dtv",
					"th.dtv.activity.InstallerActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

			break;
		}
		case R.id.tv_show_post_1: {
			mbTvNeedResume = true;
			stopTv();

			Intent intent = new Intent();
			intent.setComponent(new ComponentName("th.dtv",
					"th.dtv.activity.PMActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

			break;
		}
		case R.id.tv_show_post_2: {
			mbTvNeedResume = true;
			stopTv();

			Intent intent = new Intent();
			intent.setComponent(new ComponentName("th.dtv",
					"th.dtv.activity.EPGActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

			// Of the posters, only poster 2 also hides the video layer.
			disable_video_display();

			break;
		}
		case R.id.tv_show_post_3: {

			mbTvNeedResume = true;
			stopTv();
			
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("th.dtv",
					"th.dtv.SettingsActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The TV frame only swaps its background. A poster is matched to its index through post_id,
	 * the same index used by the tile arrays, to run the grow or shrink animation.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.tv_show_tv) {
			if (hasFocus) {
				mTvFrameLayout
						.setBackgroundResource(R.drawable.tv_bg_selected);
				mTvFrameLayout.bringToFront();

			} else {
				mTvFrameLayout.setBackgroundResource(R.drawable.tv_bg_default);
			}
		} else {
			for (int i = 0; i < post_id.length; i++) {
				if (v.getId() == post_id[i]) {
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

	/**
	 * Calls startTv whatever the flag was; the flag is only logged before it is cleared.
	 */
	public void resumeTv() {
		Log.d("DTVLauncher_DTVlayout", "resumeTv() " + mbTvNeedResume);
		mbTvNeedResume = false;

		startTv();			
	}

	/**
	 * Sends the play broadcast and schedules the first poll 1000 ms later, starting in the request
	 * phase. Does nothing if the views are not set up or playback is already flagged, so the poll
	 * is never posted twice. Clearing bHandleKey lets a locked channel prompt for the password
	 * again.
	 */
	public void startTv() {
		Log.d("DTVLauncher_DTVlayout", "startTv() " + mbTvIsPlaying + " mTvVideoView " + mTvVideoView);
		if (mTvVideoView != null && !mbTvIsPlaying) {
			Intent intent = new Intent();
			intent.setAction("com.dtv.player");
			mContext.sendBroadcast(intent);

			mbTvIsPlaying = true;
            mCheckPlayStatusCount = 0;
			mHandler.postDelayed(mGetTvPlayStatusRunnable, 1000);
			bHandleKey = false;		
		}
	}

	/**
	 * Mirror of startTv: acts only while playing, sends the stop broadcast and cancels any pending
	 * poll, so no tip or dialog update follows.
	 */
	public void stopTv() {
		Log.d("DTVLauncher_DTVlayout", "stopTv() " + mbTvIsPlaying + " mTvVideoView " + mTvVideoView);
		if (mTvVideoView != null && mbTvIsPlaying) {
			Intent intent = new Intent();
			intent.setAction("com.dtv.stop");
			mContext.sendBroadcast(intent);

			mbTvIsPlaying = false;
			mHandler.removeCallbacks(mGetTvPlayStatusRunnable);
		}

	}
	
	/**
	 * Positions the hardware video layer. The pos array from the platform helper supplies an
	 * offset (indices 0 and 1), a size (2 and 3) and a reference size (4 and 5). With bSmall the
	 * preview rectangle is passed through GetScalePosition and scaled from the reference size to
	 * the size; otherwise the rectangle from pos is written unchanged.
	 */
	static void setVideoWindow(Context context, boolean bSmall)
	{
		int[] pos = getPosition(context);
		
		if (bSmall)
		{
			int[] scalePos = GetScalePosition(context, 108, 173, 722, 519);
			// Each coordinate is scaled by size over reference size, multiplying before dividing
			// to keep integer precision. Example: pos {30,20,1280,720,1280,720} and scalePos
			// {108,173,722,519} give x 138, y 193, w 752, h 539. Then pos[0] of 30 falls in the 20
			// to 30 band, so x and y each drop by 12, to 126 and 181.
			int x = pos[0] + (scalePos[0]) * pos[2] / pos[4];
			int y = pos[1] + (scalePos[1]) * pos[3] / pos[5];
			// In this branch the third and fourth values are right and bottom edges (start plus
			// scaled extent), not width and height.
			int w = x + (scalePos[2] - scalePos[0]) * pos[2] / pos[4];
			int h = y + (scalePos[3] - scalePos[1]) * pos[3] / pos[5];
			
			// adjust the size
			if ( pos[0] > 0 && pos[0]  <= 10 )
			{
				// The larger pos[0] is, the more the rectangle is pulled up and left, and above 30
				// its right and bottom edges also move in. Each pixel amount is given for a
				// 1280x720 reference and scaled by pos[4] and pos[5]; a pos[0] of 0 or less leaves
				// the rectangle unchanged.
				x -= pos[4] * 5 / 1280;
				y -= pos[5] * 5 / 720;
			}
			else if ( pos[0] > 10 && pos[0]  <= 20 )
			{
				x -= pos[4] * 10 / 1280;
				y -= pos[5] * 10 / 720;
			}
			else if ( pos[0] > 20 && pos[0]  <= 30 )
			{
				x -= pos[4] * 12 / 1280;
				y -= pos[5] * 12 / 720;
			}
			else if ( pos[0] > 30 && pos[0]  <= 40 )
			{
				x -= pos[4] * 12 / 1280;
				y -= pos[5] * 12 / 720;
				w -= pos[4] * 8 / 1280;
				h -= pos[5] * 8 / 720;
			}
			else if ( pos[0] > 40 && pos[0]  <= 50 )
			{
				x -= pos[4] * 15 / 1280;
				y -= pos[5] * 15 / 720;
				w -= pos[4] * 10 / 1280;
				h -= pos[5] * 10 / 720;
			}
			else if ( pos[0] > 50 && pos[0]  <= 60 )
			{
				x -= pos[4] * 18 / 1280;
				y -= pos[5] * 18 / 720;
				w -= pos[4] * 12 / 1280;
				h -= pos[5] * 12 / 720;
			}
			else if ( pos[0] > 60 )
			{
				x -= pos[4] * 20 / 1280;
				y -= pos[5] * 20 / 720;
				w -= pos[4] * 15 / 1280;
				h -= pos[5] * 15 / 720;
			}
			
			setDevVideoWindow(x, y, w, h);
		}
		else
		{
			setDevVideoWindow(pos[0], pos[1], pos[2], pos[3]);
		}
	}

	/**
	 * Writes the four values as one space-separated string to the video axis sysfs file.
	 */
	static void setDevVideoWindow(int x, int y, int w, int h){
		String str = x + " " + y + " " + w + " " + h;
		Log.d("DTVLauncher_DTVlayout","setDevVideoWindow() " + str);
		new DtvControl("/sys/class/video/axis").setValueForce(str);
	}

	/**
	 * Both position helpers delegate to PlatformSpecialLauncher; setVideoWindow reads indices 0 to
	 * 5 of this result and 0 to 3 of GetScalePosition's.
	 */
	static int[] getPosition(Context context) {
		return PlatformSpecialLauncher.getPosition(context);
	}

	static int[] GetScalePosition(Context context, int x, int y, int w, int h) {
		return PlatformSpecialLauncher.GetScalePosition(context, x, y, w, h);
	}
	
	/**
	 * Writing 0 to disable_video shows the video layer; disable_video_display writes 1 to hide it.
	 */
	public static void enable_video_display() {
		  new DtvControl("/sys/class/video/disable_video").setValue("0");
	}
	
	public static void disable_video_display() {
		  new DtvControl("/sys/class/video/disable_video").setValue("1");
	}
	
    /**
     * Writes 1 to the video screen_mode sysfs file.
     */
    public static void set_screen_mode_full_strecch() {
		  new DtvControl("/sys/class/video/screen_mode").setValue("1");
	}
    
    /***************************************/
    /** The Callback of SurfaceViews       */
    /***************************************/
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Log.d("DTVLauncher_DTVlayout", "surfaceChanged");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Any exception from starting the preview is swallowed so surface creation goes on; if
			// initSurface throws, the video layer is not enabled.
			Log.d("DTVLauncher_DTVlayout", "surfaceCreated");	
			try{
				initSurface(holder);
			    enable_video_display();
		     }catch(Exception e)
			{	
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the preview player so it does not outlive the surface it draws to.
			Log.d("DTVLauncher_DTVlayout", "surfaceDestroyed");
			releaseSurface();
		}
	};
	
	/**************************/
	/** Preview player        */
	/**************************/
	private MediaPlayer mMediaPlayer = null;
	
	/**
	 * Above Lollipop, starts a MediaPlayer on the tvin:test source and attaches it to the holder.
	 * At Lollipop and below it only locks and posts the canvas once, drawing nothing.
	 */
	private void initSurface(SurfaceHolder holder) {
        Log.d("DTVLauncher_DTVlayout","[initSurface]"+"mSurfaceHolder:"+holder);
                if (null==holder) {
                    return;
                }
                if(Integer.valueOf(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.LOLLIPOP ){
                    // Releasing first keeps a single player if the surface is created again.
                    releaseSurface();
                    mMediaPlayer = new MediaPlayer();
                    if (mMediaPlayer != null) {
                        try {
                                // A failed setDataSource is only logged; prepare and start are
                                // still attempted, and their failure is logged as well.
                                mMediaPlayer.setDataSource("tvin:test");
                            } catch (Exception e) {
                                Log.e("DTVLauncher_DTVlayout", e.toString());
                            }
                            try {
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                                mMediaPlayer.setDisplay(holder);					
                            } catch (Exception e) {
                                Log.e("DTVLauncher_DTVlayout", e.toString());
                            }
                            Log.d("DTVLauncher_DTVlayout","initSurface : player start:" + mMediaPlayer);
                        }
                }else {
                    Canvas c = null;
                    try {
                        Log.d("DTVLauncher_DTVlayout","initSurface");
                        c = holder.lockCanvas();
                    } finally {
                        // unlockCanvasAndPost runs only when lockCanvas returned a canvas.
                        if (c != null) {
                            holder.unlockCanvasAndPost(c);
                        }
                    }
                }		
	} 
	
	/**
	 * Only above Lollipop can there be a player to release. It is reset, then released, and
	 * nulling the field makes repeated calls do nothing.
	 */
	public void releaseSurface() {
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.LOLLIPOP ){
			if ( mMediaPlayer!=null){
				Log.d("DTVLauncher_DTVlayout","releaseSurface : player release:" + mMediaPlayer);
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null; 
			}
		}
	}	

}
