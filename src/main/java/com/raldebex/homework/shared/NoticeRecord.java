/*
 * Remembers which notice was last marked shown, in a private SharedPreferences file named after
 * the class. Only one index is kept: setShown overwrites it, and isShown is true only for that
 * exact index.
 */
package com.raldebex.homework.shared;

import android.content.Context;

public class NoticeRecord {

    private static final String TAG = NoticeRecord.class.getSimpleName();

    public static boolean isShown(Context ctx, int noticeIdx) {
        boolean result = false;
        // Until something is stored the default is 0, so a notice with index 0 counts as shown.
        // E.g. after setShown(ctx, 5), isShown(ctx, 5) is true but isShown(ctx, 4) is false, even
        // if 4 was set earlier.
        int lastIdx = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("lastIdx", 0);
        if (lastIdx == noticeIdx) {
            result = true;
        }
        L.d(TAG, "isShown : " + noticeIdx + " => " + result);
        return result;
    }

    public static void setShown(Context ctx, int noticeIdx) {
        L.d(TAG, "setShown : " + noticeIdx);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following isShown already sees the new index.
        ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt("lastIdx", noticeIdx).apply();
    }
}
