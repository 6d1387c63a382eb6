/*
 * Tests of StampTool's stamp drawing and text picking. A drawn stamp keeps the resource's size and
 * is written to a PNG cache named from its two long ids. Later calls load that cache, while the
 * preview always redraws it. Stamp texts and teacher comments come from the per-language database
 * rows when a mood has rows, and from the built-in tables otherwise. rows builds those database
 * rows in the server's shape.
 */
package com.raldebex.homework.shared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** StampTool draws, caches and reloads stamps and picks stamp texts and teacher comments. */
@RunWith(RobolectricTestRunner.class)
public class StampToolTest extends AppTest {

    /** The built-in teacher comments for mood 1. */
    private static final List<String> TEACHER_MOOD_1 =
            Arrays.asList("Yes, there will be something better tomorrow.", "Do you want a drink?");

    @Test
    public void stampIsDrawnCachedAndReloaded() throws Exception {
        Bitmap plain = BitmapFactory.decodeResource(app().getResources(), R.drawable.stamp_3);
        // The stamp is drawn with the text "GREAT" and the two long ids 7 and 11.
        Bitmap drawn = bitmap(StampTool.getStampImage(app(), R.drawable.stamp_3, "GREAT", 0, 7L, 11L));
        assertEquals(plain.getWidth(), drawn.getWidth());
        assertEquals(plain.getHeight(), drawn.getHeight());
        // The cache file is named stamp_<first id>_<second id>.png in FileManager's directory for
        // 8.
        File cache = new File(new FileManager(app(), 8).getDirAbsolutePath(), "stamp_7_11.png");
        assertEquals(plain.getWidth(), BitmapFactory.decodeFile(cache.getPath()).getWidth());

        // a cached stamp is loaded, not drawn again
        FileOutputStream out = new FileOutputStream(cache);
        // A 10x10 PNG overwrites the cache, so any width other than the resource's shows where the
        // image came from.
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        out.close();
        // Width 10 proves the cached file was loaded instead of drawn.
        assertEquals(10, bitmap(StampTool.getStampImage(app(), R.drawable.stamp_3, "GREAT", 0, 7L, 11L)).getWidth());
        // the preview always draws and rewrites the cache
        StampTool.getStampImagePreview(app(), R.drawable.stamp_3, "GREAT", 0, 7L, 11L);
        // The preview's redraw restores the full-size image in the cache.
        assertEquals(plain.getWidth(), BitmapFactory.decodeFile(cache.getPath()).getWidth());
    }

    @Test
    public void textsComeFromTheDatabaseElseTheBuiltInTables() throws Exception {
        // With no database rows the built-in array itself is returned, hence assertSame.
        assertSame(StampTool.STAMP_TEXT, StampTool.getStampText(app(), "en"));
        assertTrue(Arrays.asList(StampTool.STAMP_AR_TEXT[3]).contains(StampTool.getRandomStampComment(3, 0, app(), "en")));
        assertTrue(TEACHER_MOOD_1.contains(StampTool.getRandomTeacherComment(1, 0, app(), "en")));

        // rows as check_comment_v2 serves them: unit = mood, sortno 0.. within a unit
        DBManager manager = new DBManager(app());
        manager.opeDB();
        // The "en" rows give stamp units 0 (two rows) and 2 (one row), and teacher units 0 and 2.
        manager.setStampConfig("en", rows(0, "Zero A", 0, "Zero B", 2, "Two A"), rows(0, "Teacher zero", 2, "Teacher two"));
        // The "ko" rows give two stamp texts for unit 0 and no teacher comments.
        manager.setStampConfig("ko", rows(0, "KO A", 0, "KO B"), rows());
        manager.closeDB();

        assertTrue(Arrays.asList("Zero A", "Zero B").contains(StampTool.getRandomStampComment(0, 0, app(), "en")));
        // A unit with one row always yields that row.
        assertEquals("Two A", StampTool.getRandomStampComment(2, 0, app(), "en"));
        assertEquals("Teacher two", StampTool.getRandomTeacherComment(2, 0, app(), "en"));
        // moods without rows, below or beyond the last unit, use the built-in rows
        assertTrue(Arrays.asList(StampTool.STAMP_AR_TEXT[1]).contains(StampTool.getRandomStampComment(1, 0, app(), "en")));
        assertTrue(Arrays.asList(StampTool.STAMP_AR_TEXT[5]).contains(StampTool.getRandomStampComment(5, 0, app(), "en")));
        assertTrue(TEACHER_MOOD_1.contains(StampTool.getRandomTeacherComment(1, 0, app(), "en")));

        // A language with rows gets its own texts in sortno order.
        assertArrayEquals(new String[]{"KO A", "KO B"}, StampTool.getStampText(app(), "ko"));
        // With two "ko" texts, the random key is always 0 or 1.
        assertTrue(StampTool.getRandomSampTextKey(app(), "ko") < 2);
    }

    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** unit, comment pairs; sortno counts up within each unit. */
    private static JSONArray rows(Object... unitAndComment) throws Exception {
        JSONArray rows = new JSONArray();
        // One counter per unit, so units must be 0 to 5; for example, rows(0,"A",0,"B",2,"C") gets
        // sortno 0, 1 and 0.
        int[] sortno = new int[6];
        for (int i = 0; i < unitAndComment.length; i += 2) {
            // Every even position must hold an Integer, or the cast fails.
            int unit = (Integer) unitAndComment[i];
            // unit_name is derived as "mood" plus the unit, so unit 2 becomes "mood2".
            rows.put(new JSONObject().put("unit", unit).put("unit_name", "mood" + unit)
                    .put("sortno", sortno[unit]++).put("comment", unitAndComment[i + 1]));
        }
        return rows;
    }
}
