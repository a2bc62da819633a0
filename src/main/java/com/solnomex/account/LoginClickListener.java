/*
 * Routes clicks on the login screen by view id. The account button opens BindLoginActivity with no
 * animation and finishes this screen, the Google and Facebook buttons start the matching SDK
 * login, and the guest button opens a dialog whose confirm listener runs the guest login and whose
 * other listener just closes it.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.u8sdk.manlingsdk.SolnomexFacebookLoginSDK;
import com.solnomex.u8sdk.manlingsdk.SolnomexGoogleLoginSDK;
import com.ml.utils.HWCustomDialog;

final class LoginClickListener
  implements View.OnClickListener
{
  /**
   * Package-visible so the dialog listeners built here can reach the activity through their parent
   * reference.
   */
  final LoginActivity activity;

  LoginClickListener(LoginActivity loginActivity)
  {
    this.activity = loginActivity;
  }

  public final void onClick(View v)
  {
    if (v.getId() == this.activity.accountButton.getId()) {
      Intent intent = new Intent();
      intent.setClass(this.activity, BindLoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      this.activity.startActivity(intent);
      this.activity.finish();
    }
    else {
      if (v.getId() == this.activity.googleButton.getId()) {
        SolnomexGoogleLoginSDK.getInstance().login();
        return;
      }
      if (v.getId() == this.activity.facebookButton.getId()) {
        SolnomexFacebookLoginSDK.getInstance().login();
        return;
      }
      if (v.getId() == this.activity.guestButton.getId()) {
        HWCustomDialog.Builder builder = new HWCustomDialog.Builder(this.activity);

        builder.setPositiveButton(new LoginConfirmListener(this), new LoginCancelListener(this));

        builder.create().show();
      }
    }
  }
}
