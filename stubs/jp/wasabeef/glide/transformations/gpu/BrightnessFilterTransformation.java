// Stand-in for glide-transformations (Glide 3): brightens (or darkens) a bitmap by a fixed amount.
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Adds brightness * 255 to the red, green and blue of every pixel (clamped to 0..255); alpha
 * stays. brightness runs from -1 (black) to 1 (white); values outside are clamped.
 */
public class BrightnessFilterTransformation extends BitmapTransformation {

    /**
     * Brightens the bitmap on a Canvas with a ColorMatrix, whereas the library class passes the
     * value to a GPUImage brightness filter that runs on the GPU.
     */
    private final float brightness;

    public BrightnessFilterTransformation(Context context, float brightness) {
        super(context);
        // This stub clamps the value to -1..1; the library class passes it to the filter
        // unchanged.
        this.brightness = Math.max(-1f, Math.min(1f, brightness));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap result = pool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        result.eraseColor(Color.TRANSPARENT);

        float offset = brightness * 255f;
        ColorMatrix matrix = new ColorMatrix(new float[] {
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0
        });
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public String getId() {
        return "jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(brightness=" + brightness + ")";
    }
}
