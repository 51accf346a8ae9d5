// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Hands an activity result to the callback registered for its request code. */
public class CallbackManager
{
    public interface ResultCallback
    {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultCallback> mCallbacks = new HashMap<Integer, ResultCallback>();

    public void registerCallback(int requestCode, ResultCallback callback)
    {
        mCallbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }
}
