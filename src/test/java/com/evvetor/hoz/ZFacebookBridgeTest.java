/*
 * Tests ZFacebookBridge on a real game screen, with the engine's callbacks recorded by a subclass.
 * Login starts a sign-in activity for a result. The helper answers it with a result code and
 * extras, which reach the bridge through the screen's result handling, and idling the main looper
 * delivers the posted callbacks. The tests cover login success, cancel and error, loading the
 * user, loading friends with and without the user_friends permission, and logging out.
 */
package com.evvetor.hoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZFacebookBridgeTest {
    /** The engine's side of ZFacebookBridge: its callbacks are recorded. */
    static class EngineFacebook extends ZFacebookBridge {
        /**
         * Callback texts in call order; the tests compare the whole list.
         */
        final List<String> calls = new ArrayList<>();

        EngineFacebook(Activity activity) {
            super(activity);
        }

        public void loginSuccess() {
            calls.add("loginSuccess");
        }

        public void loginCanceled() {
            calls.add("loginCanceled");
        }

        public void loginError(String error) {
            calls.add("loginError " + error);
        }

        public void userLoaded(String[] userData) {
            calls.add("userLoaded " + Arrays.toString(userData));
        }

        public void friendsLoaded(String[] ids, String[] names) {
            calls.add("friendsLoaded " + Arrays.toString(ids) + Arrays.toString(names));
        }

        public void friendsError(String error) {
            calls.add("friendsError " + error);
        }
    }

    private ZeniaActivity zenia;
    private EngineFacebook facebook;

    @Before
    public void makeBridgeOnGameScreen() {
        zenia = Robolectric.buildActivity(ZeniaActivity.class).setup().get();
        facebook = new EngineFacebook(zenia);
        facebook.onCreate();
        // Each test starts signed out, whatever session an earlier sign-in left behind.
        facebook.logOut();
    }

    /** Logs in, and the sign-in screen answers with resultCode and the given extras. */
    private void login(int resultCode, String[] permissions, String... extras) {
        facebook.login(permissions);
        // The sign-in screen is taken as the next activity the game screen started for a result.
        Intent signIn = shadowOf(zenia).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // Extras come as name, value pairs, like the sign-in screen's answer.
        for (int i = 0; i < extras.length; i += 2) {
            result.putExtra(extras[i], extras[i + 1]);
        }
        // Goes through the game screen's result handling, which passes the result on to the
        // bridge.
        shadowOf(zenia).receiveResult(signIn, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signInAnn(String... permissions) {
        // Ann has id 7 and two friends, Bob with id 8 and Cy with id 9, given as a JSON array.
        login(Activity.RESULT_OK, permissions, "id", "7", "name", "Ann",
                "friends", "[{\"id\":\"8\",\"name\":\"Bob\"},{\"id\":\"9\",\"name\":\"Cy\"}]");
    }

    @Test
    public void loginResultsReachEngine() {
        signInAnn("public_profile", "user_friends");
        // Opening the sign-in screen set the game screen to suppress its user-leave handling.
        assertTrue(zenia.getSuppressUserLeave());
        assertTrue(facebook.loggedIn());
        assertEquals("7", facebook.getId());

        login(Activity.RESULT_CANCELED, new String[]{"public_profile"});
        // A cancel without an error extra counts as cancelled; with one, its text becomes the
        // login error.
        login(Activity.RESULT_CANCELED, new String[]{"public_profile"}, "error", "Sign-in failed");
        assertEquals(Arrays.asList("loginSuccess", "loginCanceled", "loginError Sign-in failed"), facebook.calls);
    }

    @Test
    public void loadUserGivesSignedInUserOrNull() {
        // While signed out, loadUser still answers, with null.
        facebook.loadUser();
        shadowOf(Looper.getMainLooper()).idle();
        signInAnn("public_profile");
        facebook.loadUser();
        shadowOf(Looper.getMainLooper()).idle();
        // User data arrives as alternating keys and values.
        assertEquals(Arrays.asList("userLoaded null", "loginSuccess", "userLoaded [id, 7, name, Ann]"), facebook.calls);
    }

    @Test
    public void loadFriendsNeedsUserFriendsPermission() {
        // While signed out, loading friends fails with the permission error.
        facebook.loadFriends();
        signInAnn("public_profile", "user_friends");
        facebook.loadFriends();
        shadowOf(Looper.getMainLooper()).idle();

        signInAnn("public_profile");
        facebook.loadFriends();
        shadowOf(Looper.getMainLooper()).idle();
        // Friend ids and names arrive as parallel arrays. The later sign-in with only
        // public_profile replaces the earlier permissions, so loading friends fails again.
        assertEquals(Arrays.asList("friendsError No permission to retrieve Facebook friends", "loginSuccess", "friendsLoaded [8, 9][Bob, Cy]", "loginSuccess",
                "friendsError No permission to retrieve Facebook friends"), facebook.calls);
    }

    @Test
    public void logOutEndsSignIn() {
        signInAnn("public_profile");
        facebook.logOut();
        // Logging out clears both the signed-in state and the stored id.
        assertFalse(facebook.loggedIn());
        assertNull(facebook.getId());
    }
}
