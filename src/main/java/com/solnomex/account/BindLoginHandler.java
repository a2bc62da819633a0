/*
 * Turns numbered messages from the bind-login screen into UI work on the handler's thread: 10
 * toasts msg.obj, 11 opens a loading dialog, 12 closes it if showing, and 13 hands msg.obj's text
 * to the activity's handleLoginResult. Codes 11 and 12 share the activity's dialog field, so a 12
 * closes whichever dialog the latest 11 created.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ml.utils.LoadingDialog;
import com.ml.utils.ResourceHelper;

final class BindLoginHandler extends Handler {
  private final BindLoginActivity activity;

  BindLoginHandler(BindLoginActivity bindLoginActivity)
  {
    this.activity = bindLoginActivity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      break;
    case 10:
      // Codes 10 and 13 call toString on msg.obj, so their senders must attach a non-null object.
      Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
      break;
    case 11:

      // The old dialog is dismissed before the field is replaced, so repeated 11 messages never
      // leave an earlier dialog open with no reference to close it.
      if (this.activity.dialog != null) {
        this.activity.dialog.dismiss();
      }
      this.activity.dialog = LoadingDialog.createLoadingDialog(this.activity, this.activity
        .getString(ResourceHelper.getIdentifier(this.activity, "R.string.hw_yy_login_1")), null, null);

      this.activity.dialog.show();
      break;
    case 12:
      if ((this.activity.dialog != null) && (this.activity.dialog.isShowing())) {
        this.activity.dialog.dismiss();
      }

      break;
    case 13:

      this.activity.handleLoginResult(msg.obj.toString());
    }
  }
}
