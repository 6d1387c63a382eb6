// Stand-in for uCrop: a crop screen without UI that cuts, scales and writes the image, then finishes.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by UCrop.start. It reads the source image (turned upright by its EXIF orientation where
 * the platform can read it), cuts the largest centred region of the requested aspect ratio (the
 * whole image when no ratio was given), scales it down to fit the maximum size (never up), and
 * writes it to the destination in the requested format. Then it finishes with RESULT_OK and the
 * destination as UCrop.getOutput, or with RESULT_CANCELED when anything fails.
 */
public class UCropActivity extends Activity {

    private static final int COMPRESSION_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        Uri output = null;
        try {
            output = crop(intent);
        } catch (Exception e) {
            output = null;
        } catch (OutOfMemoryError e) {
            output = null;
        }

        if (output != null) {
            Intent data = new Intent();
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (source == null || destination == null) {
            return null;
        }
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String formatName = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
        if (formatName != null) {
            format = Bitmap.CompressFormat.valueOf(formatName);
        }

        // Size of the source, upright.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int rotation = readRotation(source);
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? bounds.outHeight : bounds.outWidth;
        int height = sideways ? bounds.outWidth : bounds.outHeight;

        int[] cropSize = cropSize(width, height, ratioX, ratioY);
        int[] outSize = fitSize(cropSize[0], cropSize[1], maxWidth, maxHeight);

        // Decode only as many pixels as the result needs.
        int sampleSize = 1;
        while (cropSize[0] / (sampleSize * 2) >= outSize[0] && cropSize[1] / (sampleSize * 2) >= outSize[1]) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap decoded = decode(source, decodeOptions);
        if (decoded == null) {
            return null;
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            if (upright != decoded) {
                decoded.recycle();
            }
            decoded = upright;
        }

        // The same centred region, in the decoded bitmap's pixels.
        int[] region = cropSize(decoded.getWidth(), decoded.getHeight(), ratioX, ratioY);
        int left = (decoded.getWidth() - region[0]) / 2;
        int top = (decoded.getHeight() - region[1]) / 2;
        Rect src = new Rect(left, top, left + region[0], top + region[1]);
        Rect dst = new Rect(0, 0, outSize[0], outSize[1]);

        Bitmap result = Bitmap.createBitmap(outSize[0], outSize[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(decoded, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        canvas.setBitmap(null);
        decoded.recycle();

        OutputStream out = openOutput(destination);
        if (out == null) {
            result.recycle();
            return null;
        }
        boolean written;
        try {
            written = result.compress(format, COMPRESSION_QUALITY, out);
            out.flush();
        } finally {
            out.close();
            result.recycle();
        }
        return written ? destination : null;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Degrees the stored pixels must turn clockwise to stand upright; 0 when unknown. */
    private int readRotation(Uri source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /** The largest region of ratio x:y inside width x height; the whole area without a ratio. */
    private static int[] cropSize(int width, int height, float ratioX, float ratioY) {
        if (ratioX <= 0f || ratioY <= 0f) {
            return new int[] {width, height};
        }
        float ratio = ratioX / ratioY;
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        return new int[] {Math.max(1, Math.min(width, cropWidth)), Math.max(1, Math.min(height, cropHeight))};
    }

    /** width x height scaled down, keeping its shape, so it fits maxWidth x maxHeight (0 = no limit). */
    private static int[] fitSize(int width, int height, int maxWidth, int maxHeight) {
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        return new int[] {Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    private OutputStream openOutput(Uri destination) throws IOException {
        if ("file".equals(destination.getScheme())) {
            return new FileOutputStream(new File(destination.getPath()));
        }
        return getContentResolver().openOutputStream(destination);
    }
}
