/*
 * Registers the guest account on a background thread. It builds parameters from the activity's
 * guest username and RSA-encrypted guest password, signs them with the app key, shows a loading
 * message and posts to the Register endpoint. Results go back through the activity's sendMessage
 * codes: 20 carries the raw response on success, 10 a toast text on failure, and 12 closes the
 * loading dialog on both paths.
 */
package com.solnomex.account;

import com.ml.utils.HttpProxy;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterThread extends Thread
{
  private final LoginActivity activity;

  RegisterThread(LoginActivity loginActivity)
  {
    this.activity = loginActivity;
  }

  public final void run()
  {
    Map parameterMap = new HashMap();
    parameterMap.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
    parameterMap.put("userName", this.activity.guestUsername);
    parameterMap.put("solnomex", "haiwai");
    // The password is encrypted with the SDK's public key before it goes into the map, so the
    // signature covers the ciphertext rather than the plain text.
    parameterMap.put("password", RSAUtils.encrypt(this.activity.guestPassword,MLSDK.getInstance().getPublicKey(),"utf-8"));

    Map headerMap = MLHttpUtils.getHeaderParams();
    // The signature is computed from the parameter and header maps as they stand at this call, so
    // any parameter added later would not be covered.
    String sign = MLHttpUtils.Sign(parameterMap, headerMap, MLSDK.getInstance().getAppKey());
    headerMap.put("X-App-Sign", sign);

    this.activity.sendMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_9")));

    String url = HttpProxy.getLoginUrl() + "/Register";
    if (HttpProxy.sendPost(url, parameterMap, headerMap)) {
      this.activity.sendMessage(20, HttpProxy.getResult());
    } else {
      String result = HttpProxy.getResult();
      // On failure the server's msg is toasted. A body that is not JSON, or an empty body, shows
      // the generic error string.
      if ((result != null) && (result.length() > 0)) {
        try {
          JSONObject resultObject = new JSONObject(result);
          String msg = resultObject.optString("msg");
          this.activity.sendMessage(10, msg);
        } catch (JSONException e) {
          this.activity.sendMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
        }
      } else {
        this.activity.sendMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_10")));
      }
    }

    this.activity.sendMessage(12, null);
  }
}
