/*
 * Closes the confirmation dialog and starts an InitTask on the shared AsyncTask thread pool, not
 * the default serial executor.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

final class InitConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final MLSDK sdk;
  
  InitConfirmClickListener(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    try
    {
      new InitTask(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      return;
    }
    catch (Exception e)
    {
      // A failure to start the task is only logged, and the dialog is already closed by then.
      Log.e(MLSDK.TAG, "init fail:" + e.getMessage());
    }
  }
}
