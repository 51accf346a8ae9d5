// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Graph API is not reached: executeAsync answers later, on the main thread, with the JSON that
 * a test's own setAnswer call gave for the graph path, else with no JSON, as a request does offline.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> sAnswers = new HashMap<String, JSONObject>();

    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.mGraphPath = graphPath;
        this.mParameters = parameters;
        this.mCallback = callback;
    }

    public static void setAnswer(String graphPath, JSONObject answer)
    {
        sAnswers.put(graphPath, answer);
    }

    public void setParameters(Bundle parameters)
    {
        this.mParameters = parameters;
    }

    public void executeAsync()
    {
        final GraphResponse response = new GraphResponse(sAnswers.get(mGraphPath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mCallback.onCompleted(response);
            }
        });
    }
}
