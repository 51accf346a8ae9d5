// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

import android.content.Context;

/** The application id and whether the SDK has been initialised. */
public final class FacebookSdk
{
    private static String sApplicationId = null;
    private static boolean sInitialized = false;
    private static boolean sLegacyTokenUpgradeSupported = false;

    public static void setApplicationId(String applicationId)
    {
        sApplicationId = applicationId;
    }

    public static void setLegacyTokenUpgradeSupported(boolean supported)
    {
        sLegacyTokenUpgradeSupported = supported;
    }

    public static boolean isInitialized()
    {
        return sInitialized;
    }

    public static void sdkInitialize(Context context)
    {
        sInitialized = true;
    }
}
