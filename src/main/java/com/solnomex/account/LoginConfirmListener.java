package com.solnomex.account;

import android.content.DialogInterface;

final class LoginConfirmListener
  implements DialogInterface.OnClickListener
{
  private final LoginClickListener parent;

  LoginConfirmListener(LoginClickListener loginClickListener)
  {
    this.parent = loginClickListener;
  }

  /**
   * Runs guestLogin on the login activity, then closes the dialog.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    LoginActivity.guestLogin(this.parent.activity);
    dialog.dismiss();
  }
}
