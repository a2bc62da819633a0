/*
 * Handles Play in-app purchases and subscriptions through the Checkout library, as a singleton
 * that reports to an OnLoginListener. init builds a Billing with the supplied public key, starts
 * an ActivityCheckout with one purchase flow and loads inventory for the in-app and subscription
 * sku lists into mProduct and mSubsProduct. buyProduct stores the order parameters, then verifies
 * and consumes any already owned purchase of the requested sku, or else starts a new purchase.
 * onActivityResult passes the result to Checkout, reads purchase data and signature from the
 * intent, has the order server confirm them on a worker thread and consumes in-app items. Only a
 * successful consume calls onPaySuccess.
 */
package com.solnomex.u8sdk.manlingsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnomex.u8sdk.manlingsdk.util.HttpConnectionUtil;
import com.solnomex.u8sdk.manlingsdk.util.LogUtil;
import com.solnomex.u8sdk.manlingsdk.util.OnLoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseParser;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class SolnomexGooglePaySDK {
	private static SolnomexGooglePaySDK instance;
    private Activity mActivity;
    private OnLoginListener callback;    
    private String mPubKey=null;  	
	private List<String> skuList = null;
    /**
     * Set by buyProduct and read by send2ServerVerify for OrderId and OrderVeriryUrl, so
     * verification depends on an earlier buyProduct call.
     */
    private Map<String,String> mBuyParamMap=null;
    
    // The helper object
    private Billing mBilling = null;
    private ActivityCheckout mCheckout = null;
    private Inventory mInventory;
    private InventoryCallback mInventoryCallback;
    private InventorySubCallback mInventorySubCallback;
    /**
     * Empty products stand in until the first inventory load, so a buyProduct before then finds no
     * owned purchases and goes straight to a new purchase.
     */
    private Inventory.Product mProduct = Inventory.Products.empty().get(ProductTypes.IN_APP);
    private Inventory.Product mSubsProduct = Inventory.Products.empty().get(ProductTypes.SUBSCRIPTION);

    private String mBuySkuId=null;
    
    /**
     * Rebuilt on every subscription load with the skus whose purchase is in PURCHASED state.
     */
    private List<String> skuBuySubList=null;   //skuBuylist.  
    private List<String> skuSubList=null;   //subscribe list.
    
    private String TAG="SolnomexGooglePaySDK";
    
	static final int RC_PAY = 0xCAFE;
	
    /**
     * Intent extra keys read straight from the billing result in onActivityResult.
     */
    static final String EXTRA_RESPONSE = "RESPONSE_CODE";
    static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String EXTRA_PURCHASE_SIGNATURE = "INAPP_DATA_SIGNATURE";
    
	private SolnomexGooglePaySDK(){
			
	}
	
	private List<String> getInAppSkus() {
        return skuList;
	}
	
	/**
	 * Used for consume requests: success reloads inventory and calls onPaySuccess, while an error
	 * only reloads, so the listener hears nothing when a consume fails.
	 */
	private <T> RequestListener<T> makeRequestListener() {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(@Nonnull T result) {
    			LogUtil.d( "cosume success!");
    			reloadInventory();
        		callback.onPaySuccess();
            }

            @Override
            public void onError(int response, @Nonnull Exception e) {
    			LogUtil.d( "consume error!");
    			reloadInventory();
            }
        };
	}
	
	public static SolnomexGooglePaySDK getInstance(){
        if (instance == null) {
            instance = new SolnomexGooglePaySDK();
        }
        return instance;
	}
	//初始化接口
	public void init(Context context,String pubKey,List<String> skuList,List<String> skuSubList,OnLoginListener callback){
		// Preconditions: the context must be an Activity, and the sku lists are read later by
		// reloadInventory. The purchase flow is created here once, and buyProduct and change reuse
		// it through getPurchaseFlow.
		this.callback=callback;
		
		mActivity = (Activity)context;
		this.mPubKey=pubKey;
		this.skuList=skuList;
		this.skuSubList=skuSubList;
		
        // Billing obtains the key through this override, which returns the mPubKey field.
        mBilling = new Billing(mActivity, new Billing.DefaultConfiguration() {
            @Nonnull
            @Override
            public String getPublicKey() {
                return mPubKey;
            }
        });
        
        mInventoryCallback=new InventoryCallback();
		mInventorySubCallback=new InventorySubCallback();
		
    	skuBuySubList=new ArrayList<String>();
    	
		mCheckout = Checkout.forActivity(mActivity, mBilling);
        mCheckout.start();
        mCheckout.createPurchaseFlow(new PurchaseListener());
        mInventory =mCheckout.makeInventory();

        reloadInventory();
	}

	/**
	 * Two separate loads, each with all purchases but the skus of one type. Each reports to its
	 * own callback, which replaces mProduct or mSubsProduct when it arrives, so both lag briefly
	 * after a purchase or consume.
	 */
	private void reloadInventory() {
        final Inventory.Request request = Inventory.Request.create().
        		loadAllPurchases().
                loadSkus(ProductTypes.IN_APP, getInAppSkus());
        mInventory.load(request, mInventoryCallback); 
        mInventory.load(Inventory.Request.create().loadAllPurchases().
        		loadSkus(ProductTypes.SUBSCRIPTION, skuSubList), mInventorySubCallback);
		
    }

	/**
	 * Stops the checkout; the host activity should call this from its own destroy step.
	 */
	public void onDestory(){
    	if(mCheckout != null){
    		mCheckout.stop();
    	}
	}
    
	/**
	 * Checkout sees the result first so the purchase flow's listener fires. The parse below then
	 * runs for any non-null intent, whatever the requestCode. For example, RESULT_OK with
	 * RESPONSE_CODE 0 and both extras present leads to server verification.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
        mCheckout.onActivityResult(requestCode, resultCode, data);
        LogUtil.d( TAG+" requestCode:"+requestCode);
        
        if (data == null) {	
            return;
        }
        
        try {
            // An intent without RESPONSE_CODE yields 0, which is treated as success.
            int responseCode = data.getIntExtra(EXTRA_RESPONSE, 0);
            if (resultCode == Activity.RESULT_OK) {
                if (responseCode == 0) {
                    String data1 = data.getStringExtra(EXTRA_PURCHASE_DATA);
                    String signature = data.getStringExtra(EXTRA_PURCHASE_SIGNATURE);
        			LogUtil.d( "data:"+data1);
        			LogUtil.d( "signature:"+signature);
                    if (data1 == null || signature==null)
						return;
                    
                    // The server check is a network call, so it runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The data is parsed into a Purchase only after the server
                                // confirms it; subscription skus are then left unconsumed.
                                if(send2ServerVerify(data1,signature)) {
                                    LogUtil.d( "send2ServerVerify:");
                                    
                                    Purchase p=PurchaseParser.fromJson(data1, signature);
                                    
                                    //if the skuSubList contain the sku, do nothing
                                    if(skuSubList!=null &&skuSubList.contains(p.sku))
                                        return;
                                    
                                    consume(p);
                                }
                            } catch (RuntimeException | JSONException e) {
                                LogUtil.d(e.getMessage());
                            }
                        }
                    }).start();
                }
            }
        } catch (RuntimeException e) {
            LogUtil.d(e.getMessage());
        }
	}

	/**
	 * Blocking HTTP post of data, signature, orderId and haiwai=google to OrderVeriryUrl, so it
	 * runs off the main thread. It returns true only when the body equals "TRUE" exactly; any
	 * other body, empty included, is a failure.
	 */
	private boolean send2ServerVerify(String data,String signature){
        //使用Map将相关参数传递到url对应的网页
    	String orderId=mBuyParamMap.get("OrderId");
    	String order_veriry_url=mBuyParamMap.get("OrderVeriryUrl");
    	String respone="";
        HashMap<String,String> loginParam = new HashMap<String, String>();
        loginParam.put("data", data);
        loginParam.put("signature", signature);
        loginParam.put("orderId", orderId);
        loginParam.put("haiwai", "google");
        respone=HttpConnectionUtil.postHttpData(order_veriry_url, loginParam);
        if("TRUE".equals(respone))
        	return true;
        
        return false;
	}
	
	/**
	 * Reads ProductId, itemPayType, OrderId and OrderVeriryUrl from the map. For example, asking
	 * for in-app sku "x" while mProduct already holds an owned "x" purchase verifies and consumes
	 * it in the background and starts no new purchase.
	 */
	public void buyProduct(Map<String,String> pararm){
		mBuyParamMap=pararm;
		mBuySkuId=pararm.get("ProductId");

    	List<Purchase> inAppPurchases = mProduct.getPurchases();
		LogUtil.d( "buyProduct:"+pararm.get("ProductId"));
		//is purchase or not
		boolean findPurchaseInap = false;
		boolean findPurchaseSub = false;

        // Each matching owned purchase gets its own verification thread.
        for (Purchase purchase : inAppPurchases) {
            if (purchase.sku.equals(mBuySkuId)) {
                //if find, just needs to consume it
    			LogUtil.d( "orderId1:"+purchase.orderId+";signature:"+purchase.signature);
    			//verify it, off the main thread as it is a network call
    			new Thread(new Runnable() {
    				@Override
    				public void run() {
    					if(send2ServerVerify(purchase.data,purchase.signature)){
    						//consume this product
    						consume(purchase);
    					}
    				}
    			}).start();
                findPurchaseInap = true;
            }
        }

		
        // Owned subscriptions are verified again but never consumed.
        for (Purchase purchase : mSubsProduct.getPurchases()) {
            if (purchase.sku.equals(mBuySkuId)) {
    			LogUtil.d( "orderId2:"+purchase.orderId+";signature:"+purchase.signature);
    			//verify it, off the main thread
    			new Thread(new Runnable() {
    				@Override
    				public void run() {
    					send2ServerVerify(purchase.data,purchase.signature);
    				}
    			}).start();
            	findPurchaseSub=true;
            }
        }
		// Any itemPayType other than the subscription type, null included, is bought as an in-app
		// product.
		String itemPayType=mBuyParamMap.get("itemPayType");
        if (itemPayType!=null && itemPayType.equals(ProductTypes.SUBSCRIPTION)) {
            if (!findPurchaseSub) {
            	// whenReady waits until billing is connected; the purchase result comes back
            	// through onActivityResult and PurchaseListener.
            	mCheckout.whenReady(new Checkout.EmptyListener() {
				    @Override
				    public void onReady(BillingRequests requests) {
						requests.purchase(ProductTypes.SUBSCRIPTION, mBuySkuId, null, mCheckout.getPurchaseFlow());
				    }
				});
            }
        }else{
            if (!findPurchaseInap) {
            	mCheckout.whenReady(new Checkout.EmptyListener() {
				    @Override
				    public void onReady(BillingRequests requests) {
						requests.purchase(ProductTypes.IN_APP, mBuySkuId, null, mCheckout.getPurchaseFlow());
				    }
				});
	        }            
        }
	}


	/**
	 * Reloads inventory after each purchase outcome but does not notify the listener; payment
	 * success is reported only after a consume.
	 */
	private class PurchaseListener extends EmptyRequestListener<Purchase> {
		@Override
		public void onSuccess(@Nonnull Purchase result) {
			LogUtil.d("buy success!");
			reloadInventory();
		}

		 @Override
		 public void onError(int response, @Nonnull Exception e) {
			 LogUtil.d("buy error!"+response);
			 reloadInventory();
		 }
		 
	}
	
	
	/**** Consume the purchase        **/
    private void consume(final Purchase purchase) {    	        
        // whenReady defers the request until billing is connected, so consume can be called right
        // after init. Checkout takes it on the main thread only, where the verifying thread posts it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@Nonnull BillingRequests requests) {
                        requests.consume(purchase.token, makeRequestListener());
                    }
                });
            }
        });
    }
    
	/**** ProductTypes.IN_APP
	 *                            Load the inventory, ask the checkout if inventory is empty                   */     
	private class InventoryCallback implements Inventory.Callback {
		/**
		 * Stores the in-app product that buyProduct scans; when billing is unsupported it only
		 * logs.
		 */
		@Override
		public void onLoaded(Inventory.Products products) {
			mProduct = products.get(ProductTypes.IN_APP);
			LogUtil.d("onLoaded success InventoryCallback："+mProduct.getPurchases().toString());
			if (!mProduct.supported) {
				// billing is not supported, user can't purchse anything
				LogUtil.e("billing is not supported, user can't purchase anything");
				return;
			}

		}
	}
	
	/**** ProductTypes.SUBSCRIPTION
	 *                            Load the inventory, ask the checkout if inventory is empty                   */ 

	private class InventorySubCallback implements Inventory.Callback {
		/**
		 * Clears and refills skuBuySubList from this load, keeping only purchases in PURCHASED
		 * state with a non-empty sku.
		 */
		@Override
		public void onLoaded(Inventory.Products products) {
			// use bought subs to display or others
			skuBuySubList.clear();

			mSubsProduct = products.get(ProductTypes.SUBSCRIPTION);
			for (Sku sku : mSubsProduct.getSkus()) {
				mSubsProduct.isPurchased(sku);
            }
			
			LogUtil.d("onLoaded success InventorySubCallback："+mSubsProduct.getPurchases().toString());
			for (Purchase purchase : mSubsProduct.getPurchases()) {
				if(purchase.state!=Purchase.State.PURCHASED){
    				continue;        				
    			}
    			String productId = purchase.sku;
	        	if (productId!=null && productId.length()>0){
					LogUtil.e("purchase sku:"+purchase.sku);
	        		skuBuySubList.add(productId);
        		}
			}
		}
	}
	
	/**
	 * Returns the same list object that init or setSkuList stored.
	 */
	public List<String> getSkuList() {
		return skuList;
	}

	/**
	 * Takes effect at the next reloadInventory, which reads skuList through getInAppSkus.
	 */
	public void setSkuList(ArrayList<String> skuList) {
		this.skuList = skuList;
	}

	@Nonnull
	public Billing getBilling() {
		return mBilling;
	}
	
	/**
	 * Swaps the subscriptions in old for sku through the shared purchase flow once billing is
	 * ready; the result arrives at PurchaseListener.
	 */
	private void change(final List<String> old, final String sku) {        
        mCheckout.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(@Nonnull BillingRequests requests) {
				requests.changeSubscription(old, sku, null, mCheckout.getPurchaseFlow());
            }
        });
	}
	
}
