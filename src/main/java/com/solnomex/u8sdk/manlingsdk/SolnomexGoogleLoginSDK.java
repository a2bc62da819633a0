/*
 * Wraps Google Sign-In behind a singleton GoogleApiClient that reports results to an
 * OnLoginListener. initSDK builds sign-in options that ask for email, profile and an id token for
 * the given server client id, binds the client to the host FragmentActivity with enableAutoManage
 * and connects. login launches the sign-in intent under RC_SIGN_IN, and the host must forward
 * onActivityResult so handleSignInResult can build the result map. logout and onConnected share
 * googleLogoutFlag: when the client is disconnected, logout connects first and the sign-out runs
 * once the connection is up.
 */
package com.solnomex.u8sdk.manlingsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.solnomex.u8sdk.manlingsdk.util.LogUtil;
import com.solnomex.u8sdk.manlingsdk.util.OnLoginListener;

import java.util.HashMap;

public class SolnomexGoogleLoginSDK implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code used to invoke sign in user interactions.
     */
    private static final int RC_SIGN_IN = 9001;

    private static final int RC_RESOLVE = 5000;

    private static final int RC_UNUSED = 5001;

    private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Set by logout while disconnected so onConnected performs the deferred sign-out; initSDK,
	 * login and onConnected clear it.
	 */
	private boolean googleLogoutFlag=false;

	private static SolnomexGoogleLoginSDK instance;
    private Activity mActivity;
    private OnLoginListener callback;

	private SolnomexGoogleLoginSDK(){
			
	}
	
	public static SolnomexGoogleLoginSDK getInstance(){
        if (instance == null) {
            instance = new SolnomexGoogleLoginSDK();
        }
        return instance;
	}
	
	//初始化接口
	public void initSDK(Context activity,String client_servrid,OnLoginListener callback){
		// Preconditions: the context must be a FragmentActivity. A plain Activity passes the first
		// cast but fails the enableAutoManage cast inside the try, which only logs, so
		// mGoogleApiClient keeps its previous value.
		this.callback=callback;
		//初始化SDK
		mActivity = (Activity)activity;
        if (mActivity == null) {
			LogUtil.e( "mActivity is null!");
            return;
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(client_servrid)
                .build();
        // Build and connect errors are only logged; the listener is not told.
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .enableAutoManage((FragmentActivity) mActivity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
			LogUtil.d( "mGoogleApiClient begin to connect");
			// Cleared before connecting so a fresh connection does not run a leftover sign-out.
			googleLogoutFlag=false;
            mGoogleApiClient.connect();
        } catch (Exception e){
			LogUtil.e( e.getMessage());
        }
	}
    
	public void login(){
		LogUtil.d( "SolnomexGoogleLoginSDK.login");
		googleLogoutFlag=false;
        // Needs the client built by initSDK; the result returns to the host activity under
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    
	public void logout(){
		LogUtil.d( "SolnomexGoogleLoginSDK.logout");
    	if (mGoogleApiClient == null) {
			LogUtil.e( "mGoogleApiClient is null");
    		return;
    	}
    	// Disconnected case: mark the sign-out as pending and connect; onConnected finishes it.
    	if (!mGoogleApiClient.isConnected()) {
			LogUtil.e( "mGoogleApiClient is not connected");
			googleLogoutFlag=true;
    		mGoogleApiClient.connect();
    		return;
    	}
        signOut();
	}
    
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Other request codes are ignored, so the host can pass every activity result here.
		if (requestCode == RC_SIGN_IN) {
			//google登录回调
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
	}


    /**
     * Success reports the id token under "idToken" with loginCode "0". Failure reports it under
     * "token" with loginCode "1". A failure with no result, account or id token (the player backed
     * out) reports loginCode "1" alone. On failure the username is the email when it is non-null,
     * otherwise the account id.
     */
    private void handleSignInResult(GoogleSignInResult result) {
		// Success needs both a non-null result and isSuccess; every other case, a null result
		// included, takes the failure branch below.
		LogUtil.d( "handleSignInResult:" + (result != null && result.isSuccess()));
        if (result != null && result.isSuccess()) {
            result.getSignInAccount();
			LogUtil.d( "handleSignInResult id:" + result.getSignInAccount().getId() + ";email:"+ result.getSignInAccount().getEmail());
			LogUtil.d( "handleSignInResult IdToken received");
            if (callback != null) {   
            	//跟新界面，登录成功
            	HashMap<String, String> loginResult = new HashMap<String, String>();
            	loginResult.put("idToken", result.getSignInAccount().getIdToken());
            	loginResult.put("username", result.getSignInAccount().getId());
            	loginResult.put("haiwai", "google");
            	loginResult.put("loginCode",  "0");
        		callback.onSuccess(loginResult);
            }
        } else {
            if (callback != null) {   
            	//跟新界面，登录失败
            	HashMap<String, String> loginResult = new HashMap<String, String>();
            	if(result==null||result.getSignInAccount()==null||result.getSignInAccount().getIdToken()==null){
    				LogUtil.e( "login error!");
    				loginResult.put("haiwai", "google");
    				loginResult.put("loginCode",  "1");
    				callback.onFailure(loginResult);
            		return;
            	}
            	loginResult.put("token", result.getSignInAccount().getIdToken());
            	if(result.getSignInAccount().getEmail()!=null
            	   &&result.getSignInAccount().getEmail().length()>=0){
            		loginResult.put("username", result.getSignInAccount().getEmail());
            	}else{
            		loginResult.put("username", result.getSignInAccount().getId());
            	}
            	loginResult.put("haiwai", "google");
            	loginResult.put("loginCode",  "1");
        		callback.onFailure(loginResult);
            }
        }
    }
    
    /**
     * The sign-out outcome is only logged on success; the listener hears nothing either way.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
            			if(status.isSuccess()){
            				LogUtil.d( "SolnomexGoogleLoginSDK.logout success");
            			}
                    }
                });
    }

	/**
	 * Runs after each successful connect and completes a sign-out deferred by logout, clearing the
	 * flag first so it runs once.
	 */
	@Override
	public void onConnected(@Nullable Bundle arg0) {
		LogUtil.d( "onConnected(): connected to Google APIs");
		if(googleLogoutFlag){
			googleLogoutFlag=false;
			signOut();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		LogUtil.d( "onConnectionSuspended(): attempting to connect");
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		LogUtil.d( "onConnectionFailed(): attempting to resolve");
        if (callback != null) {
        	HashMap<String, String> loginResult = new HashMap<String, String>();
        	loginResult.put("haiwai", "google");
        	loginResult.put("loginCode",  "2");
    		callback.onFailure(loginResult);
        }
	}

}
