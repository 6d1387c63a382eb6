/*
 * Lets the user edit their profile nickname and photo, then submits both to the server. onCreate
 * shows the stored name and photo from UserAuth, loads the bad-word list into a static list and
 * asks for camera and storage permissions. A photo comes from the camera or the gallery and goes
 * through cropImage to UCrop. The crop result is scaled, written as a JPEG at localPhotoPath and
 * kept in resizedPhoto. saveProfile checks the nickname and uploads that file only when
 * resizedPhoto is set. On success it stores the new name and photo URL locally and closes the
 * screen.
 */
package com.raldebex.homework.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldebex.homework.R;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.FileManager;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own taps in onClick, which compares view ids: the photo and camera icons open the
 * photo-source dialog, and the done icon starts saveProfile.
 */
public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    static final String TAG = MyInfoActivity.class.getName();
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivMyPhoto || v.getId() == R.id.ivCamera) {
            takePicture();
        } else if (v.getId() == R.id.iv_done) {
            saveProfile();
        }
    }

    /**
     * Request codes for the two photo sources; they must differ from UCrop.REQUEST_CROP and from
     * each other so that onActivityResult can tell the three results apart.
     */
    private final int CAMERA_ACTIVITY = 90;
    private final int GALLERY_ACTIVITY = 91;
    /**
     * Static, so it is shared by every instance and outlives the activity; getBadWord's callback
     * appends to it without clearing and saveProfile reads it.
     */
    private static ArrayList<String> BAD_WORD = new ArrayList<String>();
    /**
     * URI of the MediaStore row created just before the camera launches; onActivityResult either
     * crops it or deletes it.
     */
    private Uri mCurrentPhotoFile;

    Context context;
    ImageView photoImageView;
    EditText etName;
    UserAuth auth;

    String mUsername, mPhotoUrl;
    Boolean isChangedPicture = false;
    Boolean isChangedNickname = false;

    /**
     * Non-null only after a crop was scaled and written to localPhotoPath in this session;
     * saveProfile uses it to decide whether to attach that file.
     */
    Bitmap resizedPhoto = null;
    Boolean isJoined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        Typeface mFont = TypeFaceUtil.getFont(MyInfoActivity.this);
        TypeFaceUtil.setFont(this, this.getWindow().getDecorView(), mFont);

        context = this;
        new AnalyticsUtil(MyInfoActivity.this).setScreen();

        // True when the caller put the extra "JOIN"; it defaults to false when the extra is
        // absent.
        isJoined = getIntent().getBooleanExtra("JOIN", false);
        Button btn_back = (Button)findViewById(R.id.btn_diary_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoImageView = (ImageView)findViewById(R.id.ivMyPhoto);
        etName = (EditText)findViewById(R.id.et_nickname);

        auth = new UserAuth(context);
        mUsername = auth.getUsername();
        // The photo is loaded only when a stored URL exists; otherwise the view keeps its layout
        // image and mPhotoUrl stays null.
        if ( !TextUtils.isEmpty(auth.getUserphoto()) ) {
            mPhotoUrl = auth.getUserphoto();
            // The transforms run in order: brightness raised by 0.1, then grayscale, then a
            // circular crop; the result is cached on disk for later loads of the same URL.
            Glide.with(context)
                    .load(mPhotoUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.profile_anonymous)
                    .bitmapTransform(new BrightnessFilterTransformation(context, 0.1f)
                            , new GrayscaleTransformation(context)
                            , new CropCircleTransformation(context))
                    .into(photoImageView);
        }
        etName.setText(mUsername);

        getBadWord();
        // Asked once when the screen opens; closing the prompt resumes the screen, which must not
        // ask again.
        checkPermissionsForApp();
    }

    private void takePicture() {
        // The dialog cannot be dismissed by back or an outside touch, so one of its three buttons
        // must close it.
        final Dialog photoDialog = new Dialog(context);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.dialog_photo_select);
        photoDialog.setCancelable(false);
        Button camera = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsUtil(context).setEvent("\ud504\ub85c\ud544\uc0ac\uc9c4", "\uc0ac\uc9c4-\uce74\uba54\ub77c\ucc0d\uae30 ");
                photoDialog.dismiss();
                Intent cameraIntent = new Intent();
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                // Inserting an empty image row gives the camera a destination URI; the full-size
                // photo is written there instead of being returned in the result intent.
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                mCurrentPhotoFile = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The grant flags let the camera app read and write the row owned by this app.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoFile);
                startActivityForResult(cameraIntent, CAMERA_ACTIVITY);
            }
        });

        Button library = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_library );
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsUtil(context).setEvent("\ud504\ub85c\ud544\uc0ac\uc9c4", "\uc0ac\uc9c4-\uc568\ubc94\uac00\uc838\uc624\uae30 ");
                photoDialog.dismiss();
                // The gallery returns the picked image's URI in data.getData(), which
                // onActivityResult passes to cropImage.
                Intent gallaryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallaryIntent, GALLERY_ACTIVITY);
            }
        });

        Button cancel = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
    }

    private void saveProfile() {
        String lang = Util.getDeviceLang();
        String provider_id = auth.getProvider_id();
        String useremail = auth.getUseremail();
        // Both return values are discarded; the name sent is taken from the text field instead.
        auth.getUsername();
        auth.getUserphoto();
        int useridx = 1;
        // Length counts UTF-16 characters, so valid names have 3 to 10: "ab" is rejected as short,
        // "abc" passes, and an 11-character name is rejected as long.
        if ( etName.getText().toString().length() < 3 ) {
            new HAToast(context).makeShow(context, getResources().getString(R.string.profile_name_short), Toast.LENGTH_SHORT);
            return;
        } else if ( etName.getText().toString().length() > 10 ) {
            new HAToast(context).makeShow(context, getResources().getString(R.string.profile_name_long), Toast.LENGTH_SHORT);
            return;
        } else {
            try {
                // Substring, case-sensitive match: if the list holds "xyz", the name "abxyzc" is
                // rejected. With an empty list the check passes.
                if ( BAD_WORD.size() > 0 ) {
                    for ( int i = 0; i < BAD_WORD.size(); i++ ) {
                        if ( etName.getText().toString().contains(BAD_WORD.get(i)) ) {
                            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_bad_word), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The photo file is attached only when a new crop was saved; otherwise null is sent and
        // only the name changes.
        File formFile = null;
        if ( resizedPhoto != null ) {
            formFile = localPhotoPath();
        }

        // The API returns its result to this callback, and the screen closes only on success.
        Api.submitMyProfile(lang, useridx, etName.getText().toString(), provider_id, useremail, formFile, new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {
                // Success means resultMsg equals "SUCCESS"; optString returns an empty string when
                // "photourl" is missing, so the stored URL can be empty.
                if ( TextUtils.equals(response.optString("resultMsg"), "SUCCESS") ) {
                    L.d("APISUCCESS", "SUCCESS " + response.optString("photourl"));

                    String photoUrl = response.optString("photourl");
                    new HAToast(context).makeShow(context, context.getResources().getString(R.string.profile_update_success), Toast.LENGTH_SHORT);
                    // The new name and server URL are saved locally before finish() so other
                    // screens read the updated profile.
                    auth.setLocalNamePhoto(etName.getText().toString(), photoUrl, "UPDATE");
                    finish();
                } else {
                    new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_error), Toast.LENGTH_SHORT);
                    L.d("APIERROR", "error");
                }
            }
        });
    }

    /**
     * Static and shared by all instances; the device language it reads is discarded. The callback
     * appends the "word" field of each object in the response's "data" array.
     */
    public static void getBadWord() {
        Util.getDeviceLang();
        Api.getBadWordList(new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {
                if ( TextUtils.equals(response.optString("resultMsg"), "SUCCESS") ) {
                    JSONArray jsWords = response.optJSONArray("data");
                    for (int i = 0; i < jsWords.length(); i++ ) {
                        BAD_WORD.add(jsWords.optJSONObject(i).optString("word"));
                    }
                }
            }
        });

        L.d("BADWORD", "" + BAD_WORD.size());
    }
    /**
     * The same path, named from the user's uid, is written by the crop handler, uploaded by
     * saveProfile and shown by Glide. FileManager picks the directory.
     */
    private File localPhotoPath() {
        FileManager dir = new FileManager(context, 9 );
        return new File(dir.getDirAbsolutePath() + "/profile_" + auth.getFb_uid() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap returnPhoto;
        // The camera writes to the URI stored before launch, so the result intent is not read
        // here. The stored URI is cropped once a photo was taken; else its empty entry is removed.
        if (requestCode == CAMERA_ACTIVITY) {
            if ( mCurrentPhotoFile != null && resultCode == RESULT_OK ) {
                cropImage(mCurrentPhotoFile);
            } else if ( mCurrentPhotoFile != null ) {
                getContentResolver().delete(mCurrentPhotoFile, null, null);
            }
        } else if ( requestCode == GALLERY_ACTIVITY ) {
            // data is null when the picker is cancelled; when present, its URI is cropped without
            // checking resultCode.
            if ( data != null ) {
                Uri uri = data.getData();
                cropImage(uri);
            }
        } else if ( resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP ) {
            final Uri resultUri = UCrop.getOutput(data);
            try {
                // Loads the cropped JPEG that UCrop wrote to the temporary file set in cropImage.
                returnPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                File pFile = localPhotoPath();
                // The old file is deleted first so that createNewFile makes a fresh file for the
                // new photo.
                if (pFile.exists()) {
                    pFile.delete();
                }

                OutputStream out = null;
                // The crop is already square and at most 128 pixels a side, so this forces exactly
                // 128x128 without filtering; a 120x120 crop is scaled up to 128x128.
                resizedPhoto = Bitmap.createScaledBitmap(returnPhoto, 128, 128, false);
                try {
                    pFile.createNewFile();
                    out = new FileOutputStream(pFile);
                    // JPEG quality 80 keeps the uploaded file small.
                    resizedPhoto.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing usable was written, so there is no photo to upload.
                    resizedPhoto = null;
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                L.d("EXCEPTION", "비트맵 로드 에러");
            }

            if ( resizedPhoto != null ) {
                // The view is reset first, and both caches are skipped, because every new photo
                // reuses the same file path; a cached copy would show the previous photo.
                photoImageView.setImageResource(R.drawable.profile_anonymous);

                Glide.with(context)
                        .load(localPhotoPath())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE )
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.profile_anonymous)
                        .bitmapTransform(new BrightnessFilterTransformation(context, 0.1f)
                                , new GrayscaleTransformation(context)
                                , new CropCircleTransformation(context))
                        .into(photoImageView);

                // Set only when a new photo was written and shown.
                isChangedPicture = true;
            }
        } else {
            // Any other request code, and a cancelled crop, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    static final int REQUEST_IMAGE_CROP = 99;
    /**
     * Creates a temporary file in the default temp directory as UCrop's destination.
     * createTempFile already creates the file, so createNewFile then returns false.
     */
    private void cropImage( Uri contentUri ) {
        File f = null;
        try {
            f = File.createTempFile("RALDEBEX_TMP", "RALDEBEX_PROFILE_");
            f.createNewFile();
        } catch(IOException e) {
            Log.e("io", e.getMessage());
        }

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("Edit photo");
        options.setCompressionFormat( Bitmap.CompressFormat.JPEG );

        // Requests a 1:1 JPEG crop of at most 128x128; UCrop reports back to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of( contentUri, Uri.fromFile(f))
                .withAspectRatio( 1, 1 )
                .withMaxResultSize(128, 128)
                .withOptions(options)
                .start(MyInfoActivity.this);
    }

    /**
     * When the system says a rationale should be shown, an explaining dialog comes first: OK
     * requests the permission again on API 23 and above, and No shows a cancelled toast. Otherwise
     * the request is made at once. Both paths act only for CAMERA; any other permission passed in
     * leads to no request.
     */
    private void requestPermissionAgainDialog(final String message, final String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(MyInfoActivity.this, permission)) {
            new AlertDialog.Builder(context)
                    .setTitle("Need permission")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if ( permission.equals(Manifest.permission.CAMERA)) {
                                    requestPermissions(new String[]{permission}, REQUEST_PERMISSION_CAMERA);
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new HAToast(context).makeShow(context, getString(R.string.cancenned), Toast.LENGTH_SHORT);
                        }
                    })
                    .create()
                    .show();
        } else {
            if ( permission.equals( Manifest.permission.CAMERA )) {
                ActivityCompat.requestPermissions(MyInfoActivity.this, new String[]{permission}, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    private void saveProfileBitmap( Bitmap bitmap, String strFilePath ) {
        File profileItem = new File(strFilePath);
        OutputStream out = null;

        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, 128, 128);

        try {
            profileItem.createNewFile();
            out = new FileOutputStream(profileItem);
            resized.compress(Bitmap.CompressFormat.JPEG, 0, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request codes that tie permission results back to their request in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_CAMERA = 262;
    private final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 263;
    private void checkPermissionsForApp() {
        // Runtime checks exist only from API 23; below that, permissions are granted at install
        // and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        /* check camera permission */
            if ( checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ) {
                requestPermissionAgainDialog( getString(R.string.diary_photo_permission_content), Manifest.permission.CAMERA );
            }
            // Storage is requested only when both permissions are missing; if either one is
            // granted, no request is made.
            if ( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_PERMISSION_EXTERNAL_STORAGE );
            }

        }
    }

    /**
     * Matches results by request code. Neither a grant nor a denial changes any state here, and
     * every result is also passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch( requestCode ) {
            case REQUEST_PERMISSION_CAMERA: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
            }
            break;
            case REQUEST_PERMISSION_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
