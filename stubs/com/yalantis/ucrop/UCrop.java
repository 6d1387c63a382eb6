// Stand-in for uCrop: starts UCropActivity, a small cropper without UI, and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * UCrop.of(source, destination)...start(activity) opens UCropActivity for a result under
 * REQUEST_CROP. On RESULT_OK, getOutput(data) is the destination the cropped image was written to.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";

    private final Uri source;
    private final Uri destination;
    private float aspectRatioX;
    private float aspectRatioY;
    private int maxWidth;
    private int maxHeight;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    public UCrop withOptions(Options options) {
        // In this stub, null options mean the defaults, unlike uCrop, which reads the bundle of
        // the given options and so throws on null.
        this.options = options != null ? options : new Options();
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
        intent.putExtra(EXTRA_MAX_SIZE_X, maxWidth);
        intent.putExtra(EXTRA_MAX_SIZE_Y, maxHeight);
        intent.putExtra(EXTRA_COMPRESSION_FORMAT, options.compressionFormat.name());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        // A null intent gives null in this stub, unlike uCrop, which throws.
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {

        String toolbarTitle;
        Bitmap.CompressFormat compressionFormat = Bitmap.CompressFormat.JPEG;

        public Options() {
        }

        /** The title of a crop screen; this one has none to show. */
        public void setToolbarTitle(String title) {
            this.toolbarTitle = title;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            // In this stub, null falls back to JPEG, unlike uCrop, which takes the format's name
            // and so throws on null.
            this.compressionFormat = format != null ? format : Bitmap.CompressFormat.JPEG;
        }
    }
}
