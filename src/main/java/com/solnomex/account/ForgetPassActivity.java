/*
 * Runs the password-recovery screen, where the user proves ownership of a phone number or email
 * address with a verification code and then moves on to set a new password. A ViewPager holds a
 * phone page and an email page, and accountType records which page is active. requestVcode and
 * verifyCode validate the input and start worker threads, and handleVcodeResult and
 * handleVerifyResult parse the JSON replies. The resend countdown survives the activity being
 * destroyed: onDestroy saves a deadline in the AccountMsg preferences and onCreate reads it back.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity{

	ViewPager viewPager; 
	private List pageViews;
	private View phoneView;
	private View emailView;
	TextView phoneTab;
	TextView emailTab;
	Button closeButton;
	ImageView accountHintLine;
	ImageView generalHintLine;
	Button toggleButton;
	/**
	 * Holds the xlkstate extra last returned by the country picker; onActivityResult changes the
	 * toggle's background only when it is true.
	 */
	boolean xlkChecked = true;
	Button phoneVcodeButton;
	Button phoneNextButton;
	EditText areaCodeEdit;
	EditText phoneEdit;
	EditText phoneCodeEdit;
	Button emailVcodeButton;
	Button emailNextButton;
	EditText emailEdit;
	EditText emailCodeEdit;
	Dialog dialog;
	int accountType = 1; //1:手机 2：email
	/**
	 * Blocks startCountdown from starting a second countdown; in this class it is cleared only
	 * when updateCountdownText reaches zero.
	 */
	boolean vcodeCounting;
	/**
	 * Seconds left, which onDestroy turns into a saved deadline; a failed send request sets it to
	 * 1.
	 */
	int vcodeWaitSeconds;
	/**
	 * Numeric prefix of the area code field, set by requestVcode, verifyCode or the country
	 * picker, and joined to the phone number when the new-password screen opens.
	 */
	String countryCode;
	private SharedPreferences preferences;
	Handler handler = new ForgetPassHandler(this);
	private View.OnClickListener clickListener = new ForgetPassClickListener(this);

	/**
	 * Returns at once while a countdown is running, so neither repeated taps nor a restored
	 * deadline can start a second ForgetPassCountdownThread.
	 */
	private void startCountdown(int secs) {
		if(vcodeCounting){
			return;
		}
		ForgetPassCountdownThread thread = new ForgetPassCountdownThread(this, secs);
		thread.start();
	}
	/**
	 * Wraps the text in a Message with what set to type and queues it on handler; nothing is sent
	 * when handler is null. Every user-facing text in this class uses type 10.
	 */
	final void sendMessage(int type, String msg){
	  	Message mg = new Message();
		mg.what = type;
		mg.obj = msg;
		if(handler != null)
		handler.sendMessage(mg);
	}
	//刷新获取验证码按钮上的倒计时
	static void updateCountdownText(ForgetPassActivity activity, int secs){
		// Only the button on the page named by accountType is updated. A positive secs fills the
		// countdown format string, while zero or less restores the normal label and clears
		// vcodeCounting so a new code can be requested.
		if(activity.accountType == 1){
			if(secs > 0){
				activity.phoneVcodeButton.setTextColor(Color.rgb(255, 255, 255));
				activity.phoneVcodeButton.setText(String.format(activity.getString(ResourceHelper.getIdentifier(activity,"R.string.hw_yy_forgetmm_4")), secs));
				return;
			}
			activity.phoneVcodeButton.setTextColor(Color.rgb(255, 255, 255));
			activity.phoneVcodeButton.setText(activity.getString(ResourceHelper.getIdentifier(activity,"R.string.hw_yy_signup_btn_vcode")));
			activity.vcodeCounting = false;
			return;
		}
		if(activity.accountType == 2){
			if(secs > 0){
				activity.emailVcodeButton.setTextColor(Color.rgb(255, 255, 255));
				activity.emailVcodeButton.setText(String.format(activity.getString(ResourceHelper.getIdentifier(activity,"R.string.hw_yy_forgetmm_4")), secs));
				return;
			}
			activity.emailVcodeButton.setTextColor(Color.rgb(255, 255, 255));
			activity.emailVcodeButton.setText(activity.getString(ResourceHelper.getIdentifier(activity,"R.string.hw_yy_signup_btn_vcode")));
			activity.vcodeCounting = false;
		}
	}
	//处理获取验证码的返回结果
	static void handleVcodeResult(ForgetPassActivity activity, String response){
		try {
			JSONObject json = new JSONObject(response);
			// Any result other than 200 sets the wait to 1 instead of starting the 60-second
			// countdown; either way the server's msg text is shown.
			if(json.getInt("result") != 200){
				activity.vcodeWaitSeconds = 1;
			}else{
				activity.startCountdown(60);
			}
			activity.sendMessage(10, json.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			// If the reply is not valid JSON or lacks result or msg, a generic string is shown
			// instead.
			activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}
	private void showMessageDialog(String content) {
		HWCustomDialog.Builder customBuilder = new HWCustomDialog.Builder(this, content);
		// The positive button is wired to DismissDialogListener, and the dialog is shown directly
		// rather than through the handler.
		customBuilder.setPositiveButton(new DismissDialogListener(this), null);
		Dialog dialog = customBuilder.createCommon();
		dialog.show();
	}
	//处理校验验证码的返回结果，成功后进入设置新密码页面
	static void handleVerifyResult(ForgetPassActivity activity, String response){
		try {
			JSONObject json = new JSONObject(response);
			// On failure only the msg is shown and the page stays as it is.
			if(json.getInt("result") != 200){
				activity.sendMessage(10, json.getString("msg"));
				return;
			}
			activity.sendMessage(10, json.getString("msg"));
			// On success the next screen receives type 2005 plus the account and code just
			// verified. For the phone page the username is countryCode, a dash and the number, so
			// 86 and 5551234 become 86-5551234; countryCode must therefore already have been set
			// by verifyCode.
			if(activity.accountType == 1){
				Intent intent = new Intent(activity, CompletePWActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("type", 2005);
				bd.putString("username", activity.countryCode + "-" + activity.phoneEdit.getText().toString().trim());
				bd.putString("code", activity.phoneCodeEdit.getText().toString().trim());
				intent.putExtras(bd);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
			if(activity.accountType == 2){
				Intent intent = new Intent(activity, CompletePWActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("type", 2005);
				// The email page passes the address as entered, with no prefix.
				bd.putString("username", activity.emailEdit.getText().toString().trim());
				bd.putString("code", activity.emailCodeEdit.getText().toString().trim());
				intent.putExtras(bd);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}
	//校验账号和验证码
	static void verifyCode(ForgetPassActivity activity, int type){
		String account = "";
		String code = "";
		// Type 1 reads the phone page and type 2 the email page; any other type leaves both
		// strings empty, which ends in the prompt below.
		if(type == 1){
			account = activity.phoneEdit.getText().toString().trim();
			code = activity.phoneCodeEdit.getText().toString().trim();
			// 区号栏里是输入的区号，或选择后的 "86 Name"
			activity.countryCode = activity.areaCodeEdit.getText().toString().trim().split(" ")[0];
		}else if(type == 2){
			account = activity.emailEdit.getText().toString().trim();
			code = activity.emailCodeEdit.getText().toString().trim();
		}
		// A missing account and a missing code both show the same hw_yy_login_2 prompt;
		// CheckCodeThread starts only when both are filled.
		if(account != null && !"".equals(account)){
			if(code != null && !"".equals(code)){
				new CheckCodeThread(activity, type, account, code).start();
				return;
			}
			activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity,"R.string.hw_yy_login_2")));
			return;
		}
		activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity,"R.string.hw_yy_login_2")));
	}
	//请求发送验证码
	static void requestVcode(ForgetPassActivity activity){
		// Does nothing while a countdown is running, so a code cannot be resent early.
		if(!activity.vcodeCounting){
			String account;
			String resName;
			if(activity.accountType == 1){
				account = activity.phoneEdit.getText().toString().trim();
				// The area code is checked before the phone number, so an empty area field is
				// reported first.
				String area = activity.areaCodeEdit.getText().toString().trim();
				if(area == null || "".equals(area)){
					resName = "R.string.hw_yy_reg_countrycode";
					activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, resName)));
					return;
				}
				if(account == null || "".equals(account)){
					resName = "R.string.hw_yy_forgetmm_6";
					activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, resName)));
					return;
				}
				// Keeps only the part before the first space, so "86 Name" becomes "86".
				activity.countryCode = area.split(" ")[0];
			}else{
				// Every accountType other than 1 is treated as the email page.
				account = activity.emailEdit.getText().toString().trim();
				if(account == null || "".equals(account)){
					resName = "R.string.hw_yy_forgetmm_7";
					activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, resName)));
					return;
				}
			}
			int type = activity.accountType;
			new SendCodeThread(activity, type, account).start();
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 2004 is the result code the country picker answers with; any other result leaves the
        // form unchanged.
        if(resultCode == 2004){
             Bundle bd = data.getExtras();
             //获取传过来的国家信息
             bd.getString("name");
             String country = bd.getString("namejx");
             String countrynum = bd.getString("countrynum");
             xlkChecked = bd.getBoolean("xlkstate");
			if(xlkChecked){
				toggleButton.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.hw_yy_bind_zdk"));
			}
			countryCode = countrynum;
             // Written as number, space, name, the shape that requestVcode and verifyCode split on
             // the first space.
             String area=countrynum + " " + country;
			areaCodeEdit.setText(area);
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_forgetpw"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			viewPager = (ViewPager) findViewById(ResourceHelper.getIdentifier(this,"R.id.forget_vPager")); 
			// Page order is phone then email, so index 0 matches the default accountType of 1.
			pageViews = new ArrayList(); 
			LayoutInflater inflater = getLayoutInflater();   
			phoneView = inflater.inflate(ResourceHelper.getIdentifier(this, "R.layout.hw_forgetpw_phone"), null);
			emailView = inflater.inflate(ResourceHelper.getIdentifier(this, "R.layout.hw_forgetpw_email"), null);
			
			// Each page's widgets are looked up in that page's own inflated view, because the
			// pages are not yet part of the activity layout at this point.
			toggleButton = (Button) phoneView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_xlk"));
			phoneVcodeButton = (Button) phoneView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_getVcode"));
			phoneNextButton = (Button) phoneView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_nextstep"));
			areaCodeEdit = (EditText) phoneView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_area"));
			phoneEdit = (EditText) phoneView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_phone_num"));
			phoneCodeEdit = (EditText) phoneView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_vcode"));
			emailNextButton = (Button) emailView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_email_nextstep"));
			emailVcodeButton= (Button) emailView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_email_getVcode"));
			emailEdit = (EditText) emailView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_email_num"));
			emailCodeEdit = (EditText) emailView.findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_email_vcode"));
			accountHintLine = (ImageView) findViewById(ResourceHelper.getIdentifier(this,"R.id.account_hint_line"));
			generalHintLine = (ImageView) findViewById(ResourceHelper.getIdentifier(this,"R.id.general_hint_line"));
			
			phoneTab = (TextView) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_phone"));
			emailTab = (TextView) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_email"));
			closeButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_forget_close"));
			pageViews.add(phoneView); 
			pageViews.add(emailView); 
			viewPager.setAdapter(new ForgetPassPagerAdapter(this, pageViews));
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new ForgetPassPageChangeListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		phoneTab.setOnClickListener(clickListener);
		emailTab.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		toggleButton.setOnClickListener(clickListener);
		phoneVcodeButton.setOnClickListener(clickListener);
		phoneNextButton.setOnClickListener(clickListener);
		emailVcodeButton.setOnClickListener(clickListener);
		emailNextButton.setOnClickListener(clickListener);
		
		preferences = getSharedPreferences("AccountMsg", MODE_PRIVATE);
		// The saved value is an absolute deadline in milliseconds. A deadline 45,500 ms ahead
		// gives leftTime 45500 and a 45-second countdown, while 0 or a past deadline leaves
		// nothing to resume.
		long leftTime = preferences.getLong("vCodeLeftTimeMM", 0) - System.currentTimeMillis();
		if(leftTime > 0){
			startCountdown((int) leftTime/1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves now plus the remaining seconds as the deadline, or 0 when idle so the next visit
		// starts without a countdown.
		if(vcodeCounting){
			preferences.edit().putLong("vCodeLeftTimeMM",System.currentTimeMillis() + vcodeWaitSeconds*1000).commit();
		}else{
			preferences.edit().putLong("vCodeLeftTimeMM",0).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens BindLoginActivity and closes this screen instead of using the default back
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ForgetPassActivity.this,
					BindLoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
