/*
 * Converts density-independent pixels to pixels with the display's density; for example, 10 dp at
 * density 2.0 gives 20.0. The result is a float and is not rounded.
 */
package com.raldebex.homework.shared;

import android.content.res.Resources;
import android.util.TypedValue;

public class ScreenHelper {

    public static float dpToPixel(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
