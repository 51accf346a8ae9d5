// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers each request by calling the registered observer back on the main thread. The catalogue
 * starts empty and every purchase is unpaid: only a test's own addToCatalogue and markPaid calls
 * change that.
 */
public class PurchasingManager
{
    private static BasePurchasingObserver sObserver = null;
    private static final Map<String, Item> sCatalogue = new HashMap<String, Item>();
    private static final Set<String> sPaidSkus = new HashSet<String>();
    private static final List<Receipt> sReceipts = new ArrayList<Receipt>();

    /**
     * A test hook with no counterpart in the SDK, like markPaid.
     */
    public static void addToCatalogue(Item item)
    {
        sCatalogue.put(item.getSku(), item);
    }

    /** Pays for the next purchase of this SKU. */
    public static void markPaid(String sku)
    {
        sPaidSkus.add(sku);
    }

    public static void registerObserver(final BasePurchasingObserver observer)
    {
        sObserver = observer;
        answer(new Runnable() {
            public void run() {
                // Always reports sandbox mode, whereas the SDK passes whether it really runs in
                // the sandbox.
                observer.onSdkAvailable(true);
            }
        });
    }

    public static void initiateItemDataRequest(Set<String> skus)
    {
        final Map<String, Item> found = new HashMap<String, Item>();
        for (String sku : skus) {
            if (sCatalogue.containsKey(sku)) {
                found.put(sku, sCatalogue.get(sku));
            }
        }
        final ItemDataResponse.ItemDataRequestStatus status = found.size() == skus.size()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        answer(new Runnable() {
            public void run() {
                sObserver.onItemDataResponse(new ItemDataResponse(status, found));
            }
        });
    }

    /**
     * Returns nothing here, whereas the SDK's initiate methods return a request id.
     */
    public static void initiatePurchaseRequest(String sku)
    {
        final PurchaseResponse response;
        if (sPaidSkus.remove(sku)) {
            Receipt receipt = new Receipt(sku, UUID.randomUUID().toString());
            sReceipts.add(receipt);
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
        } else {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseResponse(response);
            }
        });
    }

    public static void initiatePurchaseUpdatesRequest(Offset offset)
    {
        final List<Receipt> receipts = new ArrayList<Receipt>(sReceipts.subList(offset.mPosition, sReceipts.size()));
        final Offset next = new Offset(sReceipts.size());
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, next, false));
            }
        });
    }

    private static void answer(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
