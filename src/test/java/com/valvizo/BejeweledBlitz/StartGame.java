/*
 * Builds the activity and drains the main looper so that the overlay posted by AddEventsWebView is
 * attached. It then walks the overlay's children in order and prints one line for each.
 */
package com.valvizo.BejeweledBlitz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game activity under Robolectric, opens the events page as the engine
 * does, and prints what the screen shows. Run it with mvn -q test -Dtest=StartGame [-Durl=...].
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        BejeweledBlitzGameActivity activity = Robolectric.buildActivity(BejeweledBlitzGameActivity.class).setup().get();
        System.out.println("BejeweledBlitzGameActivity is running");
        // The url system property, when given, replaces the default page address.
        String url = System.getProperty("url", "https://events.invalid/");
        activity.AddEventsWebView(url);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        System.out.println("It shows the events page over the game:");
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            // Tests WebView, then Button, then TextView. Button extends TextView, so checking
            // TextView first would print the button's label instead of the close note.
            String detail = child instanceof WebView ? " loading " + shadowOf((WebView) child).getLastLoadedUrl()
                    : child instanceof Button ? " to close the page"
                    : child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : "";
            // Any child that is not VISIBLE, whether INVISIBLE or GONE, gets the hidden note.
            System.out.println("  " + child.getClass().getSimpleName() + detail
                    + (child.getVisibility() == View.VISIBLE ? "" : " (hidden until the page has loaded)"));
        }
    }
}
