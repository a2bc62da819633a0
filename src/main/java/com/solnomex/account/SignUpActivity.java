/*
 * Runs a two-page sign-up screen, phone at page 0 and email at page 1, where the user requests a
 * verification code and then has it checked before moving on to set a password. sendVcode and
 * verifyVcode read the fields and start background threads. The static result handlers parse JSON
 * with result and msg keys and post text to the handler with what 10. A successful request starts
 * a 60-second countdown on the current page's code button, and sending blocks another request
 * while it runs. The countdown's end time is kept under vCodeLeftTimeZC in the AccountMsg
 * preferences, so reopening the screen resumes it.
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
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ml.utils.HWCustomDialog;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity {

	EditText countryCodeField;
	EditText phoneNumField;
	EditText phoneVcodeField;
	EditText emailField;
	EditText emailVcodeField;
	TextView phoneTab;
	TextView emailTab;
	Button agreementButton;
	Button phoneVcodeButton;
	Button emailVcodeButton;
	Button nextStepButton;
	Button emailNextStepButton;
	Button closeButton;
	/**
	 * Starts true; onActivityResult overwrites it from the xlkstate extra and sets the checked
	 * drawable only when the new value is true.
	 */
	boolean agreed = true;
	Handler handler;
	/**
	 * Seconds left in the countdown, read by onDestroy to save its end time; a rejected send sets
	 * it to 1.
	 */
	int countdownSeconds;
	/**
	 * True while a countdown runs: startCountdown and sendVcode do nothing while it is set, and
	 * updateCountdownText clears it when the count reaches zero.
	 */
	boolean sending;
	private View.OnClickListener clickListener;
	SharedPreferences prefs;
	Dialog dialog;
	String guestFlag;
	/**
	 * Country number for the phone account, taken from the first word of the country field or from
	 * the picker's countrynum extra.
	 */
	String countryCode;
	/**
	 * In the static helpers 1 selects the phone page and 2 the email page; it starts at 0, which
	 * sendVcode treats like email.
	 */
	int accountType;
	private List pages;
	ViewPager pager;
	ImageView accountHintLine;
	ImageView generalHintLine;
	private View phoneView;
	private View emailView;

	public SignUpActivity() {
		handler = new SignUpHandler(this);
		clickListener = new SignUpClickListener(this);
	}

	/**
	 * Starts a CountdownThread for the given seconds unless sending is already set, so a second
	 * call during a countdown is ignored.
	 */
	private void startCountdown(int seconds) {
		if (sending) {
			return;
		} else {
			Thread thread = new CountdownThread(this, seconds);
			thread.start();
			return;
		}
	}

	/**
	 * Wraps what and the text in a Message for the handler; with no handler the message is
	 * dropped.
	 */
	final void postMessage(int i, String s) {
		Message message = new Message();
		message.what = i;
		message.obj = s;
		if (handler != null)
			handler.sendMessage(message);
	}

	// Shows the remaining seconds on the verification code button of the current page
	static void updateCountdownText(SignUpActivity activity, int seconds) {
		// Account types other than 1 and 2 change nothing. A positive count formats the seconds
		// into the hw_yy_forgetmm_4 string, and zero or less restores the button's label.
		if (activity.accountType == 1) {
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
			return;
		}
		if (activity.accountType == 2) {
			if (seconds > 0) {
				activity.emailVcodeButton.setTextColor(Color.rgb(255, 255, 255));
				activity.emailVcodeButton.setText(String.format(activity.getString(ResourceHelper.getIdentifier(activity,
						"R.string.hw_yy_forgetmm_4")), Integer.valueOf(seconds)));
				return;
			}
			activity.emailVcodeButton.setTextColor(Color.rgb(255, 255, 255));
			activity.emailVcodeButton.setText(activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_signup_btn_vcode")));
			activity.sending = false;
		}
	}

	/**
	 * Any response other than 200 still posts the server's "msg". Malformed JSON or a missing key
	 * shows the generic network error.
	 */
	static void handleSendVcodeResult(SignUpActivity activity, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A rejected send starts no countdown and only sets countdownSeconds to 1.
			if (json.getInt("result") != 200) {
				activity.countdownSeconds = 1;
			} else {
				activity.startCountdown(60);
			}
			activity.postMessage(10, json.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}

	/**
	 * Shows a one-button dialog whose positive button uses a SignUpDismissListener bound to this
	 * activity.
	 */
	private void showDialog(String content) {
		HWCustomDialog.Builder builder = new HWCustomDialog.Builder(this, content);
		builder.setPositiveButton(new SignUpDismissListener(this), null);
		HWCustomDialog builderView = builder.createCommon();
		builderView.show();
	}

	// On a successful check, continues to the password screen with the verified account
	static void handleVerifyResult(SignUpActivity activity, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A rejected check shows the server's msg and stays on this screen.
			if (json.getInt("result") != 200) {
				activity.postMessage(10, json.getString("msg"));
				return;
			}
			// Both branches start CompletePWActivity with type 2006, the account as username and
			// the trimmed code, then finish this screen.
			if (activity.accountType == 1) {
				Intent intent = new Intent(activity, CompletePWActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2006);
				// Country code and number are joined with a dash, so 86 and 12345 give "86-12345".
				// countryCode is the code in the field when the code was checked, typed or picked.
				bundle.putString("username", activity.countryCode + "-" + activity.phoneNumField.getText().toString().trim());
				bundle.putString("code", activity.phoneVcodeField.getText().toString().trim());
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
			} else if (activity.accountType == 2) {
				Intent intent = new Intent(activity, CompletePWActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2006);
				bundle.putString("username", activity.emailField.getText().toString().trim());
				bundle.putString("code", activity.emailVcodeField.getText().toString().trim());
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
			}
			// Runs after either branch for a 200 result too, so the server's msg is posted even
			// when the screen has just moved on.
			activity.postMessage(10, json.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}

	// type 1 checks the phone page, type 2 the email page
	static void verifyVcode(SignUpActivity activity, int type) {
		// Both start empty, so a type other than 1 or 2 falls through to the hw_yy_login_2 dialog
		// below.
		String account = "";
		String code = "";
		if (type == 1) {
			account = activity.phoneNumField.getText().toString().trim();
			code = activity.phoneVcodeField.getText().toString().trim();
			// the field holds a typed code, or the picked one as "86 Name"
			activity.countryCode = activity.countryCodeField.getText().toString().trim().split(" ")[0];
		} else if (type == 2) {
			account = activity.emailField.getText().toString().trim();
			code = activity.emailVcodeField.getText().toString().trim();
		}
		// An empty account or an empty code shows the same hw_yy_login_2 dialog; a
		// CheckVerifyCodeThread starts only when both are present.
		if (account != null && !"".equals(account)) {
			if (code != null && !"".equals(code)) {
				new CheckVerifyCodeThread(activity, type, account, code).start();
				return;
			}
			activity.showDialog(activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
			return;
		}
		activity.showDialog(activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
	}

	static void sendVcode(SignUpActivity activity) {
		if (!activity.sending) {
			String account;
			if (activity.accountType == 1) {
				account = activity.phoneNumField.getText().toString().trim();
				String area = activity.countryCodeField.getText().toString().trim();
				// The country field is checked before the number, so with both empty only the
				// country code prompt appears.
				if (area == null || "".equals(area)) {
					activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
							"R.string.hw_yy_reg_countrycode")));
					return;
				}
				if (account == null || "".equals(account)) {
					activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
							"R.string.hw_yy_forgetmm_6")));
					return;
				}
				// Only the first word is kept, so a picked "86 Name" and a typed "86" both give
				// 86.
				activity.countryCode = area.split(" ")[0];
			} else {
				// Any account type other than 1 takes this branch, including the default 0.
				account = activity.emailField.getText().toString().trim();
				if (account == null || "".equals(account)) {
					activity.postMessage(10, activity.getString(ResourceHelper.getIdentifier(activity,
							"R.string.hw_yy_forgetmm_7")));
					return;
				}
			}
			int type = activity.accountType;
			new SendVerifyCodeThread(activity, type, account).start();
		}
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
			// Stored as number and name, for example 86 and Name give "86 Name", which sendVcode
			// and verifyVcode split back to 86.
			String countryCodeText = countryNum + " " + nameJx;
			countryCodeField.setText(countryCodeText);
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_signup"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		prefs = getSharedPreferences("AccountMsg", MODE_PRIVATE);
		try {
			pager = (ViewPager) findViewById(ResourceHelper.getIdentifier(this, "R.id.reg_vPager"));
			// Both pages are inflated without a parent and handed to the pager through pages, so
			// their fields are looked up on those views rather than on the activity.
			pages = new ArrayList();
			LayoutInflater inflater = getLayoutInflater();
			phoneView = inflater.inflate(ResourceHelper.getIdentifier(this, "R.layout.hw_signup_phone"), null);
			emailView = inflater.inflate(ResourceHelper.getIdentifier(this, "R.layout.hw_signup_email"), null);
			agreementButton = (Button) phoneView
					.findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_signup_xlk"));
			phoneVcodeButton = (Button) phoneView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_signup_getVcode"));
			nextStepButton = (Button) phoneView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_signup_nextstep"));
			countryCodeField = (EditText) phoneView
					.findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_signup_area"));
			phoneNumField = (EditText) phoneView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_signup_phone_num"));
			phoneVcodeField = (EditText) phoneView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_signup_vcode"));
			emailNextStepButton = (Button) emailView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_email_nextstep"));
			emailVcodeButton = (Button) emailView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_sign_email_getVcode"));
			emailField = (EditText) emailView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_signup_email_num"));
			emailVcodeField = (EditText) emailView.findViewById(ResourceHelper.getIdentifier(this,
					"R.id.hw_signup_email_vcode"));
			phoneTab = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_signup_phone"));
			emailTab = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_signup_email"));
			accountHintLine = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "R.id.account_hint_line"));
			generalHintLine = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "R.id.general_hint_line"));
			closeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_signup_close"));

			pages.add(phoneView);
			pages.add(emailView);
			pager.setAdapter(new ViewPagerAdapter(this, pages));
			pager.setCurrentItem(0);
			pager.setOnPageChangeListener(new TabPageChangeListener(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
		phoneTab.setOnClickListener(clickListener);
		emailTab.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		agreementButton.setOnClickListener(clickListener);
		phoneVcodeButton.setOnClickListener(clickListener);
		nextStepButton.setOnClickListener(clickListener);
		emailVcodeButton.setOnClickListener(clickListener);
		emailNextStepButton.setOnClickListener(clickListener);

		prefs = getSharedPreferences("AccountMsg", MODE_PRIVATE);
		// A guestFlag of "1" later keeps the back key from opening BindLoginActivity.
		guestFlag = MLSDK.getInstance().getCache("guestFlag");
		// vCodeLeftTimeZC holds the countdown's end time in milliseconds; 0 or a past time gives a
		// non-positive difference and no countdown.
		long difference = prefs.getLong("vCodeLeftTimeZC", 0) - System.currentTimeMillis();
		if (difference > 0) {
			// The remaining milliseconds become whole seconds, for example 45,500 ms left resumes
			// at 45.
			startCountdown((int) difference / 1000);
		}

	}

	// Saves when the running countdown ends so it can resume on the next open
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor editor;
		if (sending) {
			// Saves now plus the remaining seconds in milliseconds, for example 20 seconds left
			// stores now + 20,000.
			editor = prefs.edit().putLong("vCodeLeftTimeZC", System.currentTimeMillis() + countdownSeconds * 1000);
		} else {
			// Storing 0 makes the difference in onCreate negative, so no countdown resumes.
			editor = prefs.edit().putLong("vCodeLeftTimeZC", 0);
		}
		editor.commit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unless the cached guestFlag is "1", back opens BindLoginActivity before this screen
			// finishes; the key is consumed either way.
			if (guestFlag == null || !guestFlag.equals("1")) {
				Intent intentBindLogin = new Intent(SignUpActivity.this, BindLoginActivity.class);
				startActivity(intentBindLogin);
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
