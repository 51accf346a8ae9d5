// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

/** Told of every change of the current token from the moment it is made. */
public abstract class AccessTokenTracker
{
    public AccessTokenTracker()
    {
        AccessToken.sTrackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
