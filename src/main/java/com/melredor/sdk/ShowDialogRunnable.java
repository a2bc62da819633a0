/*
 * Shows an alert whose title, message and button text come from MLSDK fields. It creates a dialog
 * on the MLSDK activity, so it has to run on the main thread.
 */
package com.melredor.sdk;

import android.app.AlertDialog;

final class ShowDialogRunnable
  implements Runnable
{
  final MLSDK sdk;
  
  ShowDialogRunnable(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
    builder.setTitle(sdk.dialogTitle);
    builder.setMessage(sdk.dialogMessage);
    builder.setPositiveButton(sdk.dialogButtonText, new DialogExitClickListener(this));
    // Back presses and outside taps cannot close the dialog; only the button can, through
    // DialogExitClickListener.
    builder.setCancelable(false);
    builder.show();
  }
}
