/*
 * Connects a native game layer to the Facebook Android SDK. Java code handles login, access
 * tokens, Graph requests and game-request dialogs, and reports each outcome back through native
 * hooks that carry the pointer given to InitWithAppId. InitWithAppId must run first: it stores
 * that pointer and the app ID, then InitializeFacebook creates the callback manager that login and
 * the game-request dialog share, and the Activity must feed it through onActivityResult. Session
 * state lives in mState, which login success, logout and expiry set and GetSessionState returns as
 * numeric codes. Dialog shows requests natively on phones and as a full-screen WebView page on
 * larger screens, and it parses that page's redirect into the same completion JSON.
 */
package com.valvizo.SexyAppFramework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebookDriver
{
      /**
       * Session states that GetSessionState turns into numeric codes for the native side; a new
       * driver starts in OPENING.
       */
      public enum State
      {
          OPENING,
          OPENED,
          CLOSED_WITH_ERRORS,
         CLOSED_CANCELED_BY_USER,
          CLOSED,
          SESSION_EXPIRED
      };

    /**
     * Stays null until InitializeFacebook runs, and onActivityResult drops results while it is
     * null.
     */
    CallbackManager mCallbackManager=null;
    AccessTokenTracker mAccessTokenTracker;
    private String mFBAppID = null;
    /**
     * Opaque handle from the native side that is passed unchanged as the first argument of every
     * native hook; it stays 0 until InitWithAppId stores it.
     */
    private long mNativeAppDriverPtr = 0;
    /**
     * Starting in OPENING makes IsSessionOpening return true before any login has been attempted.
     */
    private State mState = State.OPENING;

    AndroidFacebookDriver() {}

    public void NotifyFacebookMobileAppInstallAd() 
    {
      
    }

    
    
	/**
	 * Only logs the SDK version, which prints as null when getFacebookSDKVersion cannot read it.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
      Log.e("AndroidFacebookDriver", "### running FB sdk version: " + this.getFacebookSDKVersion());
    }
    public void onResume(){}
    public void onPause(){}
    public void onDestroy(){}
    public void onSaveInstanceState(Bundle savedInstanceState){}  
    /**
     * Guarded by mSDKInitialized, so a second call does not register another login callback or
     * create a new tracker and dialog.
     */
    public void InitializeFacebook()
    {
      if(!mSDKInitialized)
      {
        FacebookSdk.setLegacyTokenUpgradeSupported(true);
        // Skips sdkInitialize when the SDK was already initialized, so only the callback setup
        // below runs on each first call.
        if (!FacebookSdk.isInitialized()) {
          FacebookSdk.sdkInitialize(SexyAppFrameworkActivity.instance());
        }
        mCallbackManager = CallbackManager.Factory.create();
        // Login outcomes map to hooks: success runs OnLoginSuccess, cancel calls Logout(true) and
        // error calls Logout(false), and that flag reaches OnSessionLoggedOutHook as
        // isUserCancelled.
        LoginManager.getInstance()
          .registerCallback(mCallbackManager,new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                  OnLoginSuccess();
              }
              @Override
              public void onCancel() {
                  Logout(true);
              }
              @Override
              public void onError(FacebookException error) {
                  Logout(false);
              }

          });
        mAccessTokenTracker = new AccessTokenTracker() {
          @Override
          protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                     AccessToken currentAccessToken){
            // Closes the session only when the driver considers it open and the new token is
            // expired; a null new token, as after logOut, is ignored.
            if(IsSessionOpen() && currentAccessToken!=null && currentAccessToken.isExpired()){
              Log.e("AndroidFacebookDriver", "Facebook Session Expired");
              CloseAndClearSession();
            }
          }
        };
          // The dialog registers on the same callback manager as login, so its results also arrive
          // only through onActivityResult.
          mGameRequestDialog = new GameRequestDialog( SexyAppFrameworkActivity.instance());
          mGameRequestDialog.registerCallback(mCallbackManager,mGameRequestDialogCallback);
      } 
      mSDKInitialized = true;     
    }
    boolean mSDKInitialized = false;
    /**
     * The hosting Activity must forward its results here, or login and dialog callbacks never
     * fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        if(mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

	}

  /**
   * The pointer and app ID are stored before initialization so that later callbacks and the tablet
   * dialog URL can use them, and the SDK receives the app ID before InitializeFacebook initializes
   * it.
   */
  public void InitWithAppId(String appId, long nativeAppDriverPtr)
  {
    mNativeAppDriverPtr = nativeAppDriverPtr;
    mFBAppID = appId;
    FacebookSdk.setApplicationId(appId);
    InitializeFacebook();
    NotifyFacebookMobileAppInstallAd();
  }
	/**
	 * Native callbacks; each one takes mNativeAppDriverPtr so the native side can find its own
	 * driver object.
	 */
	native void OnUserDataAvailableHook(long nativeAppDriverPtr, String jsonString);
  
	/**
	 * expirationDate is the token expiry in milliseconds since the epoch, taken from
	 * getExpires().getTime().
	 */
	native void OnSessionOpenedHook(long nativeAppDriverPtr, String accessToken, long expirationDate);
	native void OnSessionLoggedOutHook(long nativeAppDriverPtr, boolean isUserCancelled);

	native void DialogDidComplete(long nativeAppDriverPtr, String dialogResult);
	native void DialogDidFail(long nativeAppDriverPtr, String errorDescription);
  native void DialogWasCanceled(long nativeAppDriverPtr);
  native void SetFriendsCount(long nativeAppDriverPtr, int friendsCount);
  native void SetFriendsData(long nativeAppDriverPtr, String friendsData);
  /**
   * Returns null for a null or empty bundle. Otherwise each key maps to getString's result, which
   * is null for a non-string value, so such keys end up absent: {"a":"x","n":5} gives {"a":"x"}.
   */
  private JSONObject ConvertBundleToJSON(Bundle b)
  {
      if(b == null)
      {
          return null;
      }
      if (b.isEmpty()) {
          return null;
      }
      //There is some non-string objects in the bundle so just Convert all the string objects and skip other objects
      Set<String> Keys = b.keySet();
      Iterator<String> it = Keys.iterator();
      JSONObject JSONobject = new JSONObject();
      while (it.hasNext())
      {
          String key = it.next();
          String stringData = b.getString(key);

          try {
              // JSONObject.put with a null value removes the key instead of storing null.
              JSONobject.put(key, stringData);
          } catch (JSONException e) {
              e.printStackTrace();
              Log.e("ConvertBundleToJSON error", e.toString()  );
          }

      }
      return JSONobject;
  }

  /**
   * Needs a current access token. It starts the friends request asynchronously and then at once
   * sets OPENED and fires OnSessionOpenedHook, so the native side learns of the session before any
   * friend data arrives.
   */
  public void OnLoginSuccess() {

      GraphRequest graphRequestFriendData = new GraphRequest(
              AccessToken.getCurrentAccessToken(),
              "me/friends",
              null,
              HttpMethod.GET,
              new GraphRequest.Callback() {
                  public void onCompleted(GraphResponse response) {
                      /* handle the result */
                      if (response != null) {
                          // A failed request can yield a null JSON body, and in that case neither
                          // friend hook fires.
                          JSONObject obj = response.getJSONObject();
                          if (obj != null) {
                              try {
                                  //Retrieve summary for friends count
                                  JSONObject summary =
                                          obj.has("summary") ? obj.getJSONObject("summary") : null;
                                  if (summary != null) {
                                      // A missing total_count becomes -1, and a negative count is
                                      // never forwarded.
                                      int friendsCount = summary.has("total_count") ? summary.getInt("total_count") : -1;
                                      if (friendsCount >= 0) {
                                          SetFriendsCount(mNativeAppDriverPtr, friendsCount);
                                      }
                                  }

                                  //Retrieve data field
                                  JSONArray dataArray =
                                          obj.has("data") ? obj.getJSONArray("data") : null;

                                  //Substitute the picture url out of the data object
                                  if (dataArray != null) {
                                      // Each picture is flattened in place:
                                      // {"picture":{"data":{"url":U}}} becomes {"picture":U}.
                                      // Entries without picture or picture.data are left as they
                                      // are, and a missing url throws, which skips SetFriendsData
                                      // entirely.
                                      for (int j = 0; j < dataArray.length(); j++) {
                                          JSONObject dataObject = dataArray.getJSONObject(j);
                                          if (dataObject.has("picture")) {
                                              JSONObject pictureField = dataObject.getJSONObject("picture");
                                              if (pictureField.has("data")) {
                                                  JSONObject pictureData = pictureField.getJSONObject("data");
                                                  dataObject.put("picture", pictureData.getString("url"));
                                              }
                                          }
                                      }

                                      //Send to data field to client
                                      SetFriendsData(mNativeAppDriverPtr, dataArray.toString());
                                  }
                              } catch (JSONException e) {
                                  e.printStackTrace();
                                  Log.e("JSONException", e.toString());
                              }
                          }
                      }
                  }
              }
          );

          Bundle parameters = new Bundle();
          // These fields decide which keys each friend entry in the data array carries.
          parameters.putString("fields", "id,name,first_name,last_name,installed,picture");
          graphRequestFriendData .setParameters(parameters);
          graphRequestFriendData.executeAsync();

        // Set synchronously after the request is queued, not when the request completes.
        mState = State.OPENED;
        OnSessionOpenedHook(mNativeAppDriverPtr,
                AccessToken.getCurrentAccessToken().getToken(),
                AccessToken.getCurrentAccessToken().getExpires().getTime());

    }
  public void Logout(boolean isUserCancelled){
      // Closing first means the state is already CLOSED when OnSessionLoggedOutHook runs.
      CloseAndClearSession();
      OnSessionLoggedOutHook(mNativeAppDriverPtr,isUserCancelled);
  }
	/**
	 * The caller's comma-separated fields go in as the Graph "fields" parameter, but only the id
	 * is forwarded, as an empty string when absent; a null response or body fires no hook.
	 */
	public void FetchUserData(String fields)
	{
    GraphRequest request = new GraphRequest(
              AccessToken.getCurrentAccessToken(),
              "me",
              null,
              HttpMethod.GET,
              new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                 /* handle the result */
                  if (response != null) {
                    JSONObject obj = response.getJSONObject();
                    if (obj != null) {
                      try {
                        String userId = obj.has("id") ? obj.getString("id") : "";
                        OnUserDataAvailableHook(mNativeAppDriverPtr, userId);
                      } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSONException", e.toString());
                      }
                    }
                  }
                }
              });
              Bundle parameters = new Bundle();
              parameters.putString("fields", fields);
              request.setParameters(parameters);
              request.executeAsync();

  }
  /**
   * Turns dialog results into native hooks; a null success result fires nothing.
   */
  FacebookCallback<GameRequestDialog.Result> mGameRequestDialogCallback = new FacebookCallback<GameRequestDialog.Result>() {
      @Override

      public void onSuccess (GameRequestDialog.Result result) {
          if(result!=null) {
              JSONObject retJSON = new JSONObject();
              try {
                  // The recipient list prints as "[1, 2]"; cutting off the brackets and removing
                  // whitespace gives "1,2" for the "to" value.
                  String recipients = result.getRequestRecipients().toString();
                  retJSON.put("to", recipients.substring(1, recipients.length()-1).replaceAll("\\s+", ""));
                  retJSON.put("request", result.getRequestId());
              } catch (JSONException e) {
                  e.printStackTrace();
                  Log.e("JSON error", e.toString());
              }

              DialogDidComplete(mNativeAppDriverPtr, retJSON.toString());
          }
      }

      @Override
      public void onCancel()
      {
        DialogWasCanceled(mNativeAppDriverPtr);
      }

      @Override
      public void onError(FacebookException error) {
       DialogDidFail(mNativeAppDriverPtr, error.toString() );
      }
    };

  /**
   * When behaviorValue is true, it starts interactive login and returns false, and the outcome
   * comes later through the login callback. When false, it tries to reuse the current token: a
   * valid one runs OnLoginSuccess and returns true, an expired one logs out, and no token returns
   * false with the state unchanged.
   */
  public boolean OpenSessionForRead( String permissions, boolean behaviorValue)
  {
      // The comma-separated names are requested one by one, split as HasPermissions splits them.
      List<String> permissionList = Arrays.asList( permissions.split(",") );
      if(behaviorValue==true){
        mState = State.OPENING;
        LoginManager.getInstance().logInWithReadPermissions(SexyAppFrameworkActivity.instance() , permissionList);
      }else {
        if(AccessToken.getCurrentAccessToken() != null) {
          if (AccessToken.getCurrentAccessToken().isExpired()) {
            Log.e("AndroidFacebookDriver", "Facebook Session Expired");
            Logout(false);
            // Assigned after Logout because Logout sets CLOSED, so this overrides it; the logout
            // hook has already reported false as isUserCancelled.
            mState = State.SESSION_EXPIRED;
          } else {
            OnLoginSuccess();
            return true;
          }
        }
      }

      return false;

  }
  /**
   * Always returns true at once; the result arrives through the login callback registered in
   * InitializeFacebook, so success runs OnLoginSuccess again.
   */
  public boolean ReauthorizeForPublish(final String permissions, final String behavior){
      List<String> permissionList = Arrays.asList( permissions.split(",") );
      LoginManager.getInstance().logInWithPublishPermissions(SexyAppFrameworkActivity.instance() , permissionList);
      return true;
  }
	public String GetAccessToken() {
      // Returns an empty string when there is no current token.
      return (AccessToken.getCurrentAccessToken() != null)?AccessToken.getCurrentAccessToken().getToken():"";
     }
	public long GetExpirationDate() {
		// Returns -1 when there is no token, otherwise the expiry in milliseconds since the epoch.
		return (AccessToken.getCurrentAccessToken() != null)?AccessToken.getCurrentAccessToken().getExpires().getTime():-1;
    }
	/**
	 * Reflects only mState and not the token itself; SessionIsValid checks the token instead.
	 */
	public boolean IsSessionOpen() {
    return (mState == State.OPENED);
  }
  public boolean IsSessionOpening() {
      return (mState == State.OPENING);
  }
	/**
	 * Codes are 0 opening, 2 opened, 3 closed with errors, 5 cancelled by user, 6 closed and 7
	 * expired; the -1 after the switch covers any state not listed.
	 */
	public long GetSessionState() {
		switch(mState)
    {
      case OPENING:
        return 0;
      case OPENED:
        return 2;
      case CLOSED_WITH_ERRORS:
        return 3;
      case CLOSED_CANCELED_BY_USER:
        return 5;
      case CLOSED:
        return 6;
      case SESSION_EXPIRED:
        return 7;

    }
	return -1;
    }
	public void CloseAndClearSession() {
		// Setting CLOSED before logOut means the tracker sees IsSessionOpen as false when the
		// token is cleared. logOut also clears the current token, so SessionIsValid returns false
		// afterwards.
		mState = State.CLOSED;
    LoginManager.getInstance().logOut();
    }
	public boolean SessionIsValid() {
		// Checks only that a token exists, not that it is unexpired.
		return AccessToken.getCurrentAccessToken() != null;
    }

	/**
	 * Each comma-separated name must equal a granted permission exactly, with no trimming, and the
	 * check stops at the first missing one. For example, "email,user_friends" against granted
	 * {email} gives true for email, then false, so the result is false.
	 */
	public boolean HasPermissions(String permissionsList) {
    if(!SessionIsValid())
    {
      return false;
    }

    boolean hasAllPerms = true;
    String[] permissionsRequested = permissionsList.split(",");
    for(int i = 0; i < permissionsRequested.length && hasAllPerms; i++)
    {
      String testPermission = permissionsRequested[i];
      hasAllPerms = false;
      for(String validatedPerms : AccessToken.getCurrentAccessToken().getPermissions())
        {
          // hasAllPerms is reset to false for each requested name and set true only on an exact
          // match, so an empty granted set gives false.
          hasAllPerms = validatedPerms.equals(testPermission);
          if(hasAllPerms)
          {
            break;
          }
        }
    }
    return hasAllPerms;
    } 


      
  /**
   * Converts pixels to physical inches per axis using xdpi and ydpi. For example, 1200x1920 at 240
   * dpi gives 5 by 8 inches, a diagonal of about 9.43, so the device counts as a tablet.
   */
  public boolean isTablet() {
    DisplayMetrics metrics = SexyAppFrameworkActivity.instance().getResources().getDisplayMetrics();
    float yInches = metrics.heightPixels/metrics.ydpi;
    float xInches= metrics.widthPixels/metrics.xdpi;
    double diagInches = Math.sqrt(xInches*xInches + yInches*yInches);
    // we'll call this a tablet if the screen diagonal is at least 7"
    return diagInches >= 7.0;
  }
  GameRequestDialog mGameRequestDialog;
  /**
   * Reads title, message and recipients from the JSON parameters, then picks the dialog by
   * substring: a method containing "invite" or "UberGemShare"; any other method shows nothing.
   */
  public void Dialog(final String method, final String paramsJSON) {
    String title = "";

    String message = "";
    String recipients = "";

    JSONObject paramsJSONObj = null;
    try {
      paramsJSONObj = new JSONObject(paramsJSON);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e("JSONException in Dialog", e.toString());
    }

    // The reads stop at the first missing key, so a missing "message" leaves both message and
    // recipients empty even when recipients is present.
    try {
      title = paramsJSONObj.getString("title");
      message = paramsJSONObj.getString("message");
      recipients = paramsJSONObj.getString("recipients");
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e("JSONException in Dialog", e.toString());
    }
      if(!isTablet()) { // on Phone
        if (method.contains("invite"))
        {
          // Invite requests are filtered to people who do not use the app, and the method name
          // goes along as the request data, which is echoed nowhere else in this code.
          class ShowInviteDialog implements Runnable {
            String title;
            String message;
            ShowInviteDialog(String title,String message) {
              this.title = title;
              this.message = message;
            }
            public void run() {
              GameRequestContent content = new GameRequestContent.Builder()
                  .setTitle(title)
                  .setMessage( message)
                  .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                  .setData( method).build();
              mGameRequestDialog.show(content);
            }
          }

          // Posted to the UI thread because the SDK dialog has to be shown from there.
          SexyAppFrameworkActivity.instance().runOnUiThread(new ShowInviteDialog( title,message));
        }
        else if (method.contains("UberGemShare"))
        {
              class ShowShareDialog implements  Runnable{
                String title;
                String message;
                String recipients;
                ShowShareDialog(String title, String message, String recipients){
                  this.title = title;
                  this.message = message;
                  this.recipients = recipients;
                }
                public void run() {
                  GameRequestContent content = new GameRequestContent.Builder()
                          .setTitle(title)
                          .setMessage(message)
                          .setRecipients(Arrays.asList(recipients))
                          .setData(method).build();
                  mGameRequestDialog.show(content);
                }
              }
            SexyAppFrameworkActivity.instance().runOnUiThread(new ShowShareDialog( title, message, recipients));
        }
      }
      else
      {
        // on Pad device
        String redirectUrlString = "fb" + mFBAppID + "://bridge/apprequests";
        String sdkVersion = getFacebookSDKVersion();
        // Keeps only the first two dot-separated parts, so a version X.Y.Z gives "vX.Y" in the
        // dialog path; this needs at least one dot in the version string.
        String[] versionParts = sdkVersion.split("\\.");
        String majorVersion = versionParts[0];
        String minorVersion = versionParts[1];
        String sdkVersionPrefix = majorVersion + "." +minorVersion;
        String dialogUrl = "https://m.facebook.com/v" + sdkVersionPrefix + "/dialog/apprequests?";
        // Each value is percent-encoded with Uri.encode. The invite dialog then adds an
        // app_non_users filter, and the share dialog adds the encoded recipients as "to".
        String fbDialogUrlProps =
                "app_id=" + mFBAppID
              + "&message=" + Uri.encode(message)
              + "&title=" + Uri.encode(title)
              + "&display=touch"
              + "&redirect_uri=" + Uri.encode(redirectUrlString) ;
        if (method.contains("invite")) {
          showFacebookDialogInWebView(dialogUrl + fbDialogUrlProps + "&filters=app_non_users");
        }
        else if (method.contains("UberGemShare")){
            showFacebookDialogInWebView(dialogUrl + fbDialogUrlProps + "&to=" + Uri.encode(recipients));
        }
      }
  }
  /**
   * Sets sIsWebViewOpen before the UI-thread post, and closeWebView clears it again. The WebView
   * is built on the UI thread with JavaScript on and a fixed user agent, and is laid full-screen
   * over the content.
   */
  private void showFacebookDialogInWebView(final String url) {
    final SexyAppFrameworkActivity activity = SexyAppFrameworkActivity.instance();
    SexyAppFrameworkActivity.sIsWebViewOpen = true;
    class ShowWebDialog implements  Runnable{
      String url;
      ShowWebDialog(String url){
        this.url = url;
      }
      public void run() {
        final WebView webView = new WebView(SexyAppFrameworkActivity.instance());
        WebSettings webSettings = webView.getSettings();
        String newUA= "Mozilla/5.0 (Linux; Android 10; Pixel 5 Build/QQ3A.200805.001) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.198 Mobile Safari/537.36";
        webSettings.setUserAgentString(newUA);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
          // Returning true for the bridge URL stops the WebView from trying to load the app
          // scheme; every other URL loads normally.
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The dialog redirects to the app bridge URL when it finishes
            if (url.startsWith("fb" + mFBAppID + "://bridge/apprequests")) {
              handleFacebookDialogResponse(url, webView);
              return true;
            }
            return false;
          }

              @Override
              public void onPageFinished(WebView view, String url) {
                  super.onPageFinished(view, url);
                  Log.d("WebView", "Page finished loading: " + url);
              }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("WebViewError", "Error loading Facebook dialog: " + description);
            DialogDidFail(mNativeAppDriverPtr, description);
            closeWebView(webView);
          }
        });

        webView.loadUrl(url);

        // Add WebView to the Activity (full-screen)
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        SexyAppFrameworkActivity.instance().addContentView(webView, params);
      }
    }
    activity.runOnUiThread(new ShowWebDialog(url));
  }
  /**
   * A request parameter means success; otherwise an error_message containing "canceled" counts as
   * a cancel, and anything else counts as a failure. Each path closes the WebView after notifying
   * the native side.
   */
  private void handleFacebookDialogResponse(String url, final WebView webView) {

    Uri uri = Uri.parse(url);
    // Extract response parameters
    String requestId = uri.getQueryParameter("request");
    String errorCode = uri.getQueryParameter("error_code");
    String errorMessage = uri.getQueryParameter("error_message");

    if (requestId != null) {
      try
      {
        // Decode any percent-encoded characters in the URL
        String decodedUrl = URLDecoder.decode(url, "UTF-8");
        Pattern requestIdPattern = Pattern.compile("request=([\\d]+)");
        Pattern toPattern = Pattern.compile("to\\[(\\d+)\\]=([\\d]+)");

        String requestIdVal = requestId;
        String toIds = null;

        // Extract the request ID
        Matcher requestIdMatcher = requestIdPattern.matcher(decodedUrl);
        // When the URL holds no digits after "request=", the raw query value is kept.
        if (requestIdMatcher.find()) {
          requestIdVal = requestIdMatcher.group(1); // Group 1 contains the request ID
        }

        // Extract all the "to" user IDs
        StringBuilder toIdsBuilder = new StringBuilder();
        Matcher toMatcher = toPattern.matcher(decodedUrl);
        // Recipient IDs are joined with commas in URL order, the same "to" format the phone dialog
        // callback produces.
        while (toMatcher.find()) {
          if (toIdsBuilder.length() > 0) {
            toIdsBuilder.append(",");
          }
          toIdsBuilder.append(toMatcher.group(2)); // Group 2 contains the user ID
        }
        toIds = toIdsBuilder.toString();

        // Create a JSON response (similar to mobile dialog response)
        String jsonResponse = String.format("{\"to\":\"%s\",\"request\":\"%s\"}", toIds, requestIdVal);

        Log.d("FacebookDialog", "Dialog completed with request: " + requestIdVal);
        DialogDidComplete(mNativeAppDriverPtr, jsonResponse);

        // Close the WebView after handling the response
        closeWebView(webView);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      if (errorMessage != null && errorMessage.contains("canceled")) {
        Log.d("FacebookDialog", "Dialog was canceled " + errorMessage);
        DialogWasCanceled(mNativeAppDriverPtr);
        closeWebView(webView);
      } else {
        Log.d("FacebookDialog", "Dialog was failed with error: " + errorCode + errorMessage);
        // The code and message are joined with no separator, so code "100" and message "Bad" give
        // "100Bad"; with no message the text is empty even when a code is present.
        DialogDidFail(mNativeAppDriverPtr, errorMessage != null ? (errorCode != null ? errorCode + errorMessage : errorMessage) : "");
        closeWebView(webView);
      }
    }
  }
  /**
   * Runs on the UI thread and detaches the view only if it still has a parent, then clears the
   * open flag and hides the system UI again.
   */
  private void closeWebView(final WebView webView) {
    final SexyAppFrameworkActivity activity = SexyAppFrameworkActivity.instance();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (webView != null) {
          ViewGroup parent = (ViewGroup) webView.getParent();
          if (parent != null) {
            parent.removeView(webView);
          }
          SexyAppFrameworkActivity.sIsWebViewOpen = false;
          activity.hideSystemUI();
        }
      }
    });
  }

  /**
   * Reads the static BUILD field by reflection, so no compile-time reference to that class is
   * needed. It returns null when the class or field cannot be read, and a field holding null comes
   * back as the string "null".
   */
  private String getFacebookSDKVersion() {
    ClassLoader classLoader = getClass().getClassLoader();
    String version = null;
    try {
      version = String.valueOf(classLoader.loadClass("com.facebook.FacebookSdkVersion").getField("BUILD").get(null));
    } catch (ClassNotFoundException e) {
      // SDK class not found
    } catch (NoSuchFieldException e) {
      // BUILD field not found
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    }

    return version;
  }
}
