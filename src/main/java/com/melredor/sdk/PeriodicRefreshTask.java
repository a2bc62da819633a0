/*
 * A timer task that calls MLSDK.onPeriodicRefresh on each tick, on the Timer's thread rather than
 * the main thread.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class PeriodicRefreshTask
  extends TimerTask
{
  final MLSDK sdk;
  
  PeriodicRefreshTask(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void run()
  {
    MLSDK.onPeriodicRefresh(sdk);
  }
}
