package com.valvizo.BejeweledBlitz;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

/**
 * The launcher activity. The engine opens the events page over the game with AddEventsWebView and
 * sets canShowClose; the page hands its game actions back to the engine.
 */
public class BejeweledBlitzGameActivity extends SexyAppFrameworkActivity
{
    public static boolean canShowClose = false;
    private EventsWebView mEventsWebView = null;

    native void onActionTriggered(String action);

    public int getLoadingBG()
    {
        return R.drawable.loading_bg;
    }

    public int getCloseButton()
    {
        return R.drawable.close_button;
    }

    public static int toPixels(int dp, DisplayMetrics metrics)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Called by the engine from its own thread: the page is built on the UI thread and shown full
     * screen over the game.
     */
    public void AddEventsWebView(final String url)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEventsWebView = new EventsWebView(BejeweledBlitzGameActivity.this, BejeweledBlitzGameActivity.this);
                addContentView(mEventsWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mEventsWebView.open(url);
            }
        });
    }

    public void RemoveEventsWebView()
    {
        if (mEventsWebView != null) {
            ((ViewGroup) mEventsWebView.getParent()).removeView(mEventsWebView);
            mEventsWebView = null;
        }
    }
}
