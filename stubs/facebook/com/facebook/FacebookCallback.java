// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook;

/** The outcome of a screen that the SDK started for a result. */
public interface FacebookCallback<RESULT>
{
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
