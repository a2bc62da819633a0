/*
 * Logs in with a phone number and a verification code. Each button click starts a background
 * thread that calls WebPageAccess and sends the response text to the handler field, which runs the
 * result methods on the main thread: 17 for the code request, 20 for the login, 14 for each
 * countdown tick and 10 for toasts. A 60-second resend cooldown is tracked by bGeting and
 * leftTimes. onDestroy saves the cooldown's end time in the AccountInfo preferences, and onCreate
 * resumes it from there.
 */
package com.solnomex.account;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.utils.ResourceHelper;
import com.melredor.MLBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLogin extends MLBaseActivity {
 Button btn_sms_backto_login;
 Button btn_sms_getvcode;
 Button btn_sms_login_sure;
 Button btn_user_service;
 Button btn_sms_reg_phone;
 /**
  * True while a cooldown is running; getPhoneVcode and setVcodeBtnState both return early while it
  * is set.
  */
 boolean bGeting;
 SharedPreferences preferences;
 /**
  * Seconds left in the cooldown. The countdown thread writes it, and onDestroy reads it to save
  * the end time.
  */
 int leftTimes;
 private TextView edt_sms_username,edt_sms_vcode;
 
 /**
  * One listener serves every button, matching the clicked view by reference rather than by id.
  */
 private View.OnClickListener OCL = new View.OnClickListener(){
	  public void onClick(View v){
		  if(v==btn_sms_backto_login){
			  finish();
		  }else if(v==btn_sms_reg_phone){
			  ActivityUtil.skip(SmsLogin.this, AccountRegist.class);
		  }else if(v==btn_sms_login_sure){
			  smsLogin();
		  }else if(v==btn_sms_getvcode){
			  getPhoneVcode();
		  }
	  }
  }; 
  
/**
 * Views are found by names that ResourceHelper resolves at runtime; this must run after
 * setContentView, or findViewById finds nothing.
 */
private void initData(){
	
	this.edt_sms_username = (TextView)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_username"));
	this.edt_sms_vcode = (TextView)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_vcode"));

	this.btn_sms_getvcode = (Button)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.sms_btn_getVcode"));
	this.btn_sms_login_sure  = (Button)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_submit"));
	this.btn_user_service = (Button)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
	this.btn_sms_reg_phone = (Button)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_phong_login"));
	this.btn_sms_backto_login = (Button)this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_backto_login"));
}

/**
 * Must follow initData, because it registers the listener on the fields that initData fills.
 */
private void bindEvent(){
	this.btn_sms_getvcode.setOnClickListener(OCL);
	this.btn_sms_login_sure.setOnClickListener(OCL);
	this.btn_user_service.setOnClickListener(OCL);
	this.btn_sms_reg_phone.setOnClickListener(OCL);
	this.btn_sms_backto_login.setOnClickListener(OCL);
}

/**
 * Worker threads use this to reach the main thread; the message is dropped when handler is null.
 */
final void SendToHandler(int what,String value)
{
	Message msg = new Message();
	msg.what = what;
	msg.obj = value;
    if (this.handler != null) {
      this.handler.sendMessage(msg);
    }
}

/**
 * Positive counts show the remaining-time text on the button. At 0 the button goes back to its
 * get-code look and bGeting is cleared, which lets getPhoneVcode send again. The countdown
 * thread's last tick is 0, so the cooldown ends here.
 */
final void ShowBtnState(int leftTimes)
{
	if (leftTimes > 0)
	{
		btn_sms_getvcode.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_btn_get_vercode1"));
		btn_sms_getvcode.setTextColor(Color.rgb(255, 255, 255));
		btn_sms_getvcode.setText(String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), new Object[] { Integer.valueOf(leftTimes) }));
	}
	else
	{
		btn_sms_getvcode.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_btn_get_vercode"));
		btn_sms_getvcode.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
		bGeting = false;
	}
}

/**
 * Starts the 60-second cooldown only when result is 200, but toasts the server's msg either way;
 * text that is not valid JSON shows the generic error string instead.
 */
final void getVcodeFinish(String response)
{
	try
	{
		JSONObject json = new JSONObject(response);
		if (json.getInt("result") == 200) {
			setVcodeBtnState(60);
		}
		SendToHandler(10, json.getString("msg"));
	}
	catch (JSONException e)
	{
		e.printStackTrace();
		SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_10")));
	}
}

/**
 * On result 200 it tags the data with loginType phone, saves the refresh token and the auto-login
 * flags, reports success and closes the screen. Any other result reports failure with its code and
 * toasts the server's msg.
 */
