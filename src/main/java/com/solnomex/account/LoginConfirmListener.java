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
   * Runs access$45500 on the login activity, then closes the dialog.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    LoginActivity.access$45500(this.parent.activity);
    dialog.dismiss();
  }
}
