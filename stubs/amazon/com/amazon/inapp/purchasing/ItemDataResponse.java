// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

import java.util.Map;

/** The catalogue items found for an item data request, by SKU. */
public class ItemDataResponse
{
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final ItemDataRequestStatus mStatus;
    private final Map<String, Item> mItemData;

    public ItemDataResponse(ItemDataRequestStatus status, Map<String, Item> itemData)
    {
        this.mStatus = status;
        this.mItemData = itemData;
    }

    public ItemDataRequestStatus getItemDataRequestStatus()
    {
        return mStatus;
    }

    public Map<String, Item> getItemData()
    {
        return mItemData;
    }
}
