/*
 * Handles the positive button of the dialog that ShowDialogRunnable builds, and reads the SDK's
 * exitOnConfirm flag through that runnable.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class DialogExitClickListener
  implements DialogInterface.OnClickListener
{
  final ShowDialogRunnable parent;
  
  DialogExitClickListener(ShowDialogRunnable dialogRunnable)
  {
    parent = dialogRunnable;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // With exitOnConfirm set, the click finishes the activity and then ends the whole process with
    // System.exit(0); otherwise it only closes the dialog.
    if (parent.sdk.exitOnConfirm)
    {
      dialog.dismiss();
      MLSDK.getInstance().getContext().finish();
      System.exit(0);
      return;
    }
    dialog.dismiss();
  }
}
