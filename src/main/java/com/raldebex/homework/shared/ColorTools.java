/*
 * Resolves a colour resource id to an ARGB int through ContextCompat, which also works on API
 * levels that lack Context.getColor(int).
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

public class ColorTools {

    @ColorInt
    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
