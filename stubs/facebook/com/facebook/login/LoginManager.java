// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Starts the login screen for a result, the asked permissions in the Intent. The screen itself is
 * the service's and is not rebuilt: whoever answers it does so through the activity's result.
 * RESULT_OK grants the asked permissions in a new current token that expires some weeks ahead.
 */
public class LoginManager
{
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 0xFB01;
    private static final long TOKEN_LIFETIME_MS = 8L * 7 * 24 * 60 * 60 * 1000;
    private static final LoginManager sInstance = new LoginManager();

    private Collection<String> mAskedPermissions = new ArrayList<String>();

    public static LoginManager getInstance()
    {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    Set<String> permissions = new HashSet<String>(mAskedPermissions);
                    AccessToken current = AccessToken.getCurrentAccessToken();
                    if (current != null) {
                        permissions.addAll(current.getPermissions());
                    }
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), permissions,
                            new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed with result " + resultCode));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions)
    {
        mAskedPermissions = new ArrayList<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
