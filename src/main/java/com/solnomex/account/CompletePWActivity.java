/*
 * Takes a new password twice and, depending on the type extra, either resets the password of the
 * account named in the intent (2005) or completes its registration (2006), using the verification
 * code passed along. The request runs on a plain thread, and its result handler runs on that same
 * thread, posting toasts through handler. On success the response, name and password go to
 * BindLoginActivity, which logs in with them: type 17 after a reset, 15 after registration. A
 * registration whose stored regType is BindUser clears that type and closes instead. onCreate
 * reads the extras and replaces handler and clickListener before wiring the two buttons.
 */
package com.solnomex.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ml.utils.HWCustomDialog;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;

import org.json.JSONObject;

public class CompletePWActivity extends Activity {

	// UI references.
	EditText passwordEdit;
	EditText confirmPasswordEdit;
	Button closeButton;
	Button confirmButton;

	/**
	 * 2005 leads to the reset request and 2006 to registration; any other value leaves confirm
	 * doing nothing and leaves username and verifyCode null.
	 */
	int actionType;
	String username;
	String verifyCode;
	String guestFlag;
	SharedPreferences preferences;
	Dialog dialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				String message = (String) msg.obj;
				Toast.makeText(CompletePWActivity.this, message,
						Toast.LENGTH_LONG).show();
				break;
			case 12:
				int status = msg.arg1;
				if (status != 200) {
					if (dialog != null) {
						dialog.dismiss();
					}
					showMessageDialog("修改失败，请重试...");
					return;
				}
				String response = (String) msg.obj;
				handleCompleteResult(CompletePWActivity.this, response);
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			int id = view.getId();
			if (id == ResourceHelper.getIdentifier(CompletePWActivity.this, "R.id.hw_complete_close")) {
				finish();
			} else if (id == ResourceHelper.getIdentifier(CompletePWActivity.this, "R.id.hw_complete_confirm")) {
				switch (actionType) {
				case 2005:
					resetPassword(CompletePWActivity.this);
					break;
				case 2006:
					completePassword(CompletePWActivity.this);
					break;
				}
			}
		}
	};

	void sendToHandler(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Runs on the request thread. On result 200 it toasts msg, starts BindLoginActivity as type 17
	 * with the response, the intent's name and the password now in the field, and closes; any
	 * other result toasts msg.
	 */
	static void handleResetResult(CompletePWActivity activity, String response) {
		try {
			JSONObject rspJson = new JSONObject(response);
			if (rspJson.getInt("result") == 200) {
				String password = activity.passwordEdit.getText().toString().trim();
				activity.sendToHandler(10, rspJson.getString("msg"));
				Intent intent = new Intent(activity, BindLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 17);
				bundle.putString("resetSucc", response);
				bundle.putString("username", activity.username);
				bundle.putString("password", password);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
			activity.sendToHandler(10, rspJson.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			activity.sendToHandler(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}

	void showMessageDialog(String message) {

		HWCustomDialog.Builder builder = new HWCustomDialog.Builder(
				CompletePWActivity.this, message);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, null);
		builder.createCommon().show();
	}

	/**
	 * If regType in AccountMsg equals BindUser (ignoring case), regType and sdk_login_type are
	 * both cleared and the screen closes without opening BindLoginActivity; otherwise the response
	 * is forwarded as type 15.
	 */
	static void handleCompleteResult(CompletePWActivity activity, String response) {
		try {
			JSONObject rspJson = new JSONObject(response);
			if (rspJson.getInt("result") == 200) {
				String regType = activity.preferences.getString("regType", "");
				String password = activity.passwordEdit.getText().toString().trim();
				activity.sendToHandler(10, rspJson.getString("msg"));
				if (regType.equalsIgnoreCase("BindUser")) {
					activity.preferences.edit().putString("regType", "").commit();
					activity.preferences.edit().putString("sdk_login_type", "").commit();
					activity.finish();
					return;
				}
				Intent intent = new Intent(activity, BindLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 15);
				bundle.putString("regSucc", response);
				bundle.putString("username", activity.username);
				bundle.putString("password", password);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
			activity.sendToHandler(10, rspJson.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			activity.sendToHandler(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}

	// The checks of resetPassword and completePassword: the password, or null after a message
	private String checkedPassword() {
		String password = passwordEdit.getText().toString().trim();
		// Example: abcdef confirmed as abcdeg passes the length check but fails the match, giving
		// the inconsistent-passwords toast. Only the too-short case uses a dialog.
		if ("".equals(password)) {
			sendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_2")));
		} else if (password.length() < 6) {
			showMessageDialog(getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_pass_toast")));
		} else if (!password.equals(confirmPasswordEdit.getText().toString().trim())) {
			sendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_two_password_inconsistent")));
		} else {
			return password;
		}
		return null;
	}

	// CompletePWClickListener's reset: /ResetPassword through ResetPasswordThread
	void resetPassword() {
		String password = checkedPassword();
		if (password != null) {
			new ResetPasswordThread(this, password).start();
		}
	}

	// CompletePWClickListener's register: /Register, or /BindUser for a guest, through BindAccountThread
	void bindAccount() {
		String password = checkedPassword();
		if (password != null) {
			new BindAccountThread(this, verifyCode, password).start();
		}
	}

	// 校验新密码后用验证码重设密码
	static void resetPassword(final CompletePWActivity activity) {
		final String password = activity.passwordEdit.getText().toString().trim();
		String confirmPassword = activity.confirmPasswordEdit.getText().toString().trim();
		final String code = activity.verifyCode;
		if (password == null || "".equals(password)) {
			activity.sendToHandler(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
			return;
		}
		if (password.length() < 6) {
			activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_pass_toast")));
			return;
		}
		if (!password.equals(confirmPassword)) {
			activity.sendToHandler(10, activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_two_password_inconsistent")));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// handleResetResult runs here on the worker thread, which is why its toasts go
				// through sendToHandler.
				String response = WebPageAccess.doResetPassword(true, activity.username, password,
						code);
				handleResetResult(activity, response);
			}
		}.start();
	}

	// 校验密码后完成注册
	static void completePassword(final CompletePWActivity activity) {
		// Registration counterpart of resetPassword(activity); here verifyCode is read inside the
		// thread instead of being captured beforehand.
		final String password = activity.passwordEdit.getText().toString().trim();
		String confirmPassword = activity.confirmPasswordEdit.getText().toString().trim();
		if (password == null || "".equals(password)) {
			activity.sendToHandler(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
			return;
		}
		if (password.length() < 6) {
			activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_pass_toast")));
			return;
		}
		if (!password.equals(confirmPassword)) {
			activity.sendToHandler(10, activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_two_password_inconsistent")));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String response = WebPageAccess.doRegistAccount(activity.username, password,
						activity.verifyCode);
				handleCompleteResult(activity, response);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(ResourceHelper.getIdentifier(CompletePWActivity.this,"R.layout.hw_password_input"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			closeButton = (Button) findViewById(ResourceHelper.getIdentifier(CompletePWActivity.this,"R.id.hw_complete_close"));
			confirmButton = (Button) findViewById(ResourceHelper.getIdentifier(CompletePWActivity.this, "R.id.hw_complete_confirm"));
			passwordEdit = (EditText) findViewById(ResourceHelper.getIdentifier(CompletePWActivity.this, "R.id.hw_complete_pw"));
			confirmPasswordEdit = (EditText) findViewById(ResourceHelper
					.getIdentifier(CompletePWActivity.this,
							"R.id.hw_complete_pw_sure"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same AccountMsg file that BindLoginActivity reads and writes.
		preferences = getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);

		// The screen runs on its fuller parts, which also bind a guest's account.
		handler = new CompletePWHandler(this);
		// Reassigned before setOnClickListener, so both buttons get the CompletePWClickListener
		// object.
		clickListener = new CompletePWClickListener(this);
		closeButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);

		guestFlag = MLSDK.getInstance().getCache("guestFlag");

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			actionType = bundle.getInt("type");
			switch (actionType) {
			case 2005:
			case 2006:
				// Both actions need the account name and code, which arrive as the username and
				// code extras.
				username = bundle.getString("username");
				verifyCode = bundle.getString("code");
				break;
			}
			Log.d("complete", "name:" + username);
		}
	}
}
