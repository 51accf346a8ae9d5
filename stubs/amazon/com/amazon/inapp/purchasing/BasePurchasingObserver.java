// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the store's answers; PurchasingManager calls it back on the main thread. */
public class BasePurchasingObserver
{
    public BasePurchasingObserver(Context context) {}

    public void onSdkAvailable(boolean isSandboxMode) {}
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {}
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {}
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {}
}
