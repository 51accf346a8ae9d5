// Stand-in for the Facebook Android SDK, whose dependencies no registry here serves: the service is not rebuilt.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Starts the request screen for a result, the content in the Intent. The screen is the service's
 * and is not rebuilt: RESULT_OK carries the request id in "request" and the recipients in "to".
 */
public class GameRequestDialog
{
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity mActivity;

    public GameRequestDialog(Activity activity)
    {
        this.mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Game request failed with result " + resultCode));
                }
            }
        });
    }

    public void show(GameRequestContent content)
    {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtras(content.toBundle());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result
    {
        private final String mRequestId;
        private final List<String> mRequestRecipients;

        Result(String requestId, List<String> requestRecipients)
        {
            this.mRequestId = requestId;
            this.mRequestRecipients = requestRecipients;
        }

        public String getRequestId()
        {
            return mRequestId;
        }

        public List<String> getRequestRecipients()
        {
            return mRequestRecipients;
        }
    }
}
