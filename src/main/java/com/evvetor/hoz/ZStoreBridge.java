/*
 * Connects to the Google Play in-app billing service and relays product queries, purchases and
 * owned-purchase listings to native code. onCreate binds the service, and the connection callback
 * fills mService and then calls native onServiceConnected. Product ids given to queryForProducts
 * are kept in localProductIds with their original case but sent to the store lowercased. Store
 * replies carry the lowercased ids, which getLocalProductId maps back to the caller's ids. A
 * purchase is launched through startIntentSenderForResult and ends in onActivityResult, which
 * passes the store's code to native purchaseComplete; failures before launch report the negative
 * ERROR_ codes instead.
 */
package com.evvetor.hoz;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ZStoreBridge extends ZActivityHelper {
	public static final String TAG = "Zenia ZStoreBridge";
	/**
	 * This is the package name of this class, sent as the calling package with every billing call.
	 */
	public static final String IAP_PACKAGE = ZStoreBridge.class.getPackage().getName();
	
	/**
	 * This request code ties the purchase screen launched in purchaseProduct to its result in
	 * onActivityResult.
	 */
	private static int RC_PURCHASE = 1001;
	private static int API_VERSION = 3;
	/**
	 * Only queryForProducts fills this set, so ids never queried there cannot be mapped back and
	 * come out as null.
	 */
	private HashSet<String> localProductIds;

	/**
	 * onActivityResult also reports -1 when the result Intent has no RESPONSE_CODE, so native code
	 * cannot tell that case from this one.
	 */
	public static int ERROR_STARTING_INTENT_SENDER = -1;
	public static int ERROR_SERVICE_NOT_DEFINED = -2;
	public static int ERROR_REMOTE_EXCEPTION = -3;
	
    /**
     * This is null until the service connects and again after it disconnects; queryForProducts and
     * purchaseProduct check it, the other billing methods do not.
     */
    public IInAppBillingService mService = null;
    public ServiceConnection mServiceConn = null;
    
    public ZStoreBridge() {
    }
    
	public ZStoreBridge(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The set is created here, so queryForProducts must not run before onCreate.
		localProductIds = new HashSet<String>();
		final ZStoreBridge self = this;
		
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				self.mService = IInAppBillingService.Stub.asInterface(service);
				self.onServiceConnected();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				if (self.mService != null) {
					self.mService = null;
				}
			}
		};
	
		// The explicit package limits the bind to the Play Store app; Android 5.0 and later reject
		// implicit intents in bindService.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding happens only while an interface is held, because mService is the only
		// connection state kept.
		if (mService != null) {
			activity.unbindService(mServiceConn);
		}
	}
	
	public native void onServiceConnected();
	
	public boolean isServiceConnected() {
		return mService != null;
	}
	
	/**
	 * Each id is remembered as given and sent lowercased, so "Gems_Pack" is stored and sent as
	 * "gems_pack". Exactly one of queryProductsResult's two arguments is null.
	 */
	public void queryForProducts(String[] productIds) {
		try {
			ArrayList<String> skuList = new ArrayList<String>();
			for (String productId : productIds) {
				localProductIds.add(productId);
				skuList.add(productId.toLowerCase());
			}
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			
			if (mService != null) {
				// "inapp" limits the query to one-time products, not subscriptions.
				Bundle skuDetails = mService.getSkuDetails(API_VERSION, IAP_PACKAGE, "inapp",  querySkus);
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
				   ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				   ArrayList<String> jsonList = new ArrayList<String>();
				   
				   // Each detail JSON gains an "id" field holding the caller's original-case id;
				   // see processProductJSON.
				   for (String thisResponse : responseList) {
						jsonList.add(processProductJSON(thisResponse));
				   }
				   queryProductsResult(null, jsonList.toArray());
				} else {
					Log.d(TAG, String.format("Error in query, code %d", response));
					queryProductsResult("Error in SKU query. Code: " + Integer.toString(response), null);
				}
			} else {
				Log.d(TAG, "Error in SKU query. mService is not defined.");
				queryProductsResult("Error in SKU query. mService is not defined.", null);				
			}
		} catch (RemoteException e) {
			Log.d(TAG, "Error in SKU query: " + e.getMessage());
			queryProductsResult("Error in SKU query. " + e.getMessage(), null);
		}	
	}
	
	public native void queryProductsResult(String errorMessage, Object[] responses);
	
	public void purchaseProduct(String productId) {
		 try {
			 if (mService != null) {

				 /* No developer payload is passed */
				 String developerPayload = null;
				 // The product id is lowercased to match the form used in queryForProducts.
				 Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, IAP_PACKAGE, productId.toLowerCase(), "inapp", developerPayload);
				 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				 try {
					 // The result comes back through the activity's onActivityResult with
					 // RC_PURCHASE; the new Intent and zero flags add nothing to the launch.
					 activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
				 } catch (IntentSender.SendIntentException e) {
					 Log.d(TAG, "Error in purchase. " + e.getMessage());
					 purchaseComplete(ERROR_STARTING_INTENT_SENDER);
				 }
			 } else {
				 Log.d(TAG, "Error in purchase. mService is not defined.");
				 purchaseComplete(ERROR_SERVICE_NOT_DEFINED);
			 }
		 } catch (RemoteException e) {
			 Log.d(TAG, "Error in purchase. " + e.getMessage());
			 purchaseComplete(ERROR_REMOTE_EXCEPTION);
		 }
	}
	
	public native void purchaseComplete(int responseCode);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_PURCHASE) {
			// If the extra is absent, -1 is used.
			int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
			Log.d(TAG, String.format("onActivityResult: %d, response code: %d", requestCode, responseCode));
			purchaseComplete(responseCode);
		}
	}
	
	/**
	* Mark a transaction as being complete
	*/
	public boolean finishTransaction(String transactionJSON) {
		try {
			if (mService.consumePurchase(API_VERSION, IAP_PACKAGE, transactionJSON) == 0) {
				return true;
			}
		} catch (RemoteException e) {
		}
		return false;
	}
	
	/**
	 * It returns 0 both when nothing is owned and when the call fails, so 0 alone does not mean
	 * success.
	 */
	public int pendingTransactionsCount() {
		Bundle ownedItems;
		try {
			ownedItems = mService.getPurchases(API_VERSION, IAP_PACKAGE, "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				return ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
			}
		} catch (RemoteException e) {
		}
		return 0;
	}
	
	
	/**
	 * It builds one JSON string per owned purchase through processTransactionJSON and returns an
	 * empty array on a non-zero response or a RemoteException.
	 */
	public Object[] getPendingTransactions() {
		ArrayList <String> transactions = new ArrayList <String>();
		Bundle ownedItems;
		try {
			ownedItems = mService.getPurchases(API_VERSION, IAP_PACKAGE, "inapp", null);
			
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				
				// Process all purchases into custom formatted strings and place them
				// in the transaction ArrayList
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					transactions.add(processTransactionJSON(purchaseData, signature));
				}
			 }
		} catch (RemoteException e) {
		}
		return transactions.toArray();
	}

	/**
	 * It scans linearly and compares the lowercased local id with the store id as given, returning
	 * null when nothing matches. If two local ids differ only in case, whichever the HashSet
	 * yields first wins.
	 */
	public String getLocalProductId(String googleProductId) {
		
		String localProductId = null;
		for (String thisLocalProductId : localProductIds) {
			if (googleProductId.equals(thisLocalProductId.toLowerCase())) {
				localProductId = thisLocalProductId;
				break;
			}
		}
		return localProductId;
	}
	
	/**
	 * Given a JSON object representing a product, add the
	 * matching local product id to it as "id"
	 * @param productJSON
	 * @return formatted JSON object
	 */
	public String processProductJSON(String productJSON) {
		JSONObject json = null;
		try {
			json = new JSONObject(productJSON);
			String googleProductId = json.getString("productId");
			String localProductId = getLocalProductId(googleProductId);		

			// if we found a local product ID for this google Id then we'll put it in the JSON
			if (localProductId != null) {
				json.put("id", localProductId);
			}
		} catch (JSONException e) {
			Log.d(TAG, "Error processing product JSON: " + e.getMessage());
			// When the JSON cannot be parsed, the input is passed on unchanged rather than
			// dropped.
			return productJSON;
		}
		return json.toString();
	}
	
	/**
	 * Given a purchaseData object and a signature
	 * pull out the appropriate values and create our custom JSON
	 * object
	 * @param purchaseData
	 * @param signature
	 * @return custom formatted JSON object
	 */

	public String processTransactionJSON(String purchaseData, String signature) {
		// It returns null if parsing fails. If no local id matches, put with a null value removes
		// the key in org.json, so the output then has no "productId" field.
		String transactionId = null;
		String localProductId = null;
		String receipt = null;
		String result = null;
		try {
			JSONObject json = new JSONObject(purchaseData);
			transactionId = json.getString("purchaseToken");
			String productId = json.getString("productId");
			localProductId = getLocalProductId(productId);
			
			// Base64-encode the original JSON for receipt use
			receipt = Base64.encodeToString(purchaseData.getBytes(), Base64.DEFAULT); 
			
			// Format custom JSON object
			JSONObject transaction = new JSONObject();
			transaction.put("vendor", "google");
			transaction.put("transactionId", transactionId);
			transaction.put("productId", localProductId);
			transaction.put("signature", signature);
			transaction.put("receipt", receipt);
			
			result = transaction.toString();
		} catch (JSONException e) {
			Log.d(TAG, "Zenia Error processing transaction JSON: " + e.getMessage());
		}
		return result;
	}
}
