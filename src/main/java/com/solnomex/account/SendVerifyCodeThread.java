/*
 * Requests a verification code on a background thread and reports to the sign-up activity through
 * postMessage. Code 11 shows a loading text, 16 carries the server response on success, 10 shows
 * an error on failure, and 12 closes the dialog at the end of every run.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

 final class SendVerifyCodeThread extends Thread
{
  /**
   * 1 marks the target as a phone number; any other value sends the target as given.
   */
  private final int type;
  private final String target;
  private final SignUpActivity activity;

  SendVerifyCodeThread(SignUpActivity signUpActivity, int i, String string)
  {
    this.activity = signUpActivity;
    this.type = i;
    this.target = string;
  }

  public final void run()
  {
    Map parameterMap = new HashMap();
    parameterMap.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));

    String sendToStr = this.target;
    if (this.type == 1) {
    	// Phone numbers go out as countryCode-number, so country code 44 with 7700900000 becomes
    	// 44-7700900000.
    	sendToStr = this.activity.countryCode + "-" + this.target;
    }
    
    parameterMap.put("sendTo", sendToStr);
    
    String type = "Register";
    String loginType = this.activity.prefs.getString("sdk_login_type", "");
    // Guest sessions, found either by the saved login type or by guestFlag "1", ask for a BindUser
    // code; all other sessions ask for Register.
    if (((loginType != null) && (loginType.equalsIgnoreCase("Guest"))) 
    		|| ("1".equals(this.activity.guestFlag))) {
      type = "BindUser";
    }
    parameterMap.put("sysType", type);

    Map headerMap = MLHttpUtils.getHeaderParams();
    String sign = MLHttpUtils.Sign(parameterMap, headerMap, MLSDK.getInstance().getAppKey());
    headerMap.put("X-App-Sign", sign);

    this.activity.postMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_forgetmm_2")));
    
    String url = HttpProxy.getLoginUrl() + "/SendVerifyCode";
    
    if (HttpProxy.sendPost(url, parameterMap, headerMap)) {
    	this.activity.postMessage(16, HttpProxy.getResult());
    } else {
    	this.activity.postMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_forgetmm_3")));
    	// If a CountdownThread is running, setting the count to 1 lets it post 0 on its next pass
    	// and then stop, which clears sending.
    	this.activity.countdownSeconds = 1;
    }
    
    this.activity.postMessage(12, null);
  }
}
