/*
 * Checks that DBHelper builds the version-3 schema from scratch and upgrades a hand-built
 * version-2 database. The upgrade test runs onCreate on a raw file and replaces diary_entry_v2
 * with its older shape, which has no diary_stamp_text. It then seeds stamp_config and four diary
 * rows and marks the file as version 2. Reopening through DBManager runs the upgrade, and the test
 * checks which stamp text each row received.
 */
package com.raldebex.homework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldebex.homework.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** DBHelper makes the version-3 schema and brings a version-2 database up to it. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperUpgradeTest extends AppTest {

    @Test
    public void createsVersion3Schema() {
        SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        // Nine app tables are expected once Android's own android_metadata and sqlite_sequence are
        // excluded, so the count depends only on the app's schema.
        assertEquals(9, c.getCount());
        c.close();
        // the stamp text column is there without an upgrade
        db.rawQuery("SELECT diary_stamp_text FROM diary_entry_v2", null).close();
        db.close();
    }

    @Test
    public void upgradeFromVersion2FillsStampTextByMood() {
        File path = app().getDatabasePath(DBHelper.DATABASE_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(path, null);
        // onCreate on the raw database creates every current table, so only diary_entry_v2 has to
        // be taken back to its version-2 form.
        new DBHelper(app()).onCreate(v2);
        v2.execSQL("DROP TABLE diary_entry_v2");
        // Same columns as the current table minus diary_stamp_text; the upgrade must add that
        // column and fill it.
        v2.execSQL("CREATE TABLE diary_entry_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, diary_time INTEGER,"
                + " diary_title TEXT, diary_mood INTEGER, diary_weather INTEGER, diary_attachment INTEGER,"
                + " diary_ref_topic_id INTEGER, diary_location TEXT, diary_summary_good TEXT,"
                + " diary_summary_bad TEXT, diary_stamp_check INTEGER DEFAULT 0, diary_stamp_type INTEGER,"
                + " diary_stamp_angle INTEGER, diary_stamp_txt_type INTEGER, diary_teacher_comment TEXT)");
        // live STAMP_TEXT rows in lang, data_type, unit, sortno order: en-0-0, en-0-1, ko-1-0
        Object[][] config = {
                {"ko", "STAMP_TEXT", 1, 0, "KO 1-0", "N"},
                {"en", "STAMP_TEXT", 0, 1, "EN 0-1", "N"},
                {"en", "TEACHER_COMMENT", 0, 0, "a teacher comment", "N"},
                {"en", "STAMP_TEXT", 0, 0, "EN 0-0", "N"},
                {"en", "STAMP_TEXT", 0, 2, "deleted", "Y"},
        };
        // The rows are inserted out of order on purpose, so the upgrade must sort them itself
        // rather than rely on insertion order.
        for (Object[] row : config) {
            v2.execSQL("INSERT INTO stamp_config (lang, data_type, unit, sortno, comment, isdel)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", row);
        }
        int[] moods = {2, 0, 1, 5};
        for (int mood : moods) {
            // diary_time reuses the mood value, and the rows get ids 1 to 4 in array order, so id
            // 1 has mood 2, id 2 has mood 0, and so on.
            v2.execSQL("INSERT INTO diary_entry_v2 (diary_time, diary_title, diary_mood, diary_ref_topic_id,"
                    + " diary_stamp_check) VALUES (?, ?, ?, 1, 1)", new Object[]{mood, "mood " + mood, mood});
        }
        // Stamping version 2 makes the next DBHelper open see an older file and run its upgrade
        // instead of onCreate.
        v2.setVersion(2);
        v2.close();

        DBManager manager = new DBManager(app());
        manager.opeDB();
        // Each mood indexes the live STAMP_TEXT rows in sort order: mood 2 takes the third row, KO
        // 1-0, mood 0 the first, and mood 1 the second. Mood 5 has no matching row, so it is left
        // null. The deleted row and the teacher comment row never count.
        assertEquals("KO 1-0", manager.selectDiaryEntry(1).getStampText());
        assertEquals("EN 0-0", manager.selectDiaryEntry(2).getStampText());
        assertEquals("EN 0-1", manager.selectDiaryEntry(3).getStampText());
        assertNull(manager.selectDiaryEntry(4).getStampText());
        // Checks that the rebuilt table kept the existing columns as well as adding the new one.
        assertEquals("mood 2", manager.selectDiaryEntry(1).getTitle());
        manager.closeDB();
        SQLiteDatabase db = new DBHelper(app()).getReadableDatabase();
        assertEquals(3, db.getVersion());
        db.close();
    }
}
