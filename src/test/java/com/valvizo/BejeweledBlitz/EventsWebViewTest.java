/*
 * Checks the events overlay that the game activity adds when the engine asks: its loading views,
 * how the page appears once loaded, what the close button does, and which links reach the engine.
 * Each test starts a fresh activity under Robolectric, opens the page and drains the main looper,
 * because AddEventsWebView only posts its work to the UI thread.
 */
package com.valvizo.BejeweledBlitz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvizo.SexyAppFramework.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsWebViewTest
{
    private static final String URL = "https://events.invalid/today";
    private BejeweledBlitzGameActivity activity;
    private ViewGroup content;

    @Before
    public void openEventsPage()
    {
        activity = Robolectric.buildActivity(BejeweledBlitzGameActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        activity.AddEventsWebView(URL);
        // Without idling, the posted Runnable would not have run, and the overlay would not yet be
        // in the content view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetCloseRule()
    {
        // canShowClose is static and outlives the activity, so a value set by one test would
        // otherwise carry into the next.
        BejeweledBlitzGameActivity.canShowClose = false;
    }

    private EventsWebView overlay()
    {
        // addContentView appends, so the overlay is the content view's last child.
        return (EventsWebView) content.getChildAt(content.getChildCount() - 1);
    }

    private WebView webView()
    {
        // This depends on the overlay's child order: the WebView is its fourth child, after the
        // label at index 1 and the progress bar at index 2.
        return (WebView) overlay().getChildAt(3);
    }

    @Test
    public void showsLoadingOverlayThenThePageFullScreen()
    {
        EventsWebView overlay = overlay();
        assertEquals(View.VISIBLE, overlay.gBackButton.getVisibility());
        assertEquals("Loading...", ((TextView) overlay.getChildAt(1)).getText().toString());
        assertTrue(overlay.getChildAt(2) instanceof ProgressBar);
        WebView webView = webView();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(overlay.gBackButton.getId(),
                ((RelativeLayout.LayoutParams) webView.getLayoutParams()).getRule(RelativeLayout.BELOW));

        // Calls the client's onPageFinished by hand because Robolectric loads no real page.
        // Afterwards the WebView drops its BELOW rule (0 means no anchor) so it fills the overlay,
        // and the close button hides.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(0, ((RelativeLayout.LayoutParams) webView.getLayoutParams()).getRule(RelativeLayout.BELOW));
        assertEquals(View.INVISIBLE, overlay.gBackButton.getVisibility());
    }

    @Test
    public void closeButtonStaysWhenTheEngineAllowsIt()
    {
        BejeweledBlitzGameActivity.canShowClose = true;
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), URL);
        assertEquals(View.VISIBLE, overlay().gBackButton.getVisibility());
    }

    @Test
    public void closeButtonStepsBackThenClosesTheOverlay()
    {
        EventsWebView overlay = overlay();
        shadowOf(webView()).setCanGoBack(true);
        overlay.gBackButton.performClick();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertTrue(overlay.getParent() != null);

        shadowOf(webView()).setCanGoBack(false);
        overlay.gBackButton.performClick();
        assertNull(overlay.getParent());
    }

    @Test
    public void gameActionLinksReachTheEngineAndOthersLoad()
    {
        WebView webView = webView();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gameaction:openStore"));
        assertEquals("onActionTriggered(openStore)", EngineLog.lines().get(0));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://events.invalid/next"));
        assertEquals(1, EngineLog.lines().size());
    }
}
