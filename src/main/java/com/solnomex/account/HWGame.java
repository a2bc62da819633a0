/*
 * Static entry point for the login flow. init stores the callback and the Google settings that
 * LoginActivity later reads, Login chooses between silent auto-login and showing the login screen,
 * and logout wipes the saved session. State is shared through static fields and the AccountMsg
 * preferences, including flags that let a notice screen hold back the login prompt until it is
 * closed.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solnomex.u8sdk.manlingsdk.SolnomexFacebookLoginSDK;
import com.solnomex.u8sdk.manlingsdk.SolnomexGoogleLoginSDK;
import com.ml.utils.CusLoadingDialog;
import com.ml.utils.HWSdkUtils;
import com.melredor.sdk.MLSDK;

public class HWGame {

	static boolean autoLogin;
	static boolean isAutoLogining;
	static CusLoadingDialog loadingDialog;

	protected static String google_web_client_id;

	protected static String google_billing_public_key;

	protected static String skusStr;
	
	public static HWOnLoginListener loginCallBack;
	private static String login_type_jump;//上次登录的方式
	static SharedPreferences loginpreferences;
	/**
	 * The listener is stored first, so it is replaced even when the call is then ignored: because
	 * LoginActivity is already on top, isFastClick returns false, or an auto-login is running.
	 */
	public static void Login(Activity activity, HWOnLoginListener loginListener) {
		loginCallBack = loginListener;
		Log.e("HWGame","login");
		
		if(activity == null||isTopActivity(activity)) {
			Log.e("HWGame","activity is null");
			return;
		}
		if(!HWSdkUtils.isFastClick()){
			return;
		}
		if(isAutoLogining){
			return;
		}
		loginpreferences = activity.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
		login_type_jump=loginpreferences.getString("sdk_login_type", "");
		String showHwNoticeActivity=loginpreferences.getString("showHwNoticeActivity","");	
		String HwNoticeActivity=loginpreferences.getString("HwNoticeActivity","");	
		//公告 打开时不让登录弹出登陆框
		if(showHwNoticeActivity.length()>0&&showHwNoticeActivity.equals("true")){
			//公告关闭后再登陆
			if(HwNoticeActivity.equals("close")){
				// The close mark is used up: the notice flags and openLogin are cleared before
				// deciding, so the next Login call takes the normal path.
				String refreshToken = loginpreferences.getString("refreshToken", "");
				Log.e("HWGAME", "login_type_jump:"+login_type_jump);
				loginpreferences.edit().putString("HwNoticeActivity","").commit();
				loginpreferences.edit().putString("showHwNoticeActivity","").commit();
				loginpreferences.edit().putString("openLogin","").commit();
				//如果本地记录了refreshToken
				if(refreshToken != null && refreshToken.length() > 5){
					//自动登录
					autoLogin = true;
					autoLogin(activity);
			}else{
				startActivity(activity);
			}
			}else{
				// While the notice is still open nothing is shown; openLogin records that a login
				// was requested.
				loginpreferences.edit().putString("openLogin","true").commit();
			}
		}else{
			// A stored refresh token longer than 5 characters means auto-login; anything shorter,
			// including the empty default, shows the login screen.
			String refreshToken = loginpreferences.getString("refreshToken", "");
			Log.e("HWGAME", "login_type_jump:"+login_type_jump);
			//如果本地记录了refreshToken
			if(refreshToken != null && refreshToken.length() > 5){
				//自动登录
				autoLogin = true;
				autoLogin(activity);
			}else {
				//展示登录
				autoLogin = false;
				startActivity(activity);
			}
		}
	}
	
	public static void autoLogin(final Activity activity){
		// Clears isAutoLogining and hands the rest to ShowLoadingRunnable on the main thread
		// through MLSDK.
		isAutoLogining=false;
		MLSDK.getInstance().runOnMainThread(new ShowLoadingRunnable(activity));
	}
	
	
	public static void init(final Activity activity, final String google_web_client_id,
			final String google_billing_public_key, final String skusStr, HWOnLoginListener listener) {
		
		HWGame.loginCallBack = listener;
		HWGame.google_web_client_id = google_web_client_id;
		HWGame.google_billing_public_key = google_billing_public_key;
		HWGame.skusStr = skusStr;
		
	}
	
	private static boolean isTopActivity(Activity activity) {
        // Without an MLSDK context, or if the task lookup throws, the check answers false and
        // Login carries on.
        if (MLSDK.getInstance().getContext() == null)
            return false;
        
        boolean isTop = false;
        try {
        	
            ActivityManager am = (ActivityManager) MLSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            Log.d("MLSDK", "isTopActivity = " + cn.getClassName());
            // The match is a substring test on the top task's class name.
            isTop = cn.getClassName().contains("com.solnomex.account.LoginActivity");
            Log.d("MLSDK", "isTop = " + isTop);
            
        } catch (Exception e) {}
        return isTop;
    }

	public static void logout(Activity activity, String account_type, HWOnLoginListener listener) {
		// Empties the login type and refresh token so the next Login shows the login screen
		// instead of auto-login, then signs out of the matching third-party SDK. Other account
		// types only clear the preferences.
		loginpreferences = activity.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
		loginpreferences.edit().putString("sdk_login_type", "").commit();
		loginpreferences.edit().putString("refreshToken", "").commit();
		if (account_type.equals("facebook")) {
			SolnomexFacebookLoginSDK.getInstance().logout();
		} else if(account_type.equals("google")) {
			SolnomexGoogleLoginSDK.getInstance().logout();
		}
	}
	static void startActivity(final Activity activity) {
		// Posts GoToLoginRunnable on the activity's UI thread, so this can be called from any
		// thread.
		activity.runOnUiThread(new GoToLoginRunnable(activity));
				
		
	}
	static void requestLogin(Activity activity){
		AutoLoginThread autoLoginThread = new AutoLoginThread(activity);
		autoLoginThread.start();
	}
	
}
