/*
 * Tests sharing under Robolectric. One test drives the list's share icon and checks the chooser,
 * the content URI and the JPEG bytes behind it. The other calls the app-sharing helper directly
 * and checks the picker's initial intents. Both first register one resolvable share activity with
 * the shadow package manager, so the send intent has a target to match.
 */
package com.raldebex.homework.pdiary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.ShareToUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a diary as a picture. */
@RunWith(RobolectricTestRunner.class)
public class PDiaryShareTest extends PDiaryTestBase {

    /** Share prepares, then offers a JPEG of the diary from the cache dir through the FileProvider. */
    @Test
    public void shareOffersAJpegOfTheDiaryThroughTheFileProvider() throws Exception {
        // Registers one activity for image sends, so the share code has a target package; the
        // later check that the send intent names this package depends on it.
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.ShareActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), talk);
        seed("other-" + me, "Share me");
        PDiaryMainActivity main = openPublicDiary();

        // Tapping the row's share icon shows a progress popup whose OK must be pressed before the
        // chooser starts; popupOk waits for that button.
        row(list(main), "Share me").findViewById(R.id.iv_share_pdiary).performClick();
        assertTrue(popupOk().contains("The picture is ready."));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent carries
        // the target package and the stream URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.kakao.talk", send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must use the provider authority and the shared_images path, with the file name
        // as its last segment, so that name finds the file in the cache dir below.
        assertEquals("content://raldebex_homework.provider/shared_images/" + uri.getLastPathSegment(), uri.toString());

        byte[] jpeg = Files.readAllBytes(new File(app().getCacheDir(), uri.getLastPathSegment()).toPath());
        // Checks that the file is more than a stub and starts with the JPEG start marker; masking
        // with 0xff turns the signed bytes into 255 and 216 before comparing.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        InputStream served = app().getContentResolver().openInputStream(uri);
        byte[] read = new byte[jpeg.length];
        // Reading through the content resolver shows the provider serves the same bytes; one read
        // filling the whole buffer is expected here.
        assertEquals(jpeg.length, served.read(read));
        assertArrayEquals(jpeg, read);
    }

    /** Sharing the app offers the matching messaging apps as intents the picker can be handed. */
    @Test
    public void shareAppListOffersTheMatchingApps() {
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.ShareActivity";
        // This time the registration is for text/plain sends, which the helper must match for the
        // single expected app to appear.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), talk);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareToUtil.ShareApp_List(activity);
        // The helper starts the picker for a result, so it is taken from the started-for-result
        // queue, not the plain one.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Parcelable[] apps = picker.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, apps.length);
        assertEquals("com.kakao.talk", ((Intent) apps[0]).getPackage());
    }
}
