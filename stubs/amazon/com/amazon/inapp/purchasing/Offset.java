// Stand-in for the store's in-app purchasing SDK, which no registry here serves: the store is not rebuilt.
package com.amazon.inapp.purchasing;

/** Where a purchase updates request starts: the number of paid purchases already reported. */
public class Offset
{
    public static final Offset BEGINNING = new Offset(0);
    final int mPosition;

    public Offset(int position)
    {
        this.mPosition = position;
    }
}
