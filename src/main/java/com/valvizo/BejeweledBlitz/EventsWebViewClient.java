package com.valvizo.BejeweledBlitz;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the events page once it has loaded, and hands "gameaction:" links to the game instead of
 * loading them.
 */
public class EventsWebViewClient extends WebViewClient
{
    private static final String GAME_ACTION = "gameaction:";
    private final EventsWebView mEventsWebView;

    public EventsWebViewClient(EventsWebView eventsWebView)
    {
        this.mEventsWebView = eventsWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        mEventsWebView.onWebViewLoaded();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.startsWith(GAME_ACTION)) {
            mEventsWebView.gameAction(url.substring(GAME_ACTION.length()));
            return true;
        }
        return false;
    }
}
