/*
 * Shows a numeric password prompt that checks the input on every change against the stored
 * PASSWORD setting, which defaults to Constant.getInitPassword(), and against
 * Constant.getSuperPassword(). A match dismisses the dialog and runs the PswdCB callback. Four
 * characters without a match clear the field and show an error toast. The button row is hidden,
 * and a key listener lets only digits and delete reach the text field.
 */
package com.android.DTVLauncher.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.DTVLauncher.Constant;
import com.android.DTVLauncher.R;

public class PasswordDialog extends Dialog{
	private Context mContext = null;
	/**
	 * Receives the OK button's simulated DPAD_CENTER, and when setHandleUpDown(true) has been
	 * called, also every non-digit key.
	 */
	private View.OnKeyListener mOnKeyListener = null;
	private LinearLayout mContextLinearLayout = null;
	private RelativeLayout mBtnRelativeLayout = null;
	private Button mBtnStart = null;
	private Button mBtnCancel = null;
	private EditText mEditText = null;
	private boolean mbHandleUpDown = false;
	private PswdCB mcallback= null;
	public PasswordDialog(Context context, int theme, View.OnKeyListener keyListener,PswdCB callback) {
		super(context, theme);
		mContext = context;
		mOnKeyListener = keyListener;
		mcallback=callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.password_input_dialog);
		// Keeps the on-screen keyboard hidden, because digits arrive as remote key events filtered
		// below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mContextLinearLayout = (LinearLayout) findViewById(R.id.dialog_context_layout);
		mBtnRelativeLayout = (RelativeLayout) findViewById(R.id.dialog_button_layout);
		mBtnStart = (Button) findViewById(R.id.dialog_button_ok);
		mBtnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		mEditText =(EditText)findViewById(R.id.dialog_edit_text);
		mEditText.setBackgroundResource(android.R.drawable.editbox_background_normal);
		mEditText.setGravity(Gravity.LEFT);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String currentPassword=mEditText.getText().toString();
				String savePswd=Constant.getSettingsProviderString(mContext, "PASSWORD", Constant.getInitPassword());
				String superPswd=Constant.getSuperPassword();
				if(currentPassword.equals(savePswd)||currentPassword.equals(superPswd)){
					PasswordDialog.this.dismiss();
					if(mcallback!=null){
						mcallback.DoCallBackEvent();
					}
				}else if(currentPassword.length()==4){
					mEditText.setText(null);
					Constant.makeText(mContext, R.string.invalid_password, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		// The OK and Cancel buttons are hidden, so entry normally completes through the text
		// watcher.
		mBtnRelativeLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mContextLinearLayout.getLayoutParams();
		// Scales the content height against a 720-pixel reference, for example 1080 times 60
		// divided by 720 gives 90 pixels.
		linearParams.height = Constant.getWindowHeight(mContext) * 60 / 720;
		mContextLinearLayout.setLayoutParams(linearParams);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PasswordDialog.this.dismiss();
			}
		});
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentPassword=mEditText.getText().toString();
				String savePswd=Constant.getSettingsProviderString(mContext, "PASSWORD", Constant.getInitPassword());
				String superPswd=Constant.getSuperPassword();
				if(currentPassword.equals(savePswd)||currentPassword.equals(superPswd)){
					PasswordDialog.this.dismiss();
					if (mOnKeyListener != null) {
						// Passes a null KeyEvent, so the listener must not read the event on this
						// path.
						mOnKeyListener.onKey(mEditText, KeyEvent.KEYCODE_DPAD_CENTER, null);
					}
				}else{
					mEditText.setText(null);
					Constant.makeText(mContext, R.string.invalid_password, Toast.LENGTH_SHORT);
				}
			}
		});
		
		setOnKeyListener(new Dialog.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	Log.d("PasswordDialog", "=====onKey() event.getAction() "+event.getAction());
            	boolean ret = true;
                switch(keyCode){
                    case KeyEvent.KEYCODE_0: 
                    case KeyEvent.KEYCODE_1: 
                    case KeyEvent.KEYCODE_2: 
                    case KeyEvent.KEYCODE_3: 
                    case KeyEvent.KEYCODE_4: 
                    case KeyEvent.KEYCODE_5: 
                    case KeyEvent.KEYCODE_6: 
                    case KeyEvent.KEYCODE_7: 
                    case KeyEvent.KEYCODE_8: 
                    case KeyEvent.KEYCODE_9: 
                    case KeyEvent.KEYCODE_DEL:
                    	// Returning false lets the digit or delete key continue to the focused
                    	// EditText.
                    	ret = false;
                    	break;
                    default:
                    	if (mbHandleUpDown && mOnKeyListener != null) {
	                    	mOnKeyListener.onKey(mEditText, keyCode, event);
	                    }
	                    
	                    // Every other key is consumed here before it reaches the dialog's views.
	                    ret = true;
	                    break;
                }
                
                return ret;
            }
        });
	}
	
	public void setHandleUpDown(boolean enable) {
		mbHandleUpDown = enable;
	}

}
