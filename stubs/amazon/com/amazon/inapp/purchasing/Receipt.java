// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

/** Proof of one paid purchase. */
public class Receipt
{
    private final String mSku;
    private final String mPurchaseToken;

    public Receipt(String sku, String purchaseToken)
    {
        this.mSku = sku;
        this.mPurchaseToken = purchaseToken;
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPurchaseToken()
    {
        return mPurchaseToken;
    }
}
