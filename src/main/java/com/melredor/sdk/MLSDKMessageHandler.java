/*
 * Sends each message posted to MLSDK's handler to an MLSDK method chosen by its what code, on the
 * thread of the Looper that the implicit Handler() constructor bound. Code 10110 carries the
 * checkorder response that OrderPollRunnable posts.
 */
package com.melredor.sdk;

import android.os.Handler;
import android.os.Message;

final class MLSDKMessageHandler extends Handler
{
  final MLSDK sdk;
  
  MLSDKMessageHandler(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default: 
      break;
    // Every case calls toString on msg.obj, so a message with any of these codes needs a non-null
    // obj.
    case 10110: 	
      sdk.dealPayGdtResult(msg.obj.toString());
      break;
    case 30: 
      sdk.customDialog(msg.what, msg.obj.toString());
      break;
    case 33: 
      sdk.advertisingId = msg.obj.toString();
      break;
    case 32: 
      sdk.customDialog(msg.obj.toString());
    }
  }
}
