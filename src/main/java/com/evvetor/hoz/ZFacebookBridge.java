/*
 * Connects Facebook login and Graph requests to native code for the activity held by
 * ZActivityHelper. onCreate initializes the SDK and registers a login callback on a
 * CallbackManager, and login results arrive only when the activity passes its onActivityResult
 * calls through this class. loadUser and loadFriends run asynchronous Graph requests and flatten
 * the JSON into string arrays for native callbacks, sending errors to the matching native methods.
 * getId, loggedIn and logOut read or clear the SDK's current session directly.
 */
package com.evvetor.hoz;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZFacebookBridge extends ZActivityHelper {
    public static final String TAG = "ZFacebookBridge";

    /**
     * Created in onCreate and used by onActivityResult, so onCreate must run first.
     */
    protected CallbackManager callbackManager;
    protected AccessToken accessToken;

    public ZFacebookBridge() {
    }

    public ZFacebookBridge(Activity activity) {
        super(activity);
    }

    public void onCreate() {
        FacebookSdk.sdkInitialize(activity);

        callbackManager = CallbackManager.Factory.create();

        // Login outcomes go to native code: success carries no data, cancel none, and an error its
        // exception text.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginSuccess();
                    }

                    @Override
                    public void onCancel() {
                        loginCanceled();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loginError(exception.toString());
                    }
                });
    }

    public String getId() {
        String id = null;
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            id = profile.getId();
        }
        // Null when the SDK has no current profile.
        return id;
    }

    public void loadFriends() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Friends are requested only when a signed-in user granted user_friends. Otherwise the
        // error is reported at once and no request is made.
        if (token != null && token.getPermissions().contains("user_friends")) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(
                        JSONArray jsonArray,
                        GraphResponse response) {
                    if (response.getError() != null) {
                        friendsError(response.getError().toString());
                    }
                    else {
                        List<String> ids = new LinkedList<>();
                        List<String> names = new LinkedList<>();

                        try {
                            // Each friend adds one id and one name, so
                            // [{"id":"1","name":"A"},{"id":"2","name":"B"}] gives native code
                            // ["1","2"] and ["A","B"].
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ids.add(jsonObject.get("id").toString());
                                names.add(jsonObject.get("name").toString());
                            }
                        }
                        catch (JSONException e) {
                            // Parsing stops at the first JSONException, and whatever was collected
                            // before it is still passed to friendsLoaded.
                            Log.d(TAG, String.format("Exception while processing friends list: %s", e));
                        }

                        friendsLoaded(ids.toArray(new String[ids.size()]),
                                names.toArray(new String[names.size()]));
                    }
                }
            });
            request.executeAsync();
        }
        else {
            friendsError("No permission to retrieve Facebook friends");
        }
    }

    public void loadUser() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject jsonObject,
                            GraphResponse response) {
                        if (response.getError() != null) {
                            // A Graph error reports null user data rather than an error string.
                            userLoaded(null);
                        }
                        else {
                            List<String> userData = new LinkedList<>();
                            try {
                                // Flattens the object into alternating keys and values, so
                                // {"id":"7","name":"Bo"} becomes ["id","7","name","Bo"] in the
                                // order the keys iterate.
                                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                                    String key = iterator.next();
                                    userData.add(key);
                                    userData.add(jsonObject.getString(key));
                                }
                            }
                            catch (JSONException e) {
                                Log.d(TAG, String.format("Exception while processing user data: %s", e));
                            }

                            userLoaded(userData.toArray(new String[userData.size()]));
                        }
                    }
                });
        request.executeAsync();
    }

    public boolean loggedIn() {
        boolean loggedIn = true;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing or expired token counts as logged out.
        if (token == null || token.isExpired()) {
            loggedIn = false;
        }

        return loggedIn;
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the SDK so the callback registered in onCreate fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(String[] permissions) {
        // The login outcome comes later through onActivityResult and the registered callback, not
        // as a return value.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    public native void loginSuccess();

    public native void loginCanceled();

    public native void loginError(String error);

    public native void userLoaded(String[] userData);

    public native void friendsLoaded(String[] ids, String[] names);

    public native void friendsError(String error);
}
