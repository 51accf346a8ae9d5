// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** A game request's title, message, data and either its recipients or a filter. */
public final class GameRequestContent
{
    public enum Filters { APP_NON_USERS }

    private final Bundle mBundle;

    private GameRequestContent(Bundle bundle)
    {
        this.mBundle = bundle;
    }

    public Bundle toBundle()
    {
        return new Bundle(mBundle);
    }

    public static class Builder
    {
        private final Bundle mBundle = new Bundle();

        public Builder setTitle(String title)
        {
            mBundle.putString("title", title);
            return this;
        }

        public Builder setMessage(String message)
        {
            mBundle.putString("message", message);
            return this;
        }

        public Builder setData(String data)
        {
            mBundle.putString("data", data);
            return this;
        }

        public Builder setRecipients(List<String> recipients)
        {
            mBundle.putStringArrayList("to", new ArrayList<String>(recipients));
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            mBundle.putString("filters", filters.name());
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(new Bundle(mBundle));
        }
    }
}
