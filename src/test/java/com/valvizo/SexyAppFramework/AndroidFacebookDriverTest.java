/*
 * Exercises the Facebook driver that the game activity owns: login and cached sessions, token
 * queries, publish permissions, logout, user data, and game request dialogs. The dialogs appear as
 * a started screen on a phone and as a web page on an xlarge screen. Each test initialises the
 * driver with app id 1234 and 7, which comes back as the first argument of every hook logged under
 * the Engine tag. Screens started for a result are answered by hand, Graph answers are preset on
 * GraphRequest, and the token is set directly on AccessToken. The session is cleared after each
 * test.
 */
package com.valvizo.SexyAppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.valvizo.BejeweledBlitz.BejeweledBlitzGameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidFacebookDriverTest
{
    /**
     * One day in milliseconds (86 400 000), used to build tokens that expire a day ahead or
     * expired a day ago.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private BejeweledBlitzGameActivity activity;
    private AndroidFacebookDriver driver;

    @Before
    public void startGameAndInit()
    {
        activity = Robolectric.buildActivity(BejeweledBlitzGameActivity.class).setup().get();
        driver = activity.mFacebookDriver;
        driver.InitWithAppId("1234", 7);
    }

    @After
    public void closeSession()
    {
        driver.CloseAndClearSession();
    }

    private static AccessToken token(String token, long fromNow, String... permissions)
    {
        return new AccessToken(token, Arrays.asList(permissions), new Date(System.currentTimeMillis() + fromNow));
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen that the driver last started for a result. */
    private Intent answer(int resultCode, Intent data)
    {
        // Takes the next start-for-result from the shadow's queue. receiveResult then reaches the
        // driver through the activity's onActivityResult forwarding.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    @Test
    public void loginOpensTheSessionAndSendsFriends() throws Exception
    {
        GraphRequest.setAnswer("me/friends", new JSONObject(
                "{\"summary\":{\"total_count\":2},\"data\":[{\"id\":\"1\",\"picture\":{\"data\":{\"url\":\"u1\"}}}]}"));
        // With no cached token and the login screen allowed, the call returns false and the
        // session stays opening until the login result arrives.
        assertFalse(driver.OpenSessionForRead("public_profile,user_friends", true));
        assertTrue(driver.IsSessionOpening());
        assertEquals(0, driver.GetSessionState());

        Intent login = answer(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("public_profile", "user_friends"),
                login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // A RESULT_OK login gives state 2, reported as open, and sends the opened hook with the
        // token and expiry the driver now returns.
        assertEquals(2, driver.GetSessionState());
        assertTrue(driver.IsSessionOpen());
        assertEquals("OnSessionOpenedHook(7, " + driver.GetAccessToken() + ", " + driver.GetExpirationDate() + ")", EngineLog.last());

        // The friends answer arrives through the main looper. Its summary gives the count 2, and
        // each friend's picture is flattened to its URL.
        idle();
        assertEquals(Arrays.asList("SetFriendsCount(7, 2)", "SetFriendsData(7, [{\"id\":\"1\",\"picture\":\"u1\"}])"),
                EngineLog.lines().subList(1, 3));
    }

    @Test
    public void loginCancelOrErrorLogsOut()
    {
        driver.OpenSessionForRead("public_profile", true);
        answer(Activity.RESULT_CANCELED, null);
        // A canceled login is reported as a logout with true and leaves state 6; the
        // RESULT_FIRST_USER case below reports false.
        assertEquals("OnSessionLoggedOutHook(7, true)", EngineLog.last());
        assertEquals(6, driver.GetSessionState());

        driver.OpenSessionForRead("public_profile", true);
        answer(Activity.RESULT_FIRST_USER, null);
        assertEquals("OnSessionLoggedOutHook(7, false)", EngineLog.last());
        assertFalse(driver.SessionIsValid());
    }

    @Test
    public void cachedSessionIsReusedOnlyWhileValid()
    {
        assertFalse(driver.OpenSessionForRead("public_profile", false));
        assertEquals(0, driver.GetSessionState());

        AccessToken.setCurrentAccessToken(token("old", -DAY, "public_profile"));
        assertFalse(driver.OpenSessionForRead("public_profile", false));
        // An expired cached token is refused: the engine is told of a logout, and the state
        // becomes 7.
        assertEquals("OnSessionLoggedOutHook(7, false)", EngineLog.last());
        assertEquals(7, driver.GetSessionState());
        assertFalse(driver.SessionIsValid());

        AccessToken.setCurrentAccessToken(token("cached", DAY, "public_profile"));
        // Only a cached token that is still in date opens the session without the login screen,
        // and the call then returns true.
        assertTrue(driver.OpenSessionForRead("public_profile", false));
        assertTrue(driver.IsSessionOpen());
        assertTrue(EngineLog.last().startsWith("OnSessionOpenedHook(7, cached, "));
    }

    @Test
    public void sessionQueriesReadTheCurrentToken()
    {
        assertEquals("", driver.GetAccessToken());
        assertEquals(-1, driver.GetExpirationDate());
        assertFalse(driver.HasPermissions("public_profile"));

        AccessToken token = token("abc", DAY, "public_profile", "user_friends");
        AccessToken.setCurrentAccessToken(token);
        assertTrue(driver.SessionIsValid());
        assertEquals("abc", driver.GetAccessToken());
        assertEquals(token.getExpires().getTime(), driver.GetExpirationDate());
        // Names are comma-separated and their order does not matter, but a space after a comma
        // keeps the next name from matching.
        assertTrue(driver.HasPermissions("user_friends,public_profile"));
        assertFalse(driver.HasPermissions("public_profile, user_friends"));
        assertFalse(driver.HasPermissions("public_profile,email"));
    }

    @Test
    public void publishPermissionIsAddedToTheToken()
    {
        AccessToken.setCurrentAccessToken(token("abc", DAY, "public_profile"));
        // Returns true at once and starts the login screen with just the publish names. The OK
        // result adds them to the token, which keeps public_profile.
        assertTrue(driver.ReauthorizeForPublish("publish_actions,publish_pages", "default"));
        Intent login = answer(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("publish_actions", "publish_pages"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertTrue(driver.HasPermissions("public_profile,publish_actions,publish_pages"));
    }

    @Test
    public void logoutTellsTheEngineUnlessClearedSilently()
    {
        AccessToken.setCurrentAccessToken(token("abc", DAY, "public_profile"));
        driver.Logout(false);
        assertEquals("OnSessionLoggedOutHook(7, false)", EngineLog.last());
        assertEquals("", driver.GetAccessToken());

        AccessToken.setCurrentAccessToken(token("abc", DAY, "public_profile"));
        int told = EngineLog.lines().size();
        // Ends the session and drops the token without calling any hook, so the log keeps its
        // length.
        driver.CloseAndClearSession();
        assertEquals(6, driver.GetSessionState());
        assertFalse(driver.SessionIsValid());
        assertEquals(told, EngineLog.lines().size());
    }

    @Test
    public void userDataGivesTheUserId() throws Exception
    {
        GraphRequest.setAnswer("me", new JSONObject("{\"id\":\"555\",\"name\":\"Ann\"}"));
        driver.FetchUserData("id,name");
        idle();
        assertEquals("OnUserDataAvailableHook(7, 555)", EngineLog.last());
    }

    @Test
    public void gameRequestOnAPhone()
    {
        // On a phone-sized screen the request opens as a screen started for a result. It carries
        // the title and the message, and for invite it also carries the APP_NON_USERS filter.
        driver.Dialog("invite", "{\"title\":\"Play\",\"message\":\"Join me\",\"recipients\":\"1,2\"}");
        Intent invite = answer(Activity.RESULT_OK, new Intent().putExtra("request", "99")
                .putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("1", "2"))));
        assertEquals("Play", invite.getStringExtra("title"));
        assertEquals("Join me", invite.getStringExtra("message"));
        assertEquals("APP_NON_USERS", invite.getStringExtra("filters"));
        assertEquals("DialogDidComplete(7, {\"to\":\"1,2\",\"request\":\"99\"})", EngineLog.last());

        // UberGemShare sends the request to the given recipients as a list instead of using the
        // filter.
        driver.Dialog("UberGemShare", "{\"title\":\"Gems\",\"message\":\"For you\",\"recipients\":\"3\"}");
        Intent share = answer(Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("3"), share.getStringArrayListExtra("to"));
        assertEquals("DialogWasCanceled(7)", EngineLog.last());

        driver.Dialog("invite", "{\"title\":\"Play\",\"message\":\"Join me\"}");
        assertEquals("Join me", answer(Activity.RESULT_FIRST_USER, null).getStringExtra("message"));
        assertTrue(EngineLog.last().startsWith("DialogDidFail(7, "));
    }

    private WebView dialogWebView()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    /** The bridge redirect that ends the web dialog. */
    private void redirect(String query)
    {
        WebView webView = dialogWebView();
        // The bridge redirect must be intercepted, and once the main looper runs, the WebView is
        // taken out of the view tree.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fb1234://bridge/apprequests?" + query));
        idle();
        assertNull(webView.getParent());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void gameRequestOnATabletUsesTheWebDialog()
    {
        // The parameters shared by every web request: app id, URL-encoded message and title, touch
        // display, and the bridge address as redirect_uri.
        String props = "app_id=1234&message=Join%20me&title=Play&display=touch&redirect_uri=fb1234%3A%2F%2Fbridge%2Fapprequests";
        driver.Dialog("invite", "{\"title\":\"Play\",\"message\":\"Join me\",\"recipients\":\"1,2\"}");
        // invite appends filters=app_non_users, while UberGemShare instead appends the recipients
        // as one encoded, comma-joined to value.
        assertEquals("https://m.facebook.com/v16.0/dialog/apprequests?" + props + "&filters=app_non_users",
                shadowOf(dialogWebView()).getLastLoadedUrl());
        // Indexed to[0] and to[1] values are joined back into the comma list 1,2.
        redirect("request=55&to%5B0%5D=1&to%5B1%5D=2");
        assertEquals("DialogDidComplete(7, {\"to\":\"1,2\",\"request\":\"55\"})", EngineLog.last());

        driver.Dialog("UberGemShare", "{\"title\":\"Play\",\"message\":\"Join me\",\"recipients\":\"3,4\"}");
        assertEquals("https://m.facebook.com/v16.0/dialog/apprequests?" + props + "&to=3%2C4",
                shadowOf(dialogWebView()).getLastLoadedUrl());
        // Error code 4201 counts as a cancellation, while code 100 fails with the code and message
        // run together, as 100Bad shows.
        redirect("error_code=4201&error_message=User+canceled+the+Dialog+flow");
        assertEquals("DialogWasCanceled(7)", EngineLog.last());

        driver.Dialog("invite", "{\"title\":\"Play\",\"message\":\"Join me\"}");
        redirect("error_code=100&error_message=Bad");
        assertEquals("DialogDidFail(7, 100Bad)", EngineLog.last());

        driver.Dialog("invite", "{\"title\":\"Play\",\"message\":\"Join me\"}");
        WebView webView = dialogWebView();
        // A load error also closes the dialog, and its description is passed to the engine.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "No network", "https://m.facebook.com/");
        idle();
        assertNull(webView.getParent());
        assertEquals("DialogDidFail(7, No network)", EngineLog.last());
    }

    @Test
    public void expiredTokenClosesAnOpenSession()
    {
        AccessToken.setCurrentAccessToken(token("abc", DAY, "public_profile"));
        driver.OpenSessionForRead("public_profile", false);
        int told = EngineLog.lines().size();
        AccessToken.setCurrentAccessToken(token("abc", -DAY, "public_profile"));
        // Setting an expired token while a session is open closes the session on the spot, without
        // any logout hook.
        assertEquals(6, driver.GetSessionState());
        assertFalse(driver.SessionIsValid());
        assertEquals(told, EngineLog.lines().size());
    }
}
