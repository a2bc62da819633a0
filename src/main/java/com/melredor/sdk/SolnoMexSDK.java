/*
 * Connects MLSDK to the HWGame account library and SolnomexGooglePaySDK billing, and reports
 * logins, registrations, checkouts and purchases to Firebase Analytics and AppsFlyer.
 * initSDK(Activity, MLSDKParams) reads the config keys, starts both libraries and reports outcomes
 * to MLSDK through onResult codes. pay starts a purchase and then checkOrder, whose background
 * thread asks the server about each pending order. A confirmed response goes to mhandler, which
 * passes it to dealPayResult to log revenue on the handler's thread.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.solnomex.account.HWGame;
import com.solnomex.account.HWOnLoginListener;
import com.solnomex.u8sdk.manlingsdk.SolnomexGooglePaySDK;
import com.solnomex.u8sdk.manlingsdk.util.OnLoginListener;
import com.melredor.MelreDorPay;
import com.melredor.sdk.solnomex.OrderFind;
import com.melredor.sdk.utils.MLHttpUtils;
import com.ml.utils.ResourceHelper;
import com.melredor.sdk.verify.MelreDorToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SolnoMexSDK {
    private static final String TAG = "SolnomexGameSDK";

    //设为单例模式
    private SolnoMexSDK() {
        // This list holds the orders being polled. checkOrder adds to it on the caller's thread,
        // and the poll thread reads and removes from it.
        list = new ArrayList<OrderFind>();
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance.
        // That thread needs a Looper, normally the main one, and dealPayResult later runs there.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only PAY_FINISH messages, posted by the checkOrder thread, are acted on; any
                // other what value is ignored.
                if(msg.what == PAY_FINISH) {
                    //处理自定义事件的事件上报
                    dealPayResult(msg.obj.toString());
                }
            }
        };
        // state moves to StateInited after initSDK, to StateLogin when login starts, and to
        // StateLogined on login success.
        state = SDKState.StateDefault;
    }
    private static SolnoMexSDK instance;

    /**
     * The first call creates the instance, and later calls return the same object, so the order
     * list, handler and config are shared by every caller.
     */
    public static SolnoMexSDK getInstance(){
        if(instance == null){
            instance = new SolnoMexSDK();
        }
        return instance;
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseInAppMessaging mInAppMessaging;
    private Activity context;
    private String mGoogleWebClientId = null;
    private String mGoogleBillPubKey = null;
    private String mProductIdStr = null;
    private String mSubProductIdStr = null;
    private String mLoginType = null;
    private String appToken = null;
    private String reg_token = "";

    private SDKState state;

    enum SDKState {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined
    }

    /**
     * The two product id keys hold comma-separated lists that initSDK splits, so this must run
     * before the private initSDK.
     */
    private void parseSDKParams(MLSDKParams sdkParam) {
        mGoogleWebClientId = sdkParam.getString("google_web_client_id");
        mGoogleBillPubKey = sdkParam.getString("google_billing_public_key");
        mProductIdStr = sdkParam.getString("google_product_id");
        mSubProductIdStr = sdkParam.getString("google_subproduct_id");
        reg_token = sdkParam.getString("Reg_AppToken");
        Log.e(TAG, "reg_token:" + reg_token);
    }

    /**
     * This is the entry point that fills the config fields before initialising; the private
     * overload reads those fields directly.
     */
    public void initSDK(Activity context, MLSDKParams sdkParam){
        parseSDKParams(sdkParam);
        initSDK(context);
    }

    /**
     * Returns "" for null params; otherwise returns the AF_DEV_KEY value and keeps a copy in
     * appToken.
     */
    public String getAppToken(MLSDKParams sdkParam){
        if(sdkParam == null) {
            Log.e(TAG, "MLSDKParams is null! ");
            return "";
        }
        appToken = sdkParam.getString("AF_DEV_KEY");
        Log.e(TAG, "AF_DEV_KEY = " + appToken);
        return appToken;
    }

    /**
     * The order is: Firebase first, then the activity-result forwarding, then HWGame and the pay
     * SDK, and only then the init success report.
     */
    private void initSDK(Activity context){
        this.context = context;
        // FirebaseApp has to be initialised before the Analytics and InAppMessaging instances
        // below are fetched.
        FirebaseApp.initializeApp(context.getApplication());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mInAppMessaging = FirebaseInAppMessaging.getInstance();
        mInAppMessaging.setAutomaticDataCollectionEnabled(true);
        mInAppMessaging.setMessagesSuppressed(false);
        // The instance ID token arrives asynchronously and is only logged. Init success is
        // reported without waiting for it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.w(TAG, "token:" + token);

            }
        });

        // Both strings come from parseSDKParams; for example, "gem1,gem2" gives two product ids,
        // and a string with no comma gives one.
        String[] productIds = mProductIdStr.split(",");
        String[] subProductIds = mSubProductIdStr.split(",");

        //在Activity生命周期中把onActivityResult转发给ManlingGooglePaySDK
        MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter(){

            @Override
            public void onCreate() {

            }

            // SolnomexGooglePaySDK only receives activity results through this forward.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                SolnomexGooglePaySDK.getInstance().onActivityResult(requestCode,resultCode,data);
            }
        });


        // HWGame gets the raw comma-separated product string, while the pay SDK below gets the
        // split lists.
        HWGame.init(this.context,mGoogleWebClientId,mGoogleBillPubKey,mProductIdStr, null);
        // The pay listener reports onResult 10 on pay success and 11 on failure. Its login-style
        // onSuccess does nothing.
        SolnomexGooglePaySDK.getInstance().init(
                this.context,
                mGoogleBillPubKey,
                Arrays.asList(productIds),
                Arrays.asList(subProductIds),
                new OnLoginListener() {
                    @Override
                    public void onSuccess(HashMap<String, String> hashMap) {

                    }

                    @Override
                    public void onPaySuccess() {
                        MLSDK.getInstance().onResult(10,"suc");
                    }

                    @Override
                    public void onFailure(HashMap<String, String> hashMap) {
                        MLSDK.getInstance().onResult(11,"fail");
                        Iterator<Map.Entry<String,String>>iterator = hashMap.entrySet().iterator();
                        while(iterator.hasNext()){
                            Map.Entry<String,String> entry = iterator.next();
                            if(entry.getValue() != null && entry.getValue().length() > 0){
                                Log.e("SolnomexGameSDK","key:"+entry.getKey()+"   value:"+entry.getValue());
                            }

                        }
                    }
                }
        );
        // This is reached synchronously after both library init calls return, before any Firebase
        // callback.
        state = SDKState.StateInited;
        MLSDK.getInstance().onResult(1, "init success");
    }

    public void login(){
    	// state becomes StateLogin even when the call returns early below for a missing public
    	// key.
    	this.state = SDKState.StateLogin;
        // Without a public key, login is not attempted. A toast with the hw_yy_login_10 string,
        // found by name at runtime, is shown on the UI thread.
        if(MLSDK.getInstance().getPublicKey() == null) {
            MLSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MLSDK.getInstance().getContext(), MLSDK.getInstance().getContext().getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.hw_yy_login_10")), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        HWGame.Login(context, new HWOnLoginListener() {
            @Override
            public void onSuccess(HashMap hashMap) {
                state = SDKState.StateLogined;
                // A missing or empty "haiwai" value gives login type "solnomex", which logout later
                // passes to HWGame.
                if(hashMap.get("haiwai") == null || "".equals(hashMap.get("haiwai")))
                    mLoginType = "solnomex";
                else {
                    mLoginType = hashMap.get("haiwai").toString();
                    Log.d(TAG,mLoginType);
                }

                // Login is logged to Firebase first, and then MLSDK gets result 4 and the raw
                // login map.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "login");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
                MLSDK.getInstance().onResult(4, "login success");
                MLSDK.getInstance().onLoginResult(hashMap);
            }

            @Override
            public void onPaySuccess() {

            }

            @Override
            public void onFailure(HashMap hashMap) {
                // Only the code entry is logged, and MLSDK gets result 5 with no details.
                Log.d(TAG,"sdk:"+hashMap.get("code"));
                MLSDK.getInstance().onResult(5, "login fail");
            }
        });
    }

    /**
     * Takes the server's login response JSON. regFlag 1 sends a registration event to both
     * AppsFlyer and Firebase SIGN_UP; a missing regFlag reads as 0 and sends nothing.
     */
    public void loginResponse(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int regFlag = jsonObject.optInt("regFlag");
            Log.e("TAG","regFlag:"+regFlag);
            if(regFlag == 1){
                Map<String, Object> registerEventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(MLSDK.getInstance().getContext().getApplicationContext(),AFInAppEventType.COMPLETE_REGISTRATION, registerEventValue);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "register");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
            }

        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace, and no event is sent.
            e.printStackTrace();
        }
    }

    /**
     * eventName picks the target: "AppsFlyer" is matched in any case and "Firebase" only in
     * exactly that case. Other names send nothing.
     */
    public void submitExtraData(MLUserExtraData data){
        try{
            Log.d(TAG,"data :"+data.getMapUserExtraData());
            if(data == null || data.getMapUserExtraData() == null){
                Log.e(TAG,"submitExtraData data is null or eventParams is null");
                return;
            }
            Map eventParams = data.getMapUserExtraData();
            String eventName = (String) eventParams.get("eventName");
            if (eventName == null) {
                return;
            }
            //处理AppsFlyer的事件上报
            if (eventName.equalsIgnoreCase("AppsFlyer")) {
                // Every entry except eventName and logEvent becomes an event value. For example,
                // logEvent "af_level_achieved" with af_level "7" sends af_level as the integer 7.
                String afEventName = (String) eventParams.get("logEvent");
                Map<String, Object> varKV = new HashMap<String, Object>();
                if (afEventName != null && afEventName.length() > 0) {
                    Set<Map.Entry<String, String>> eventSet = eventParams.entrySet();
                    for (Map.Entry<String, String> entry : eventSet) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!key.equals("eventName") && !key.equals("logEvent")) {
                            varKV.put(key, value);
                            if(key.equals("af_level")){
                                // A non-numeric af_level throws NumberFormatException, which the
                                // outer catch swallows, so no AppsFlyer event is sent.
                                varKV.put(key,Integer.parseInt(value));
                            }
                        }
                    }
                }
                // This call runs whatever logEvent holds. When logEvent is null or empty, varKV
                // stays empty.
                AppsFlyerLib.getInstance().trackEvent(MLSDK.getInstance().getContext().getApplicationContext(),(String)eventParams.get("logEvent"), varKV);
            }
            //处理Firebase Analytics的事件上报
            if (eventName.equals("Firebase")) {
                // Firebase values are all passed as strings, and the event is logged only when
                // logEvent is non-empty.
                Bundle params = new Bundle();
                String firebaseEventName = (String) eventParams.get("logEvent");
                if (firebaseEventName != null && firebaseEventName.length() > 0) {
                    Set<Map.Entry<String, String>> eventSet = eventParams.entrySet();
                    for (Map.Entry<String, String> entry : eventSet) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!key.equals("eventName") && !key.equals("logEvent")) {
                            params.putString(key, value);
                        }
                    }
                    Log.d(TAG,"bundle:"+params.toString());
                    mFirebaseAnalytics.logEvent(firebaseEventName, params);
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * Builds the purchase map for SolnomexGooglePaySDK, logs an AppsFlyer checkout, and queues the
     * order for server polling. Any exception on the way reports onResult 11 with its message.
     */
    public void pay(MLPayParams payParam){
        try {
            MelreDorToken token = MLSDK.getInstance().getUToken();
            // Without a token, a toast is shown and no onResult is reported.
            if (token == null) {
                Toast.makeText(MLSDK.getInstance().getContext(), "Login timeout, please login again", Toast.LENGTH_SHORT).show();
                return;
            }
            String url = MLSDK.getInstance().getMainURL() + "/v2/Pay/Callback/";
            String _extension = payParam.getExtension();
            // The extension must be a JSON object with a productId string; otherwise the
            // JSONException ends up in the catch below.
            JSONObject jExt = new JSONObject(_extension);
            String productId = jExt.getString("productId");

            Map<String, Object> eventValue = new HashMap<String, Object>();

            Map<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("SolnomexOrderId", payParam.getOrderID());
            // The same order id is sent under both keys.
            hashmap.put("OrderId", payParam.getOrderID());
            hashmap.put("ServerId", payParam.getServerId());
            hashmap.put("ServerName", payParam.getServerName());
            hashmap.put("RoleId", payParam.getRoleId());
            hashmap.put("RoleName", payParam.getRoleName());
            hashmap.put("Level", "" + payParam.getRoleLevel());
            // The price is sent with ".00" appended; for example, 499 gives "499.00".
            hashmap.put("Amount", payParam.getPrice() + ".00");
            hashmap.put("AccountId", token.getSdkUserID());
            hashmap.put("ProductId", productId);
            // The product is marked as a subscription when productId occurs anywhere in the
            // comma-separated subscription id string.
            if (mSubProductIdStr.contains(productId)) {
                hashmap.put("itemPayType", "subs");
            }
            if (url != null && url.length() > 0) {
                String _url = "";
                // The channel id is appended to the callback base; for example, channel 12 gives
                // mainURL + "/v2/Pay/Callback/12".
                _url = url + MLSDK.getInstance().getCurrChannel();
                Log.e("TAG","OrderVeriryUrl is:"+_url);
                hashmap.put("OrderVeriryUrl", _url);
            } else {
                Log.e("TAG","OrderVeriryUrl is null!");
                return;
            }

            SolnomexGooglePaySDK.getInstance().buyProduct(hashmap);
            // The checkout price is getPrice over 100, rounded to two places; for example, 1999
            // gives 19.99.
            double price = payParam.getPrice() / 100.0;
            DecimalFormat df = new DecimalFormat("0.00");
            price = Double.parseDouble(df.format(price));
            eventValue.put(AFInAppEventParameterName.CURRENCY, payParam.getCurrency());
            eventValue.put(AFInAppEventParameterName.PRICE, price);
            Log.d(TAG,"getPrice():"+payParam.getPrice());
            AppsFlyerLib.getInstance().trackEvent(MLSDK.getInstance().getContext().getApplicationContext(),AFInAppEventType.INITIATED_CHECKOUT, eventValue);
            // Polling starts right after the purchase flow is launched, whether or not the pay
            // listener later reports success.
            checkOrder(payParam);

        }catch (Exception e){
            MLSDK.getInstance().onResult(11,e.getMessage());
            e.printStackTrace();
        }
    }

    public void toChannelPayExt(Activity activity, MLPayParams payParam, Map payInfos){
        // Passes the activity, params and payInfos straight to MelreDorPay's toGetOrder.
        MelreDorPay.getInstance().toGetOrder(activity,payParam,payInfos);
    }

    public void logout(){
        // mLoginType is set only by a successful login, so before that this does nothing and MLSDK
        // gets no logout.
        if (mLoginType != null){
            HWGame.logout(context, mLoginType, null);
            MLSDK.getInstance().onLogout();
        }

    }

    private List<OrderFind> list;

    /**
     * Adds the order and starts a poll thread only when the list goes from empty to one entry.
     * While a thread is running, new orders join its next pass.
     */
    public void checkOrder(MLPayParams payParam){
        Log.d(TAG,"checkOrder");
        String orderId = payParam.getOrderID();
        OrderFind orderFind = new OrderFind(orderId);
        list.add(orderFind);
        if(list.size() == 1) {
            Thread mCheckOrderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first check waits 30 seconds. An interrupt only prints a trace.
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while(true) {
                        for (int i = 0 ; i < list.size() ; i ++) {
                            OrderFind order = list.get(i);
                            // The count goes up before the request, so failed or null responses
                            // still count as attempts.
                            order.setCount(order.getCount() + 1) ;

                            Map<String,String> params = new HashMap<String, String>();
                            params.put("orderId",order.getOrderId());
                            params.put("channelId",MLSDK.getInstance().getCurrChannel()+"");
                            Map<String,String> header = MLHttpUtils.getHeaderParams();
                            String sign = MLHttpUtils.Sign(params,header, MLSDK.getInstance().getAppKey());
                            // The signature covers the params and the existing headers, so it is
                            // added to the header last.
                            header.put("X-App-Sign",sign);
                            String url = MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder";
                            String s = MLHttpUtils.sendPost(url,params,header);
                            if(s != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    int result = jsonObject.optInt("result");
                                    if(order.getPayState() == false && result == 200) {
                                        order.setPayState(true);
                                        // Stepping i back after the removal keeps the next order,
                                        // which shifts into slot i, from being skipped.
                                        list.remove(i);
                                        i--;
                                        // hand the pay result over to the handler
                                        Message msg = new Message();
                                        msg.what = PAY_FINISH;
                                        msg.obj = s;
                                        if(mhandler != null) {
                                            mhandler.sendMessage(msg);
                                        }
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }
                        // Counts rise by one per pass, so an order that is never confirmed gets
                        // five requests about 30 seconds apart and is dropped on the fifth pass.
                        for(int i = 0; i < list.size() ; i ++){
                            if(list.get(i).getCount() == 5){//stop checking order status,because of we have check the order for count 5
                                list.remove(i);
                                i--;
                            }
                        }
                        // When the list is empty the thread ends, and the next checkOrder starts a
                        // new thread because the size is 1 again.
                        if(list.size() == 0){
                            break;
                        }
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mCheckOrderThread.start();

        }
    }

    /**
     * Expects the checkorder response to hold a "data" object whose own "data" field is a JSON
     * string. Revenue is amount over 100 rounded to two places; for example, amount 499 gives
     * 4.99.
     */
    private void dealPayResult(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String data = jsonObject.getJSONObject("data").getString("data").toString();
            JSONObject result = new JSONObject(data);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            double money = result.optInt("amount") / 100.0;
            DecimalFormat df = new DecimalFormat("0.00");
            money = Double.parseDouble(df.format(money));
            eventValue.put(AFInAppEventParameterName.REVENUE, money);
            eventValue.put(AFInAppEventParameterName.CURRENCY, result.optString("currency"));
            Log.d(TAG,"money:"+result.optInt("amount"));
            AppsFlyerLib.getInstance().trackEvent(MLSDK.getInstance().getContext().getApplicationContext(),AFInAppEventType.PURCHASE, eventValue);
        } catch (JSONException e) {
            // A response that does not match this shape only prints a trace, and no purchase event
            // is sent.
            e.printStackTrace();
        }
    }

    /**
     * This is the only what value that mhandler acts on. The checkOrder thread posts it with the
     * raw response as obj.
     */
    private final int PAY_FINISH = 100102;


    Handler mhandler;

}
