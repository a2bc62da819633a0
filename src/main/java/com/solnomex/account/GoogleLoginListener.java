/*
 * Passes Google login results on to HWGame.loginCallBack and does nothing when that callback is
 * null. On success it also stores Google as sdk_login_type in the activity's preferences and
 * finishes the activity, while failures leave the screen open.
 */
package com.solnomex.account;

import com.solnomex.u8sdk.manlingsdk.util.OnLoginListener;

import java.util.HashMap;

final class GoogleLoginListener
  implements OnLoginListener
{
  private final LoginActivity activity;

  GoogleLoginListener(LoginActivity loginActivity)
  {
    this.activity = loginActivity;
  }

  public final void onSuccess(HashMap user)
  {
    if (HWGame.loginCallBack == null) {
      return;
    }
    HWGame.loginCallBack.onSuccess(user);

    this.activity.preferences.edit().putString("sdk_login_type", "Google").commit();
    this.activity.finish();
  }

  public final void onFailure(HashMap user)
  {
    if (HWGame.loginCallBack == null) {
      return;
    }
    HWGame.loginCallBack.onFailure(user);
  }

  public final void onPaySuccess()
  {
  }
}
