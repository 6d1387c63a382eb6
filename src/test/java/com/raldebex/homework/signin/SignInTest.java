/*
 * Checks sign-in through SignInActivity against the app's Firebase and backend setup. Reached from
 * the Settings My info link, a filled form registers the user and closes the screen; UserAuth then
 * reports the profile, and logout clears both the Firebase and the Facebook session. A second test
 * checks that a missing email only shows a toast. It also checks that a locally saved display name
 * stays with the Firebase user who saved it. Each test starts signed out with a fixed device id.
 */
package com.raldebex.homework.signin;

import android.provider.Settings;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.setting.SettingsActivity;
import com.raldebex.homework.setting.SettingsTest;
import com.raldebex.homework.shared.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    @Before
    public void signedOutDevice() {
        // Signing out first keeps a user left from an earlier test from counting as logged in; the
        // fixed ANDROID_ID gives the app a known device value.
        FirebaseAuth.getInstance().signOut();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "signin-device");
    }

    private static void enter(SignInActivity signIn, String name, String email) {
        ((EditText) signIn.findViewById(R.id.et_signin_name)).setText(name);
        ((EditText) signIn.findViewById(R.id.et_signin_email)).setText(email);
        signIn.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signInFromSettingsThenLogOut() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsTest.clickPreference(settings, "MY_INFO_LINK");
        final SignInActivity signIn = openNext(SignInActivity.class);
        enter(signIn, "Mina", "signInFromSettings@example.com");
        // it returns once the server registered the user
        waitUntil(() -> signIn.isFinishing());

        UserAuth auth = new UserAuth(signIn);
        assertTrue(auth.isLogin());
        assertEquals("Mina", auth.getUsername());
        assertEquals("signInFromSettings@example.com", auth.getUseremail());
        // A name-and-email sign-in is reported under the provider id "password".
        assertEquals("password", auth.getProvider_id());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), auth.getFb_uid());

        // the system starts the manifest's FacebookInitProvider with the process; Robolectric on first use
        app().getContentResolver().acquireContentProviderClient("com.raldebex.homework.FacebookInitProvider").close();
        // A current token is set so the checks below can show that logout clears the Facebook
        // session as well, leaving a null token.
        AccessToken.setCurrentAccessToken(new AccessToken("token", app().getString(R.string.facebook_app_id), "fb-user",
                Collections.<String>emptyList(), null, null, null, null, null));
        auth.logout();
        assertFalse(auth.isLogin());
        assertNull(auth.getFb_uid());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void signInNeedsNameAndEmailAndKeepsLocalProfilePerUser() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        enter(signIn, "Mina", "");
        // The empty email is refused before any Firebase sign-in, so there is no current user and
        // the activity stays open.
        assertEquals(signIn.getString(R.string.signin_need_name_email), latestToastText().trim());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(signIn.isFinishing());

        // a name saved in My info belongs to the user who saved it
        FirebaseAuth.getInstance().signIn("Ann", "localA@example.com", "password");
        // A local name is saved for Ann through setLocalNamePhoto, then read back through fresh
        // UserAuth objects, so the value comes from stored state rather than this object.
        UserAuth ann = new UserAuth(app());
        ann.setLocalNamePhoto("AnnLocal", "NO_CHANGE", "UPDATE");
        assertEquals("AnnLocal", new UserAuth(app()).getUsername());
        // The photo read through a new UserAuth must match what Ann's own instance reports.
        assertEquals(new UserAuth(app()).getUserphoto(), ann.getUserphoto());
        FirebaseAuth.getInstance().signIn("Ben", "localB@example.com", "password");
        // After switching to Ben, Ann's local name is not used; Ben's sign-in name is returned.
        assertEquals("Ben", new UserAuth(app()).getUsername());
    }
}
