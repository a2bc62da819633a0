/*
 * Wraps Facebook Login as a lazily created singleton that reports each outcome to one
 * OnLoginListener. initSDK must run first: it stores the listener and activity, initializes the
 * Facebook SDK and registers a login callback on a fresh CallbackManager. login starts the
 * read-permission flow. The host activity must then pass its results through onActivityResult so
 * the manager can fire that callback. Every outcome is packed into a string map and handed to
 * onLoginResult, which picks onSuccess or onFailure from its loginCode.
 */
package com.solnomex.u8sdk.manlingsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.solnomex.u8sdk.manlingsdk.util.LogUtil;
import com.solnomex.u8sdk.manlingsdk.util.OnLoginListener;

import java.util.Arrays;
import java.util.HashMap;

public class SolnomexFacebookLoginSDK  {
	private static SolnomexFacebookLoginSDK instance;
    private Activity mActivity;
    private CallbackManager callbackManager;
    private LoginButton fbLoginButton;
    private ProfilePictureView profilePictureView;
    private TextView userNameView;
    private OnLoginListener callback;

    /**
     * Only the change to a null token, as after logout, is logged; any other token change is
     * ignored.
     */
    AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
	    @Override
	    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
	    	if(currentAccessToken==null){
				LogUtil.d( "SolnomexFacebookLoginSDK.logout success");
	    	}
	    }
	};

	private SolnomexFacebookLoginSDK(){
			
	}
	
	/**
	 * Lazily creates the shared instance on first call; later calls return the same object, so the
	 * listener and activity set by initSDK persist across callers.
	 */
	public static SolnomexFacebookLoginSDK getInstance(){
        if (instance == null) {
            instance = new SolnomexFacebookLoginSDK();
        }
        return instance;
	}
	

	
	//初始化接口
	public void initSDK(Context activity,OnLoginListener callback){
		// Precondition: the context must be an Activity or the cast below throws. Calling again
		// replaces the listener and registers a new CallbackManager, and only the newest manager
		// receives results forwarded by onActivityResult.
		this.callback=callback;
		LogUtil.d( "SolnomexFacebookLoginSDK initSDK(Context context)");
		//初始化SDK
		mActivity = (Activity)activity;

        FacebookSdk.sdkInitialize(mActivity);
        AppEventsLogger.activateApp(mActivity);

        // 初始化回调管理类
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Token and user id come from the same AccessToken; "username" carries the numeric
            // user id, not a display name.
            @Override
            public void onSuccess(LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                String userid = loginResult.getAccessToken().getUserId();

				LogUtil.d( "SolnomexFacebookLoginSDK token received");
				LogUtil.d( "SolnomexFacebookLoginSDK user id:" + userid);
                HashMap<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("token", token);
                resultMap.put("username", userid);
                // "0" marks success for onLoginResult; the error and cancel paths send "1". "haiwai"
                // tags the provider.
                resultMap.put("loginCode","0");
                resultMap.put("haiwai", "facebook");
                onLoginResult(resultMap);
                
            }

            // Cancel puts no "token" or "username" key, so a listener reading them gets null.
            @Override
            public void onCancel() {
            	LogUtil.d("onCancel");
                HashMap<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("loginCode","1");
                resultMap.put("haiwai", "facebook");
                onLoginResult(resultMap);
            }

            // The error path fills "token" and "username" with the literal string "error" so both
            // keys are always present.
            @Override
            public void onError(FacebookException error) {
            	LogUtil.d("onError:"+error.getMessage());
                HashMap<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("token", "error");
                resultMap.put("username", "error");
                resultMap.put("loginCode","1");
                resultMap.put("haiwai", "facebook");
                onLoginResult(resultMap);                
            }
        });
	}
    
	public void login(){
		LogUtil.d( "SolnomexFacebookLoginSDK.login");
    	// Only public_profile is requested; the outcome reaches the registered callback through
    	// onActivityResult, so initSDK must have set mActivity first.
    	LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
	}
    
	public void logout(){
		LogUtil.d( "SolnomexFacebookLoginSDK.logout");
		LoginManager.getInstance().logOut();
	}
    
	/**
	 * Call from the host activity's onActivityResult; callbackManager is null until initSDK runs,
	 * so an earlier call throws NullPointerException.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		LogUtil.d( "SolnomexFacebookLoginSDK.onActivityResult,requestCode:"+requestCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * True only when a current token exists and it holds at least one granted permission.
     */
    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.getPermissions().isEmpty();
    }
    
	/**
	 * With no listener nothing is delivered. Only loginCode "1" counts as failure; any other
	 * non-null code, or a null map (treated as "0"), reaches onSuccess.
	 */
	public void onLoginResult(HashMap<String, String> param) {
		LogUtil.d( "onLoginResult");
        if (callback != null) {
        	String loginCode="0";
        	if(param!=null){
        		loginCode=param.get("loginCode");
        	}
        	if(loginCode.equals("1")){
            	//跟新界面，登录失败
        		callback.onFailure(param);
        	}else{
            	//跟新界面，登录成功
        		callback.onSuccess(param);
        	}
        }
	}
}
