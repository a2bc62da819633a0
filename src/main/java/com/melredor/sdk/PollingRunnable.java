/*
 * A heartbeat that reschedules itself. Each run starts a HeartbeatTask on the thread pool and
 * posts itself again on heartbeatHandler after heartbeatInterval, so it repeats until it is
 * removed from that handler.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

final class PollingRunnable
  implements Runnable
{
  final MLSDK sdk;
  
  PollingRunnable(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void run()
  {
    new HeartbeatTask(sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
    // schedule the next run
    sdk.heartbeatHandler.postDelayed(this, sdk.heartbeatInterval);
  }
}
