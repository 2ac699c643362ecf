// Stand-in for Graph API requests. Facebook's servers are not here: a request answers through the
// main looper from what the sign-in gave (the profile, and the friends that came with it), and
// with an error when there is no current, unexpired token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static JSONArray friends = new JSONArray();

    private final AccessToken token;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.token = token;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    /** The signed-in user's friends, as the sign-in result gave them. */
    public static void setFriends(JSONArray signedInFriends) {
        friends = signedInFriends;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    /**
     * Returns nothing and answers via the main looper; the SDK returns a GraphRequestAsyncTask and
     * calls the server off the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        GraphResponse response = new GraphResponse(null);
        if (token == null || token.isExpired()) {
            response = new GraphResponse(new FacebookException("An active access token must be used"));
        }
        if (arrayCallback != null) {
            arrayCallback.onCompleted(response.getError() == null ? friends : null, response);
            return;
        }
        JSONObject me = null;
        Profile profile = Profile.getCurrentProfile();
        // A valid token with no current profile gives a null object without error, unlike the SDK,
        // which asks the server.
        if (response.getError() == null && profile != null) {
            try {
                me = new JSONObject().put("id", profile.getId()).put("name", profile.getName());
            } catch (JSONException e) {
                response = new GraphResponse(new FacebookException(e.getMessage()));
            }
        }
        objectCallback.onCompleted(me, response);
    }
}
