/*
 * Applies messages from the sign-up worker threads on the handler's thread, where the activity's
 * views can be touched. Codes 11 and 12 share the activity's dialog field, so a 12 closes
 * whichever dialog the latest 11 created. The other codes toast msg.obj or pass it to static
 * SignUpActivity methods.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ml.utils.LoadingDialog;

 /**
  * Codes: 10 toast, 11 loading dialog, 12 dismiss, 14 countdown tick, 16 code response, 21 the
  * code check response.
  */
 final class SignUpHandler extends Handler
{
  private final SignUpActivity activity;

  SignUpHandler(SignUpActivity signUpActivity)
  {
    this.activity = signUpActivity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 10:
      Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
      break;
    case 11:

      if (this.activity.dialog != null) {
        this.activity.dialog.dismiss();
      }
      this.activity.dialog = LoadingDialog.createLoadingDialog(this.activity, 
    		  msg.obj.toString(), null, null);
      this.activity.dialog.show();
      break;
    case 12:
      if ((this.activity.dialog != null) && (this.activity.dialog.isShowing())) {
        this.activity.dialog.dismiss();
      }

      break;
    case 14:
      
      // CountdownThread sends the tick as text, so it is parsed back to an int here; the text must
      // be numeric.
      SignUpActivity.updateCountdownText(this.activity, Integer.parseInt(msg.obj.toString()));
      break;
    case 16:
    	
      SignUpActivity.handleSendVcodeResult(this.activity, msg.obj.toString());
      break;
    case 21:
      
      SignUpActivity.handleVerifyResult(this.activity, msg.obj.toString());
    }
  }
}
