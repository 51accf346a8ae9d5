/*
 * Connects native purchase code to the Amazon in-app purchasing SDK. Native code calls Refresh,
 * RequestPayment and RestorePurchases, and the SDK's asynchronous observer callbacks report back
 * through the native Fire methods, each of which is passed the pointer given at construction. The
 * constructor registers this observer, and onSdkAvailable later sets the availability flag. Until
 * that flag is set, requests end at once with a null refresh, a ServiceUnavailable failure or a
 * false restore. Every completed purchase, new or restored, goes through CallPaymentCompleteHook,
 * which wraps the SKU in a Base64-encoded JSON blob.
 */
package com.valvizo.SexyAppFramework;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.valvizo.SexyAppFramework.purchase.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchaseDriver extends BasePurchasingObserver
{
    private static final String TAG = "Billing.Amazon";

    //JNI Methods
    native void FireDidRefresh(long inNativeDriverPtr, Item[] items);
    native void FirePaymentComplete(long inNativeDriverPtr,String inProductKey, String inTransactionId, String inEncodedReceipt);
    native void FirePaymentIncomplete(long inNativeDriverPtr,String inProductKey, int inCause);
    native void FireRestoreResult(long inNativeDriverPtr,boolean inWasSuccessful);

    /**
     * The ordinals match the integers that native code passes in. fromOrdinal maps out-of-range
     * values such as -1 or 3 to Consumable instead of throwing.
     */
    public enum ProductType {
        Consumable,
        Restorable,
        Subscription;

        public static ProductType fromOrdinal(int inOrdinal) {
            ProductType[] enums = ProductType.values();
            if ((inOrdinal >= 0) && (inOrdinal < enums.length))
                return enums[inOrdinal];
            else
                return ProductType.Consumable;
        }
    }

    /**
     * The ordinal is what FirePaymentIncomplete sends, so ServiceUnavailable goes out as 3.
     * fromOrdinal maps unknown values to Error.
     */
    public enum CauseForIncompletion {
        Error,
        Canceled,
        UserNotAuthorized,
        ServiceUnavailable,
        Pending;

        public static CauseForIncompletion fromOrdinal(int inOrdinal) {
            CauseForIncompletion[] enums = CauseForIncompletion.values();
            if ((inOrdinal >= 0) && (inOrdinal < enums.length))
                return enums[inOrdinal];
            else
                return CauseForIncompletion.Error;
        }
    }

    /**
     * This native handle is never read or changed here; it is only passed back on every Fire
     * callback.
     */
    private long        mNativeDriverPtr;
    /**
     * This class sets the flag to true only in onSdkAvailable and never resets it.
     */
    private boolean     isSdkAvailable = false;

    public AmazonPurchaseDriver(long nativeDriverPtr) 
    {
        super(SexyAppFrameworkActivity.instance());
        Log.v(TAG, "AmazonPurchaseDriver<init>");
        this.mNativeDriverPtr = nativeDriverPtr;
        PurchasingManager.registerObserver(this);
    }

    /**
     * Close only logs, and the observer stays registered with PurchasingManager.
     */
    public void Close() 
    {
        Log.v(TAG, "Close");
    }

    public void Refresh( String[] inProductKeys ) 
    {
        Log.v(TAG, "Refresh()");
        if(!CanMakePayments()) {
            // A null item array tells native code that the refresh produced nothing.
            FireDidRefresh(mNativeDriverPtr, null);
        } else {
            // The HashSet drops duplicate keys, and a null array would throw inside Arrays.asList.
            PurchasingManager.initiateItemDataRequest( new HashSet<String>(Arrays.asList(inProductKeys)) );
        }
    }

    public boolean CanMakePayments() 
    {
        Log.v(TAG, "CanMakePayments()");
        return isSdkAvailable;
    }


    public boolean ProductTypeIsSupported( int inProductType ) 
    {
        boolean result = false;
        Log.v(TAG, String.format("ProductTypeIsSupported( %d )", inProductType));
        // Only Consumable and Restorable follow SDK availability, and Subscription is never
        // reported as supported. An out-of-range int counts as Consumable through fromOrdinal, so
        // it can return true.
        switch(ProductType.fromOrdinal(inProductType)) {
            case Consumable:
            case Restorable:
                result = isSdkAvailable;
                break;
            case Subscription:
                result = false;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    public boolean RestorePurchases() 
    {
        Log.v(TAG, "RestorePurchases()");
        if( !CanMakePayments() ) {
            Log.v(TAG, "RestorePurchases() - cannot make payments");
            return false;
        }
        // Starting at Offset.BEGINNING asks for the whole purchase history, and
        // onPurchaseUpdatesResponse pages through the rest. Returning true only means the request
        // was sent.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        return true;
    }

    public void RequestPayment( String inProductKey ) 
    {
        Log.v(TAG, String.format("RequestPayment( %s )", inProductKey));
        if(!CanMakePayments()) {
            Log.v(TAG, String.format("RequestPayment( %s ) - cannot make payments", inProductKey));
            // When the SDK is unavailable, native code still receives exactly one incomplete
            // callback, fired synchronously before this method returns.
            FirePaymentIncomplete(mNativeDriverPtr, inProductKey, CauseForIncompletion.ServiceUnavailable.ordinal());
        } else {
            PurchasingManager.initiatePurchaseRequest(inProductKey);
        }
    }

    @Override
    public void onSdkAvailable( boolean inIsTestMode )
    {
        this.isSdkAvailable = true;
    }    

    @Override
    public void onItemDataResponse( ItemDataResponse inDataResponse )
    {
        // Any status other than FAILED forwards whatever items came back, even if some keys went
        // unmatched.
        if(inDataResponse.getItemDataRequestStatus() != ItemDataResponse.ItemDataRequestStatus.FAILED) {
            Collection<Item> items = inDataResponse.getItemData().values();
            FireDidRefresh(mNativeDriverPtr, items.toArray(new Item[items.size()]));
        } else {
            FireDidRefresh(mNativeDriverPtr, null);
        }

    }

    @Override
    public void onPurchaseResponse( PurchaseResponse inPurchaseResponse )
    {
        Receipt rec = inPurchaseResponse.getReceipt();
        boolean fireIncomplete = false;
        if(inPurchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
            Log.v(TAG, "purchase completed");
            // A successful purchase whose receipt cannot be encoded is still reported as
            // incomplete.
            fireIncomplete = !CallPaymentCompleteHook(rec);
        } else {
            Log.v(TAG, "purchase failed");
            fireIncomplete = true;
        }
        if(fireIncomplete) {
            // The sku is empty when the receipt or its sku is missing.
            String sku = "";
            // After a failure the receipt or its SKU may be missing, so the SKU falls back to
            // empty. This method always reports the cause as Error, even for a failure the SDK
            // returned.
            if((rec != null) && (rec.getSku() != null)) {
                sku = rec.getSku();
            }
            FirePaymentIncomplete(mNativeDriverPtr, sku, CauseForIncompletion.Error.ordinal());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse inPurchaseUpdatesResponse )
    {
        if(inPurchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            // Restored receipts go through the same hook as fresh purchases, but its result is
            // ignored, so a receipt that fails to encode produces no callback at all.
            for(Receipt rec : inPurchaseUpdatesResponse.getReceipts()) {
                CallPaymentCompleteHook(rec);
            }
            // While isMore is true, the next page is requested from the returned offset, and
            // FireRestoreResult(true) fires only after the last page. A failed page ends the
            // restore with false.
            if(inPurchaseUpdatesResponse.isMore()) {
                PurchasingManager.initiatePurchaseUpdatesRequest(inPurchaseUpdatesResponse.getOffset());
            } else {
                FireRestoreResult(mNativeDriverPtr, true);
            }

        } else {
            Log.v(TAG, "purchaseUpdates failed");
            FireRestoreResult(mNativeDriverPtr, false);
        }
    }

    private boolean CallPaymentCompleteHook(Receipt inReceipt) 
    {
        boolean result = false;
        // The purchase token is passed to FirePaymentComplete as the transaction id.
        String purchaseToken = inReceipt.getPurchaseToken();
        String sku = inReceipt.getSku();
        Log.v(TAG, String.format("Calling payment complete hook for %s", purchaseToken));

        // Build a purchase JSON blob to pass into the PaymentCompleteHook
        byte[] purchaseBytes = null;
        try {
            JSONObject purchaseJSON = new JSONObject(); 
            // The blob holds only the SKU, so a SKU of gems becomes {"sku":"gems"} before UTF-8
            // and Base64 encoding. A null SKU is dropped by put, which leaves {}.
            purchaseJSON.put("sku", inReceipt.getSku());
            purchaseBytes = purchaseJSON.toString().getBytes("UTF-8");
        } catch(JSONException ex) {
            Log.e(TAG, "Failed to build purchase JSON");
        } catch(UnsupportedEncodingException ex) {
            Log.e(TAG, "Failed to build purchase JSON - bad encoding UTF-8");
        }
        // Either caught exception leaves purchaseBytes null, so no completion fires and the method
        // returns false.
        if(purchaseBytes != null) {
            String base64Receipt = Base64.encodeWebSafe(purchaseBytes, false);
            FirePaymentComplete(mNativeDriverPtr, sku, purchaseToken, base64Receipt);
            result = true;
        }

        return result;
    }
}
