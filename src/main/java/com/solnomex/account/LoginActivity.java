/*
 * Presents the login choices (Google, Facebook, an account screen and guest play) and runs the
 * guest flow itself. onCreate loads or derives guest credentials, logs the signing key hash and
 * starts both third-party SDKs with listeners. guestLogin checks the credentials and starts
 * RegisterThread, and handleGuestLoginResult turns a guest-login JSON reply into the
 * HWGame.loginCallBack success or failure call.
 */
package com.solnomex.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solnomex.u8sdk.manlingsdk.SolnomexFacebookLoginSDK;
import com.solnomex.u8sdk.manlingsdk.SolnomexGoogleLoginSDK;
import com.ml.utils.AESEncode;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

	Button googleButton;
	Button facebookButton;
	Button accountButton;
	Button guestButton;
	String guestUsername;
	String guestPassword;
	Dialog dialog;
	SharedPreferences preferences;
	
	Handler handler = new LoginHandler(this);
	private View.OnClickListener clickListener = new LoginClickListener(this);
	private View.OnTouchListener touchListener = new LoginButtonTouchListener(this);
	
	/**
	 * Queues the text on handler with what set to type; nothing is sent when handler is null.
	 */
	final void sendMessage(int type, String msg){
	  	Message mg = new Message();
		mg.what = type;
		mg.obj = msg;
		if(handler != null)
		handler.sendMessage(mg);
	}
	
	//处理游客登录的返回结果
	static void handleGuestLoginResult(LoginActivity activity, String response){
		try {
			JSONObject json = new JSONObject(response);
			int result = json.getInt("result");
			Log.e("guest login", String.valueOf(result));
			HashMap map = new HashMap();
			// On success the login type and guest credentials are saved for reuse and userToken is
			// kept in the static field. Every field of data is copied into the callback map as a
			// string, with a fixed solnomex entry added.
			if(result == 200){
				Log.e("guest login", result + "1");
				JSONObject data = json.getJSONObject("data");
				activity.preferences.edit().putString("sdk_login_type", "Guest").commit();
				activity.preferences.edit().putString("guest_Username", activity.guestUsername).commit();
				activity.preferences.edit().putString("guest_Password", activity.guestPassword).commit();
				userToken = data.optString("userToken");
				Iterator keys = data.keys();
				while(keys.hasNext()){
					String key = keys.next().toString();
					map.put(key, data.get(key).toString());
				}
				map.put("solnomex", "solnomex");
				HWGame.loginCallBack.onSuccess(map);
				activity.finish();
				return;
			}
			// Failure passes only the result code to the callback and shows the server's msg.
			map.put("code", String.valueOf(result));
			HWGame.loginCallBack.onFailure(map);
			activity.sendMessage(10, json.getString("msg"));
		} catch (JSONException e) {
			// If the reply cannot be parsed, the user sees a generic message and the callback is
			// not called.
			e.printStackTrace();
			activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_10")));
		}
	}
	
	//校验游客账号密码后发起游客登录
	static void guestLogin(LoginActivity activity){
		// An empty username shows hw_yy_login_2 and an empty password shows hw_yy_login_8;
		// RegisterThread starts only when both are set.
		if(activity.guestUsername != null && !"".equals(activity.guestUsername)){
			if(activity.guestPassword != null && !"".equals(activity.guestPassword)){
				new RegisterThread(activity).start();
				return;
			}
			activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_8")));
			return;
		}
		activity.sendMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.hw_yy_login_2")));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to both the Google and the Facebook SDK.
		SolnomexGoogleLoginSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		SolnomexFacebookLoginSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Static, so the token from the last guest login outlives this activity.
	 */
	public static String userToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_v2_sdk_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			googleButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_login_google"));
			facebookButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_login_facebook"));
			accountButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_btn_account"));
			guestButton = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.hw_btn_guest"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		preferences = getSharedPreferences("AccountMsg", MODE_PRIVATE);
		googleButton.setOnClickListener(clickListener);
		facebookButton.setOnClickListener(clickListener);
		accountButton.setOnClickListener(clickListener);
		guestButton.setOnClickListener(clickListener);
		googleButton.setOnTouchListener(touchListener);
		facebookButton.setOnTouchListener(touchListener);
		accountButton.setOnTouchListener(touchListener);
		guestButton.setOnTouchListener(touchListener);
		
		// Any exception here leaves the credentials null, and guestLogin then reports
		// hw_yy_login_2.
		try {
			String username = preferences.getString("guest_Username", "");
			String password = preferences.getString("guest_Password", "");
			// Saved guest credentials are reused only when both are non-empty. Otherwise they are
			// derived from the value MLSDK.getImei returns: the username is guest_ plus that
			// value, and the password is the first 8 characters of AESEncode.getPwMD5 applied to
			// solnomex_ plus that value.
			if(username != null && username.length() > 0 && password.length() > 0){
				guestUsername = username;
				guestPassword = password;
			}else{
				final String number = MLSDK.getInstance().getImei(this);
				guestUsername = "guest_"+number;
				Log.e("LOGINACTIVITY", guestUsername);
				guestPassword = AESEncode.getPwMD5("solnomex_"+number).substring(0, 8);
			}
		} catch (Exception e) {
		}
		
		//输出签名的 KeyHash
		String keyHash = "";
		try {
			String packageName = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
			 // Each signing certificate is hashed with SHA, Base64-encoded and written to the
			 // debug log.
			 for (Signature signature : info.signatures) {
			     MessageDigest md = MessageDigest.getInstance("SHA");
			     md.update(signature.toByteArray());
			     keyHash =Base64.encodeToString(md.digest(), Base64.DEFAULT);
			     Log.d("Activity", "KeyHash:"+ keyHash);
			}
		}catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	       
		
		try {
			// Google setup reads HWGame.google_web_client_id, so HWGame.init must have run before
			// this screen opens; a failure here is only logged.
			SolnomexGoogleLoginSDK.getInstance().initSDK(this, HWGame.google_web_client_id, new GoogleLoginListener(this));
			SolnomexFacebookLoginSDK.getInstance().initSDK(this, new FacebookLoginListener(this));
		} catch (Exception e) {
			Log.e("LoginActivity", e.getMessage());
		}
	}

	static {
		// Loads the MLFunc native library when the class is first loaded; if the library cannot be
		// found, an UnsatisfiedLinkError stops the class from loading.
		System.loadLibrary("MLFunc");
        }
}
