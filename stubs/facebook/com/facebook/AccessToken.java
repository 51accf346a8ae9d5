// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A token with its granted permissions and expiry. Setting the current one tells every tracker. */
public final class AccessToken
{
    private static AccessToken sCurrentAccessToken = null;
    static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

    private final String mToken;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String token, Collection<String> permissions, Date expires)
    {
        this.mToken = token;
        this.mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        AccessToken oldAccessToken = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(sTrackers)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public String getToken()
    {
        return mToken;
    }

    public Set<String> getPermissions()
    {
        return mPermissions;
    }

    public Date getExpires()
    {
        return mExpires;
    }

    public boolean isExpired()
    {
        return !new Date().before(mExpires);
    }
}
