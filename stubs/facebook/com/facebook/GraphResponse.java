// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

import org.json.JSONObject;

/** What a graph request answered: its JSON, or null when there is none. */
public class GraphResponse
{
    private final JSONObject mJSONObject;

    public GraphResponse(JSONObject jsonObject)
    {
        this.mJSONObject = jsonObject;
    }

    public JSONObject getJSONObject()
    {
        return mJSONObject;
    }
}
