// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

/** The SDK version that these stand-ins take the place of. */
public final class FacebookSdkVersion
{
    public static final String BUILD = "16.0.1";
}
