// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

import java.util.List;

/** One page of the receipts of paid purchases, with the offset of the next page. */
public class PurchaseUpdatesResponse
{
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final PurchaseUpdatesRequestStatus mStatus;
    private final List<Receipt> mReceipts;
    private final Offset mOffset;
    private final boolean mIsMore;

    public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, List<Receipt> receipts, Offset offset, boolean isMore)
    {
        this.mStatus = status;
        this.mReceipts = receipts;
        this.mOffset = offset;
        this.mIsMore = isMore;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
    {
        return mStatus;
    }

    public List<Receipt> getReceipts()
    {
        return mReceipts;
    }

    public Offset getOffset()
    {
        return mOffset;
    }

    public boolean isMore()
    {
        return mIsMore;
    }
}
