/*
 * Runs an account sign-up screen where the user requests a verification code for the entered name
 * and then registers with name, password and code. Network calls run on plain threads. Results
 * come back either through the Handler (what 10 shows a toast, what 11 shows a countdown value) or
 * through runOnUiThread. A successful code request starts a 60-second countdown thread that
 * relabels the code button each second and keeps bGeting true until it reaches zero. An unfinished
 * countdown is saved as a deadline in preferences by onDestroy and resumed by onCreate.
 */
package com.solnomex.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ml.utils.HWCustomDialog;
import com.ml.utils.ResourceHelper;
import com.melredor.MLBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegist extends MLBaseActivity {

	private EditText edt_account_name;
	private EditText edt_account_pw;
	private EditText edt_account_vcode;
	
	/**
	 * Seconds still left in the code countdown; the countdown thread writes it and onDestroy reads
	 * it to save the deadline.
	 */
	int leftTimes;
	/**
	 * True while a countdown runs; it blocks new code requests, and clearing it (ShowBtnState at
	 * zero, or onDestroy) ends the countdown loop.
	 */
	boolean bGeting;
	
	Button mAccountRegistBtn;
	Button mGetVcodeBtn;
	Button mBackBtn;
	Button btn_user_service;
	Button btn_to_smsLogin;
	
	
	SharedPreferences preferences;
	
	Dialog loadingDialog;
	
	 /**
	  * Set to 2 by accountRegister; registerFinish passes the entered name and password on only
	  * for that value, otherwise empty strings.
	  */
	 int registerType;
	
	LinearLayout layoutRes; //登录注册界面最外层布局
	/**
	 * Runs on the main thread, so worker threads post here instead of touching views: what 10
	 * toasts obj, what 11 redraws the code button with the count in arg1.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
				// 显示信息
			case 10:
				String message = (String) msg.obj;
				Toast.makeText(AccountRegist.this, message, Toast.LENGTH_LONG).show();
				break;
			case 11:
				ShowBtnState(msg.arg1);
				break;
			}
		}
	};
	
	private View.OnClickListener OCL = new View.OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_to_smsLogin")) { //手机号登录
				startActivity(new Intent(AccountRegist.this, SmsLogin.class));
			} else if (id == ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_account_reg")) { //账号注册
				accountRegister();
			} else if (id == ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_getVcode")) { //获取验证码
				getVcode();
			} else if (id == ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_regbackto_login")) { //返回登录
				finish();
			}
		}
	};
	
	private void BindEvent() {
		
		btn_user_service.setOnClickListener(OCL);
		btn_to_smsLogin.setOnClickListener(OCL);
		mAccountRegistBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
		mBackBtn.setOnClickListener(OCL);
	}
	

	private void InitCtrls() {
		
		layoutRes = (LinearLayout)findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_account_reg"));
				
		btn_user_service = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
		btn_to_smsLogin = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_to_smsLogin"));
		mAccountRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_account_reg"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));
		
		edt_account_name = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_name"));
		edt_account_pw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_pw"));
		edt_account_vcode = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_vcode"));
		
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regbackto_login"));
	}
	
	final void SendToHandler(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Above zero the button shows the count through the ml_tt_left_times format, e.g. 42; at zero
	 * the normal label returns and bGeting is cleared, which lets getVcode send again.
	 */
	final void ShowBtnState(int times) {
		if (times > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_btn_get_vercode1"));
			mGetVcodeBtn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			mGetVcodeBtn.setText((String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), times)));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_btn_get_vercode"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}
	
	/**
	 * Stops at the first empty field with its own message. The result goes through runOnUiThread
	 * because registerFinish starts an activity and shows a dialog.
	 */
	final void accountRegister() {
		// 获取用户输入
		String username = edt_account_name.getText().toString().trim();
		String password = edt_account_pw.getText().toString().trim();
		String verifyCode = edt_account_vcode.getText().toString().trim();

		// 检查是否合法
		if (username == null || "".equals(username)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
			return;
		}

		if (password == null || "".equals(password)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
			return;
		}
		if (verifyCode == null || "".equals(verifyCode)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
			return;
		}
		registerType = 2; // 账号注册：登录界面带上账号和密码

		new Thread() {
			@Override
			public void run() {
				String response = WebPageAccess.doRegistAccount(username,
						password, verifyCode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registerFinish(response);
					}
				});
			}
		}.start();
	}

	/**
	 * The name field serves as the phone number; an empty one is reported without sending a
	 * request.
	 */
	final void getVcode() {
		if (bGeting) 
			return;

		// 获取用户输入
		String phone = edt_account_name.getText().toString().trim();
		// 检查是否合法
		if (phone == null || "".equals(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String response = WebPageAccess.doGetVcodeForAccount(phone);
				// Called on the worker thread, which is why getVcodeFinish reports through
				// SendToHandler.
				getVcodeFinish(response);
			}
		}.start();
	}

	// 处理获取验证码
	final void getVcodeFinish(String response) {
		// Only result 200 starts the countdown, but msg is toasted either way; a non-JSON body or
		// a missing field gives the generic hw_yy_login_10 message.
		try {
			JSONObject rspJson = new JSONObject(response);
			int result = rspJson.getInt("result");
			if (result == 200) {
				setVcodeBtnState(60);
			}
			SendToHandler(10, rspJson.getString("msg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_10")));
		}
	}

	/**
	 * On result 200 the response goes to BindLoginActivity as type 15 under regSucc, where it is
	 * processed as a login; name and password are read from the fields again at this point.
	 */
	final void registerFinish(String response) {
		try {
			JSONObject rspJson = new JSONObject(response);
			int result = rspJson.getInt("result");
			if (result == 200) {
				String userName = "";
				String password = "";
				if (registerType == 2) {
					userName = edt_account_name.getText().toString().trim();
					password = edt_account_pw.getText().toString().trim();
				}
				Intent intent = new Intent(AccountRegist.this, BindLoginActivity.class);
				
				intent.putExtra("type", 15);
				intent.putExtra("regSucc", response);
				intent.putExtra("username", userName);
				intent.putExtra("password", password);
				startActivity(intent);
				saveCurrentImage();
			} else {
				SendToHandler(10, rspJson.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_10")));
		}
	}

	private void saveCurrentImage() {
		HWCustomDialog.Builder builder =new HWCustomDialog.Builder(this,
				getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_reg_success")));
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Does nothing if a countdown is already running. The thread posts the count, then decrements
	 * and sleeps a second: starting from 60, it posts 61 values from 60 down to 0. Posting 0 ends
	 * the loop, and ShowBtnState(0) then clears bGeting.
	 */
	private void setVcodeBtnState(int time) {
		if (bGeting) 
			return;
		bGeting = true; // 线程启动前置位，第二次调用在上面返回
		new Thread(){

			@Override
			public void run() {
				leftTimes = time;
				bGeting = true;
				while (bGeting) {
					// 倒计时数值通过 arg1 传给界面
					Message message = new Message();
					message.what = 11;
					message.arg1 = leftTimes;
					handler.sendMessage(message);
					// Checked after posting so that the button always gets the final 0 that
					// restores it.
					if (leftTimes <= 0)
						break;
					leftTimes--;
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_reg_account"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		InitCtrls();
		
		BindEvent();
		
		
		// Resumes a countdown saved by onDestroy. For example, a deadline 25,400 ms ahead gives 25
		// seconds. An unset key (0) or a past deadline gives a negative value, so no countdown
		// starts.
		long leftTime = preferences.getLong("vCodeLeftTime", 0)
				- System.currentTimeMillis();

		if (leftTime > 0) {
			setVcodeBtnState((int) leftTime / 1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bGeting) {
			// Saves now plus the remaining seconds, e.g. 25 left saves now + 25,000 ms.
			preferences.edit().putLong("vCodeLeftTime",System.currentTimeMillis() + leftTimes * 1000).commit();
			bGeting = false; // 结束倒计时线程，下次 onCreate 按保存的时间继续
		} else {
			// Saving 0 makes the next onCreate compute a negative remainder and skip the
			// countdown.
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		}
	}

	/**
	 * The back key is consumed and does nothing, so the screen is left through
	 * btn_regbackto_login.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
}
