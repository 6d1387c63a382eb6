/*
 * Tests of the messaging service and token refresh after a first start through InitActivity.
 * receive builds a RemoteMessage, hands it to the service and takes notification 0, clearing all
 * notifications so the next call sees only its own. General pushes use the app's title and open
 * the diary home with the push text, while comment pushes show their own title and text. Turning
 * push off in the settings file stops both kinds. A refresh registers the token on the server only
 * when it differs from the stored one.
 */
package com.raldebex.homework.shared;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.init.InitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    private MyFirebaseMessagingService service;

    /** First start: the diary topic and the push setting's default (on). */
    @Before
    public void firstRun() {
        // The first run sets up the diary topic and the push setting's default of on.
        Robolectric.buildActivity(InitActivity.class).setup();
        // The activity InitActivity starts is consumed so later openNext calls see only screens
        // opened by the tests.
        nextStarted();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private Notification receive(String type, String title, String message) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("sender").addData("title", title).addData("message", message);
        // With no type the push is a general one.
        if (type != null) {
            push.addData("type", type);
        }
        service.onMessageReceived(push.build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) is null when nothing was posted, which the push-off checks rely on.
        Notification note = shadowOf(manager).getNotification(0);
        // Clearing here keeps an earlier notification from being returned for a later push.
        manager.cancelAll();
        return note;
    }

    private static String text(Notification note, String extra) {
        return note.extras.getCharSequence(extra).toString();
    }

    @Test
    public void generalPushOpensDiaryHomeWithTheMessage() throws Exception {
        // a comment push arrives first and is not tapped; the posted notification must carry its own push
        receive("GET_PDIARY_COMMENT", "New comment", "Lee wrote on your diary");
        Notification note = receive(null, "Holiday", "No homework today");
        // A general push's title is the app name plus push_title, not the push's own title.
        assertEquals(app().getString(R.string.app_name) + " " + app().getString(R.string.push_title),
                text(note, Notification.EXTRA_TITLE));

        // Sending the content intent plays a tap; the diary home must show the second push's title
        // and message, not the earlier comment's.
        note.contentIntent.send();
        DiaryActivity home = openNext(DiaryActivity.class);
        String shown = visibleText(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Holiday\nNo homework today"));
    }

    @Test
    public void pushesFollowThePushSetting() {
        Notification comment = receive("GET_PDIARY_COMMENT", "New comment", "Lee wrote on your diary");
        // Comment pushes use the push's own title and text.
        assertEquals("New comment", text(comment, Notification.EXTRA_TITLE));
        assertEquals("Lee wrote on your diary", text(comment, Notification.EXTRA_TEXT));

        // With PREF_PUSH_NOTI false in the "DEFAULT" file, both comment and general pushes post
        // nothing.
        Util.setPref(app(), "DEFAULT", "PREF_PUSH_NOTI", false);
        assertNull(receive("GET_PDIARY_COMMENT", "New comment", "Lee wrote again"));
        assertNull(receive(null, "Holiday", "No homework today"));
    }

    @Test
    public void tokenRefreshRegistersOnlyAChangedToken() {
        MyFirebaseInstanceIDService ids = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // The device id set before each refresh is the key the server stores the token under.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "refresh-same");
        ids.onTokenRefresh();
        final String token = FirebaseInstanceId.getInstance().getToken();
        // The refreshed token is stored locally.
        assertEquals(token, Util.getPushToken(app()));

        // same token again: nothing is sent (this device never shows up on the server)
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "refresh-unchanged");
        ids.onTokenRefresh();

        // Deleting the instance id makes the next getToken return a different token.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "refresh-changed");
        ids.onTokenRefresh();
        final String fresh = FirebaseInstanceId.getInstance().getToken();
        // Registration is asynchronous, so the test waits until the server holds the new token
        // under this device id.
        waitUntil(() -> fresh.equals(backend.getPushKey("refresh-changed")));
        assertEquals(fresh, Util.getPushToken(app()));
        // No key under the unchanged-refresh id shows the repeated token was never sent.
        assertNull(backend.getPushKey("refresh-unchanged"));
    }
}
