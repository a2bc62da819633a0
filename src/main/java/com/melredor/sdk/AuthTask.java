/*
 * Verifies a login off the main thread. onPreExecute posts a loading dialog to the main thread,
 * doInBackground passes the first Map argument to MelreDorVerify.auth, and onPostExecute closes
 * the dialog and hands the token to MLSDK.onAuthResult.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

final class AuthTask
  extends AsyncTask<Object, Integer, MelreDorToken>
{
  final MLSDK sdk;
  
  AuthTask(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  protected final MelreDorToken doInBackground(Object... params)
  {
    return MelreDorVerify.auth(((Map[])params)[0]);
  }
  
  @Override
  protected final void onPostExecute(MelreDorToken token)
  {
    // The dialog is closed only if the host activity is not finishing and the dialog is showing,
    // so a closing activity's window is left alone.
    if ((!MLSDK.getInstance().getContext().isFinishing()) && (sdk.loadingDialog != null) && (sdk.loadingDialog.isShowing())) {
      sdk.loadingDialog.dismiss();
    }
    MLSDK.onAuthResult(sdk, token);
  }
  
  @Override
  protected final void onPreExecute()
  {
    MLSDK.getInstance().runOnMainThread(new ShowLoadingRunnable(this));
  }
}
