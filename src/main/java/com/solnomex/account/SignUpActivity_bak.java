/*
 * Runs a single-page phone sign-up that asks for a country code, phone number, verification code
 * and password on one screen. sendVcode starts a thread to request a code, and submit starts one
 * that sends all three values. handleSendVcodeResult and handleSubmitResult parse JSON with result
 * and msg keys and post the msg to the handler with what 10. A successful request starts a
 * 60-second countdown on the code button, and sending keeps another request or countdown from
 * starting until updateCountdownText clears it at zero. It uses the same AccountMsg key
 * vCodeLeftTimeZC as SignUpActivity, so a countdown saved by either screen resumes in the other.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ml.utils.FontsUtil;
import com.ml.utils.HWCustomDialog;
import com.ml.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity_bak extends Activity {

	private EditText countryCodeField;
	EditText phoneNumField;
	EditText vcodeField;
	EditText passwordField;
	Button agreementButton;
	Button phoneVcodeButton;
	Button passwordToggleButton;
	Button nextStepButton;
	Button closeButton;
	/**
	 * Starts true; onActivityResult overwrites it from xlkstate and sets the checked drawable only
	 * when the new value is true.
	 */
	boolean agreed = true;
	Handler handler;
	/**
	 * Seconds left, read by onDestroy for the saved end time; a rejected code request sets it to
	 * 1.
	 */
	int countdownSeconds;
	/**
	 * Among these methods only markSending sets it, and updateCountdownText clears it at zero;
	 * while it is set, startCountdown and sendVcode return at once.
	 */
	boolean sending;
	private View.OnClickListener clickListener;
	private SharedPreferences prefs;
	/**
	 * Starts false, so onCreate shows the hidden-password drawable and masks the field.
	 */
	boolean passwordVisible = false;
	Dialog dialog;
	String countryCode;

	public SignUpActivity_bak() {
		handler = new SignUpBakHandler(this);
		clickListener = new SignUpBakClickListener(this);
	}

	private void startCountdown(int seconds) {
		if (sending) {
			return;
		} else {
			Thread thread = new SignUpBakCountdownThread(this, seconds);
			thread.start();
			return;
		}
	}

	final void postMessage(int i, String s) {
		Message message = new Message();
		message.what = i;
		message.obj = s;
		if (handler != null)
			handler.sendMessage(message);
	}

	// Shows the remaining seconds on the verification code button
	static void updateCountdownText(SignUpActivity_bak activity, int seconds) {
		// A positive count formats the seconds into hw_yy_forgetmm_4; zero or less restores the
		// label and clears sending.
		if (seconds > 0) {
			activity.phoneVcodeButton.setTextColor(Color.rgb(255, 255, 255));
			activity.phoneVcodeButton.setText(String.format(activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_forgetmm_4")), Integer.valueOf(seconds)));
			return;
		}
		activity.phoneVcodeButton.setTextColor(Color.rgb(255, 255, 255));
		activity.phoneVcodeButton.setText(activity.getString(ResourceHelper.getIdentifier(activity,
				"R.string.hw_yy_signup_btn_vcode")));
		activity.sending = false;
	}

	static void handleSendVcodeResult(SignUpActivity_bak activity, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A rejected request starts no countdown and only sets countdownSeconds to 1.
			if (json.getInt("result") != 200) {
				activity.countdownSeconds = 1;
			} else {
				activity.startCountdown(60);
			}
			activity.postMessage(10, json.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String content) {
		HWCustomDialog.Builder builder = new HWCustomDialog.Builder(this, content);
		builder.setPositiveButton(new SignUpBakDismissListener(this), null);
		HWCustomDialog builderView = builder.createCommon();
		builderView.show();
	}

	static void handleSubmitResult(SignUpActivity_bak activity, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Success posts the server's msg and finishes; any other result posts msg and stays on
			// this screen.
			if (json.getInt("result") == 200) {
				activity.passwordField.getText().toString().trim();
				activity.postMessage(10, json.getString("msg"));
				activity.finish();
				return;
			}
			activity.postMessage(10, json.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void sendVcode(SignUpActivity_bak activity) {
		if (!activity.sending) {
			String phone = activity.phoneNumField.getText().toString().trim();
			// Only the phone number is checked here; the country field is not.
			if (phone != null && !"".equals(phone)) {
				// the field holds a typed code, or the picked one as "86 Name"
				activity.countryCode = activity.countryCodeField.getText().toString().trim().split(" ")[0];
				new SignUpBakVcodeThread(activity, phone).start();
				return;
			}
			activity.postMessage(10,
					activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_forgetmm_6")));
		}
	}

	static void submit(SignUpActivity_bak activity) {
		String phone = activity.phoneNumField.getText().toString().trim();
		String code = activity.vcodeField.getText().toString().trim();
		String password = activity.passwordField.getText().toString().trim();
		// Phone, code and password must all be non-empty, and any missing one shows the same
		// hw_yy_login_2 dialog.
		if (phone != null && !"".equals(phone)) {
			if (code != null && !"".equals(code)) {
				if (password != null && !"".equals(password)) {
					// The first word of the country field becomes countryCode, so "86 Name" gives
					// 86.
					activity.countryCode = activity.countryCodeField.getText().toString().trim().split(" ")[0];
					new SignUpBakSubmitThread(activity, phone, password, code).start();
					return;
				}
				activity.showDialog(activity.getString(ResourceHelper.getIdentifier(activity,
						"R.string.hw_yy_login_2")));
				return;
			}
			activity.showDialog(activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
			return;
		}
		activity.showDialog(activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
	}

	/**
	 * Marks a code request as in progress, which blocks further sendVcode calls and countdown
	 * starts until the count reaches zero.
	 */
	static void markSending(SignUpActivity_bak activity) {
		activity.sending = true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2004 is handled, and its extras are read without a null check.
		if (resultCode == 2004) {
			Bundle bundle = data.getExtras();
			String countryNum = bundle.getString("countrynum");
			String nameJx = bundle.getString("namejx");
			agreed = bundle.getBoolean("xlkstate");
			if (agreed) {
				agreementButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.hw_yy_bind_zdk"));
			}
			countryCode = countryNum;
			// Stored as number and name, for example "86 Name", which sendVcode and submit split
			// back to 86.
			countryCodeField.setText(countryNum + " " + nameJx);
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			// A layout failure is only printed, and the lookups below still run.
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_guest_to_bind_user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			agreementButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_binduser_xlk"));
			phoneVcodeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_binduser_getVcode"));
			passwordToggleButton = (Button) findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_binduser_phone_visit"));
			nextStepButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_binduser_nextstep"));
			closeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_bind_close"));
			countryCodeField = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_binduser_area"));
			phoneNumField = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_binduser_phone_num"));
			vcodeField = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_binduser_vcode"));
			passwordField = (EditText) findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_binduser_phone_num_pwd"));
			FontsUtil.setFonts(this, phoneNumField);
			FontsUtil.setFonts(this, vcodeField);
			FontsUtil.setFonts(this, passwordField);
			// Applies the initial visibility: visible uses the shown drawable and plain text,
			// hidden uses the masked drawable and password masking.
			if (passwordVisible) {
				passwordToggleButton.setBackgroundResource(ResourceHelper.getIdentifier(this,
						"R.drawable.hw_yy_bind_mm_xs"));
				passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordToggleButton.setBackgroundResource(ResourceHelper.getIdentifier(this,
						"R.drawable.hw_yy_bind_mm_yc"));
				passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		agreementButton.setOnClickListener(clickListener);
		phoneVcodeButton.setOnClickListener(clickListener);
		passwordToggleButton.setOnClickListener(clickListener);
		nextStepButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		prefs = getSharedPreferences("AccountMsg", MODE_PRIVATE);
		// vCodeLeftTimeZC holds the end time in milliseconds. A past or 0 value gives no
		// countdown, and 45,500 ms left resumes at 45 seconds.
		long difference = prefs.getLong("vCodeLeftTimeZC", 0) - System.currentTimeMillis();
		if (difference > 0) {
			startCountdown((int) difference / 1000);
		}

	}

	// Saves when the running countdown ends so it can resume on the next open
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor editor;
		if (sending) {
			// Saves now plus the remaining seconds as milliseconds, for example 20 seconds left
			// stores now + 20,000; 0 is stored when idle.
			editor = prefs.edit().putLong("vCodeLeftTimeZC", System.currentTimeMillis() + countdownSeconds * 1000);
		} else {
			editor = prefs.edit().putLong("vCodeLeftTimeZC", 0);
		}
		editor.commit();
	}

}