final void smsPhoneLoginFinish(String response)
{
	try
	{
		JSONObject json = new JSONObject(response);
		int result = json.getInt("result");
		if (result == 200)
		{
			JSONObject data = json.getJSONObject("data");
			data.put("loginType", "phone");
			this.preferences.edit().putString("refreshToken", data.getString("refreshToken")).commit();
			this.preferences.edit().putBoolean("bAutoLogin", true).commit();
			this.preferences.edit().putBoolean("flag2", true).commit();
			this.preferences.edit().putString("loginType", "phone").commit();
			if (MelreDor.getLoginCallback() != null) {
				MelreDor.getLoginCallback().onSuccess(json.getJSONObject("data"));
			}
			finish();
		}
		else
		{
			if (MelreDor.getLoginCallback() != null) {
				MelreDor.getLoginCallback().onFailure(result);
			}
			SendToHandler(10, json.getString("msg"));
		}
	}
	catch (JSONException e)
	{
		e.printStackTrace();
		SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_10")));
	}
}

/**
 * Runs nTimes ticks. For 60 it posts 59, 58 and so on down to 0, one second apart, and the final 0
 * makes ShowBtnState clear bGeting.
 */
private void setVcodeBtnState(final int nTimes)
{
	if (this.bGeting) {
		return;
	}
	this.bGeting = true; // before the thread starts, so a second call returns above
	// counts down once per second and refreshes the button text
	new Thread() {
		@Override
		public void run() {
			leftTimes = nTimes;
			bGeting = true;
			while (leftTimes > 0) {
				leftTimes--;
				SendToHandler(14, Integer.toString(leftTimes));
				SystemClock.sleep(1000L);
			}
		}
	}.start();
}

/**
 * Does nothing while a cooldown runs. An empty trimmed number shows a prompt instead of sending a
 * request. The network call runs off the main thread, and its reply comes back as code 17.
 */
protected void getPhoneVcode()
{
	if (bGeting) {
		return;
	}
	final String sName = edt_sms_username.getText().toString().trim();
	if (TextUtils.isEmpty(sName))
	{
		SendToHandler(10, getString(ResourceHelper.getIdentifier(
				this, "R.string.ml_tt_login_12")));
		return;
	}
	new Thread() {
		@Override
		public void run() {
			SendToHandler(17, WebPageAccess.doGetVcodeForAccount(sName));
		}
	}.start();
}

/**
 * Both trimmed fields must be non-empty. The number is checked first, so when both are empty only
 * its prompt appears. The reply comes back as code 20.
 */
protected void smsLogin()
{
	final String s1 = this.edt_sms_username.getText().toString().trim();
	final String s2 = this.edt_sms_vcode.getText().toString().trim();
	
	if (TextUtils.isEmpty(s1)){
		this.SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
		return;
	}
 
	if(TextUtils.isEmpty(s2)){
	     this.SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
	     return;
	}
	new Thread() {
		@Override
		public void run() {
			SendToHandler(20, WebPageAccess.doPhoneLogin(s1, s2));
		}
	}.start();
}

/**
 * Created along with the activity on the main thread, so its callbacks run there; codes not listed
 * fall to default and are ignored.
 */
Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 10:
			Toast.makeText(SmsLogin.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
			break;
		case 14: {
			ShowBtnState(Integer.parseInt(msg.obj.toString()));
			break;
		}
		case 17: {
			getVcodeFinish(msg.obj.toString());
			break;
		}
		case 20: {
			smsPhoneLoginFinish(msg.obj.toString());
			break;
		}
		}
	}
};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_sms_login"));
    this.preferences = this.getSharedPreferences("AccountInfo", MODE_PRIVATE);
    
    this.initData();
    this.bindEvent();
  	// vCodeLeftTime holds the wall-clock end of the last cooldown, or 0. A saved end 25,900 ms
  	// ahead gives diffTime 25,900, which becomes 25 after the integer division, so the countdown
  	// resumes at 25.
  	long lastTimes = this.preferences.getLong("vCodeLeftTime", 0L);
  	long diffTime = lastTimes - System.currentTimeMillis();
  	if (diffTime > 0L)
  	{
  		diffTime /= 1000L;
  		setVcodeBtnState((int)diffTime);
  	}

  }
 
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // With 40 seconds left it saves now plus 40,000 ms; with no cooldown running it saves 0, so
    // the next onCreate skips the resume.
    if (bGeting)
    {
      long leftTime = System.currentTimeMillis();
      leftTime += leftTimes * 1000L;
      preferences.edit().putLong("vCodeLeftTime", leftTime).commit();
      leftTimes = 0; // ends the countdown thread; the next onCreate resumes from the saved time
    }
    else
    {
      preferences.edit().putLong("vCodeLeftTime", 0L).commit();
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed and ignored, so this screen closes only through
    // btn_sms_backto_login or a successful login; other keys return false.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      return true;
    return false;
  }
}
