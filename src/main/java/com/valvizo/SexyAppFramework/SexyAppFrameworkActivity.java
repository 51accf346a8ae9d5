/*
 * Starts the native engine's library once per process, keeps the most recently created activity in
 * a static slot for code that has no activity at hand, and builds the Facebook driver inside
 * onCreate. Every later lifecycle callback and activity result reaches the driver only after the
 * matching super call has run.
 */
package com.valvizo.SexyAppFramework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The activity that hosts the native engine. It loads the engine's library, whose code the
 * drivers' native methods call, and hands its lifecycle and results on to the Facebook driver.
 */
public class SexyAppFrameworkActivity extends Activity
{
    static {
        // Runs once, when the class is first initialised, so the library is in place before any
        // instance exists; if the library cannot be found, this throws UnsatisfiedLinkError.
        System.loadLibrary("engine");
    }

    private static SexyAppFrameworkActivity sInstance = null;
    public static boolean sIsWebViewOpen = false;
    public AndroidFacebookDriver mFacebookDriver = null;

    public static SexyAppFrameworkActivity instance()
    {
        // Null until the first onCreate; after that, the activity created most recently.
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // Built here because Android calls onCreate before the other overridden callbacks, so they
        // can rely on the driver being set.
        mFacebookDriver = new AndroidFacebookDriver();
        mFacebookDriver.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mFacebookDriver.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mFacebookDriver.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mFacebookDriver.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mFacebookDriver.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookDriver.onActivityResult(requestCode, resultCode, data);
    }

    public void hideSystemUI()
    {
        // Sticky immersive mode hides the status and navigation bars, and a swipe brings them back
        // only briefly; the layout flags keep the content sized to the full screen whether or not
        // the bars show.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
