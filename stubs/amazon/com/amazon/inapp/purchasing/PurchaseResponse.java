// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

/** The answer to one purchase request: a receipt when it was paid, none when it failed. */
public class PurchaseResponse
{
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

    private final PurchaseRequestStatus mStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt)
    {
        this.mStatus = status;
        this.mReceipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus()
    {
        return mStatus;
    }

    public Receipt getReceipt()
    {
        return mReceipt;
    }
}
