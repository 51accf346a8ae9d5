// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

/** A catalogue entry, known by its SKU. */
public class Item
{
    private final String mSku;

    public Item(String sku)
    {
        this.mSku = sku;
    }

    public String getSku()
    {
        return mSku;
    }
}
