// Stand-in for the Facebook SDK's sign-in. The sign-in screen is Facebook's and is not here: it is
// started for a result, and the host (the start, a test) gives that result. RESULT_OK with the
// extras EXTRA_ID, EXTRA_NAME and EXTRA_FRIENDS (a JSON array of {"id", "name"}) signs in with the
// requested permissions; EXTRA_ERROR makes an error; anything else is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FRIENDS = "friends";
    public static final String EXTRA_ERROR = "error";
    static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final LoginManager instance = new LoginManager();
    private Collection<String> requestedPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        // Starts a plain ACTION_LOGIN intent rather than the SDK's sign-in activity, so its result
        // must be handed to the activity under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GraphRequest.setFriends(new JSONArray());
    }

    void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            JSONArray friends = new JSONArray();
            try {
                if (data.hasExtra(EXTRA_FRIENDS)) {
                    friends = new JSONArray(data.getStringExtra(EXTRA_FRIENDS));
                }
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
                return;
            }
            // Every requested permission is granted and none is declined; the SDK's token holds
            // only what the user granted.
            AccessToken token = new AccessToken(new HashSet<String>(requestedPermissions),
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_NAME)));
            GraphRequest.setFriends(friends);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
    }
}
