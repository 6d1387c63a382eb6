/*
 * Robolectric tests of the profile screen opened from settings. Picking a gallery image is
 * replayed through the pick result and the crop screen, and must end as a 128x128 JPEG in the
 * files dir that is also uploaded. Nicknames are refused when shorter than 3, longer than 10 or
 * containing a listed bad word. Backing out of the camera removes the picture entry the app
 * inserted, and resuming does not raise the permission prompt again. Each test starts signed out
 * and then signs in its own account.
 */
package com.raldebex.homework.setting;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.shared.UserAuth;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DecodingMedia shadow applies to every test here, so MediaStore.Images.Media.getBitmap yields
 * the picked image's real pixels and the saved JPEG's colour can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyInfoTest.DecodingMedia.class)
public class MyInfoTest extends AppTest {

    /** Robolectric answers MediaStore's getBitmap with a blank 100x100 bitmap; a device decodes the image. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Opening through the resolver lets Uris registered with
            // ShadowContentResolver.registerInputStream supply the bytes, and try-with-resources
            // closes the stream once decoding ends.
            try (InputStream in = resolver.openInputStream(uri)) {
                // BitmapFactory.decodeStream returns null when the bytes are not an image, and
                // that null is passed straight back to the caller.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void signOut() {
        // Each test then signs in its own user, so it never sees the account of a previous test.
        FirebaseAuth.getInstance().signOut();
    }

    private MyInfoActivity openFromSettings() {
        // setup() drives create, start and resume, so the preference list is laid out before
        // clickPreference searches its rows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsTest.clickPreference(settings, "MY_INFO_LINK");
        // The row click must have started MyInfoActivity, and AppTest's openNext supplies that
        // screen.
        return openNext(MyInfoActivity.class);
    }

    /** Picks an image from the gallery through the photo dialog and runs the crop screen the app starts. */
    private void pickPhoto(MyInfoActivity info) throws Exception {
        info.findViewById(R.id.ivMyPhoto).performClick();
        // The photo tap shows a dialog, and its library button is taken from the most recently
        // shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_btn_library).performClick();
        // The intent started for result doubles as the request key when the result is fed back
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 300x200 solid blue PNG is the picked picture, so a square 128x128 blue output shows it
        // was cropped and scaled rather than replaced.
        File image = new File(app().getFilesDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // the gallery answers with a media content Uri of that image
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The registered stream answers the app when it opens the picked Uri, so the gallery Uri
        // carries the PNG's bytes.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new FileInputStream(image));
        // Feeding RESULT_OK with the picked Uri as data reaches the activity's result handling for
        // the pick request.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Handling the pick must start the crop screen for result.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // Running UCropActivity through setup lets it produce its own result code and intent,
        // which are then handed back as the crop request's result.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void galleryPhotoAndNicknameBecomeTheProfile() throws Exception {
        FirebaseAuth.getInstance().signIn("Kim", "galleryPhoto@example.com", "password");
        final MyInfoActivity info = openFromSettings();
        // The nickname field starts with the signed-in account's name.
        assertEquals("Kim", ((EditText) info.findViewById(R.id.et_nickname)).getText().toString());
        pickPhoto(info);

        // The saved file name is built from the signed-in user's uid, under the type_9 folder of
        // the files dir.
        File photo = new File(app().getFilesDir(), "type_9/profile_" + new UserAuth(app()).getFb_uid() + ".jpg");
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is JPEG even though the source
        // was PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(128, saved.getWidth());
        assertEquals(128, saved.getHeight());
        int pixel = saved.getPixel(64, 64); // the picked blue picture, not black
        // The hex pixel is the failure message, and the loose thresholds allow for JPEG
        // compression drift.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);

        ((EditText) info.findViewById(R.id.et_nickname)).setText("Kimchi");
        info.findViewById(R.id.iv_done).performClick();
        // Saving finishes asynchronously, so the test polls until the screen finishes before
        // checking the toast.
        waitUntil(() -> info.isFinishing());
        assertEquals(info.getString(R.string.profile_update_success), latestToastText().trim());

        // A fresh UserAuth reads the stored profile, so the new name must have been written, not
        // only shown.
        UserAuth auth = new UserAuth(app());
        assertEquals("Kimchi", auth.getUsername());
        // the photo URL the server returned serves the uploaded JPEG
        try (InputStream in = new URL(auth.getUserphoto()).openStream()) {
            // Byte-for-byte equality means the server holds exactly the JPEG saved locally.
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }

    /** A device's picture store as the camera button uses it (Robolectric's own refuses "image/jpg"). */
    public static class PictureStore extends ContentProvider {
        /**
         * Each Uri passed to delete is recorded here in call order.
         */
        final List<Uri> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * An insert answers with the table Uri plus "1", which becomes the camera's output Uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        /**
         * Reporting one deleted row lets the app treat the removal as done.
         */
        @Override public int delete(Uri uri, String where, String[] args) { deleted.add(uri); return 1; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Backing out of the camera crops nothing and leaves no empty picture behind. */
    @Test
    public void cameraClosedWithoutAPhotoCropsNothing() throws Exception {
        PictureStore store = new PictureStore();
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore inserts and deletes
        // to this store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        FirebaseAuth.getInstance().signIn("Park", "cameraBack@example.com", "password");
        MyInfoActivity info = openFromSettings();
        // The queue is emptied, so the next started-for-result intent read is the camera's.
        while (shadowOf(info).getNextStartedActivityForResult() != null) { } // the permission prompts
        info.findViewById(R.id.ivMyPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT holds the entry the app inserted for the camera to write into.
        Uri entry = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // RESULT_CANCELED with no data is what closing the camera without a shot returns.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        // Exactly one delete, of that same entry, is expected.
        assertEquals(Arrays.asList(entry), store.deleted);
    }

    /** The permission prompt is not raised again when closing it brings the screen back. */
    @Test
    public void closingThePermissionPromptDoesNotAskAgain() {
        FirebaseAuth.getInstance().signIn("Choi", "permissions@example.com", "password");
        // The screen is built directly, without the settings path, so its first permission request
        // is the latest one recorded.
        ActivityController<MyInfoActivity> screen = Robolectric.buildActivity(MyInfoActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Pausing and resuming plays out the prompt closing and the screen returning.
        screen.pause().resume();
        // The same request object, not merely an equal one, shows no new request was made.
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nicknameMustBe3To10CharsWithoutBadWords() throws Exception {
        FirebaseAuth.getInstance().signIn("Lee", "nicknameRules@example.com", "password");
        final MyInfoActivity info = openFromSettings();
        // BAD_WORD is a private static list read by reflection.
        Field field = MyInfoActivity.class.getDeclaredField("BAD_WORD");
        field.setAccessible(true);
        final List<String> badWords = (List<String>) field.get(null);
        // The list fills asynchronously, so the test waits until a known word is present before
        // relying on it.
        waitUntil(() -> badWords.contains("stupid"));

        EditText name = (EditText) info.findViewById(R.id.et_nickname);
        // Each pair is an input and its expected toast: "ab" has 2 chars (below 3), "abcdefghijk"
        // has 11 (above 10), and "stupidkid" contains a listed word.
        for (String[] refused : Arrays.asList(new String[]{"ab", info.getString(R.string.profile_name_short)},
                new String[]{"abcdefghijk", info.getString(R.string.profile_name_long)},
                new String[]{"stupidkid", info.getString(R.string.be_teacher_bad_word)})) {
            name.setText(refused[0]);
            info.findViewById(R.id.iv_done).performClick();
            // The refused input is the assertion message, so a failure names the failing case.
            assertEquals(refused[0], refused[1], latestToastText().trim());
        }
        // No refused input may close the screen or change the stored name.
        assertFalse(info.isFinishing());
        assertEquals("Lee", new UserAuth(app()).getUsername());

        // Exactly 10 chars is accepted, so the upper bound is inclusive.
        name.setText("abcdefghij");
        info.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> info.isFinishing());
        assertEquals("abcdefghij", new UserAuth(app()).getUsername());
    }
}
