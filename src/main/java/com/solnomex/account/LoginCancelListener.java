/*
 * Closes the guest-login dialog without logging in; LoginClickListener passes it as the second
 * listener to the dialog builder.
 */
package com.solnomex.account;

import android.content.DialogInterface;

final class LoginCancelListener
  implements DialogInterface.OnClickListener
{
  private final LoginClickListener parent;

  LoginCancelListener(LoginClickListener loginClickListener)
  {
    this.parent = loginClickListener;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
