/*
 * Fetches the advertising ID on the thread that runs it, stores it on the shared MLSDK, and passes
 * it to MLSDK.onAdvertisingIdReady.
 */
package com.melredor.sdk;

import com.melredor.sdk.utils.AdvertisingIdClient;

final class AdvertisingIdRunnable
  implements Runnable
{
  final MLSDK sdk;
  
  AdvertisingIdRunnable(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void run()
  {
    try
    {
      sdk.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(sdk.context).getId();
    }
    catch (Exception e)
    {
    	// Any failure in the lookup leaves an empty ID, so the ready callback below still runs on
    	// every path.
    	sdk.advertisingId = "";
    }
    MLSDK.onAdvertisingIdReady(sdk,sdk.advertisingId);
  }
}
