/*
 * Polls the server for the payment state of each order in MLSDK's orderList until the list is
 * empty. After a 25-second wait it sends one signed checkorder request per order every 20 seconds.
 * A successful response goes to messageHandler as message 10110, and an order is dropped after 25
 * attempts. orderList is shared with the code that adds orders, and the loop blocks in sleep, so
 * this runs on its own thread.
 */
package com.melredor.sdk;

import android.os.Message;

import com.melredor.sdk.solnomex.OrderFind;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderPollRunnable
  implements Runnable
{
  final MLSDK sdk;
  
  OrderPollRunnable(MLSDK mlsdk)
  {
    sdk = mlsdk;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // This is the wait before the first pass. If the thread is interrupted, the stack trace is
      // printed and polling starts at once.
      Thread.sleep(25000L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    for (;;)
    {
      for (int i = 0; i < sdk.orderList.size(); i++)
      {
        OrderFind order = (OrderFind)sdk.orderList.get(i);
        // The attempt count goes up before the request is sent, so a request that returns null or
        // bad JSON still counts toward the limit.
        order.setCount(order.getCount() + 1);
        Map params = new HashMap();
        params.put("orderId", order.getOrderId());
        params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
        Map header = MLHttpUtils.getHeaderParams();
        // The signature is computed from both the body params and the header map, so X-App-Sign is
        // added only after the other headers exist.
        header.put("X-App-Sign", MLHttpUtils.Sign(params, header, MLSDK.getInstance().getAppKey()));
        String response = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", params, header);
        if (response != null) {
          try
          {
            if ((!order.getPayState()) && (new JSONObject(response).optInt("result") == 200))
            {
              order.setPayState(true);
              // Removing an order shifts the later ones down one slot, so i steps back and the
              // next order is not skipped.
              sdk.orderList.remove(i);
              i -= 1;
              Message message = new Message();
              message.what = 10110;
              message.obj = response;
              if (sdk.messageHandler != null) {
                sdk.messageHandler.sendMessage(message);
              }
            }
          }
          catch (JSONException e) {}
        }
      }
      // stop checking an order after 25 attempts
      for (int i = 0; i < sdk.orderList.size(); i++)
      {
        // Counts rise by exactly one per pass, so == 25 catches an order on the pass of its 25th
        // request. An order that is never confirmed is dropped after about 25 + 24 × 20 = 505
        // seconds.
        if (((OrderFind)sdk.orderList.get(i)).getCount() == 25)
        {
          sdk.orderList.remove(i);
          i -= 1;
        }
      }
      // An empty list ends the thread, and nothing here starts it again.
      if (sdk.orderList.size() == 0) {
        return;
      }
      try
      {
        Thread.sleep(20000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }
}
