package com.raldebex.homework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldebex.homework.entries.entries.EntriesEntity;
import com.raldebex.homework.main.topic.ITopic;
import com.raldebex.homework.shared.StampItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes raldebex.db through DBHelper. Call opeDB before and closeDB after use.
 */
public class DBManager {

    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void opeDB() {
        db = dbHelper.getWritableDatabase();
    }

    public void closeDB() {
        dbHelper.close();
    }

    /* ============================== topic ============================== */

    public long insertTopic(String name, int type, int color) {
        ContentValues values = new ContentValues();
        values.put("topic_name", name);
        values.put("topic_type", type);
        values.put("topic_color", color);
        return db.insert("topic_entry", null, values);
    }

    public void insertTopicOrder(long topicId, int order) {
        ContentValues values = new ContentValues();
        values.put("topic_order_ref_topic_id", topicId);
        values.put("topic_order_order_in_parent", order);
        db.insert("topic_order", null, values);
    }

    /**
     * {title, id} of the first diary topic by topic order, or {"", "0"} when there is none.
     */
    public String[] getFirstDiaryTopic() {
        String[] topic = {"", "0"};
        Cursor c = db.rawQuery("SELECT e._id, e.topic_name FROM topic_entry e"
                        + " LEFT JOIN topic_order o ON o.topic_order_ref_topic_id = e._id"
                        + " WHERE e.topic_type = ? ORDER BY o.topic_order_order_in_parent, e._id LIMIT 1",
                new String[]{String.valueOf(ITopic.TYPE_DIARY)});
        if (c.moveToFirst()) {
            topic[0] = c.getString(1);
            topic[1] = String.valueOf(c.getLong(0));
        }
        c.close();
        return topic;
    }

    /* ============================== diary ============================== */

    private static final String DIARY_COLUMNS = "_id, diary_ref_topic_id, diary_time, diary_title,"
            + " diary_stamp_check, diary_stamp_type, diary_stamp_txt_type, diary_stamp_angle,"
            + " diary_teacher_comment, diary_stamp_text";

    private EntriesEntity toEntriesEntity(Cursor c) {
        return new EntriesEntity(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3),
                c.getInt(4) == 1, c.getInt(5), c.getInt(6), c.getInt(7), c.getString(8), c.getString(9));
    }

    /** The topic's diaries, newest first. */
    public List<EntriesEntity> selectDiaryEntries(long topicId) {
        List<EntriesEntity> entries = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT " + DIARY_COLUMNS + " FROM diary_entry_v2"
                + " WHERE diary_ref_topic_id = ? ORDER BY diary_time DESC", new String[]{String.valueOf(topicId)});
        while (c.moveToNext()) {
            entries.add(toEntriesEntity(c));
        }
        c.close();
        return entries;
    }

    /** The diary with this id, or null. */
    public EntriesEntity selectDiaryEntry(long diaryId) {
        EntriesEntity entry = null;
        Cursor c = db.rawQuery("SELECT " + DIARY_COLUMNS + " FROM diary_entry_v2 WHERE _id = ?",
                new String[]{String.valueOf(diaryId)});
        if (c.moveToFirst()) {
            entry = toEntriesEntity(c);
        }
        c.close();
        return entry;
    }

    /** Marks the diary as checked by the teacher and stores the stamp it got. */
    public void updateDiaryStamp(long diaryId, int stampType, int stampTxtType, int angle, String teacherComment, String stampText) {
        ContentValues values = new ContentValues();
        values.put("diary_stamp_check", 1);
        values.put("diary_stamp_type", stampType);
        values.put("diary_stamp_txt_type", stampTxtType);
        values.put("diary_stamp_angle", angle);
        values.put("diary_teacher_comment", teacherComment);
        values.put("diary_stamp_text", stampText);
        db.update("diary_entry_v2", values, "_id = ?", new String[]{String.valueOf(diaryId)});
    }

    /* ============================== stamp config ============================== */

    /** Live rows of one language and type, by unit and sort number. */
    public ArrayList<StampItem> getStampConfig(String lang, String dataType) {
        ArrayList<StampItem> items = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT unit, sortno, comment FROM stamp_config"
                        + " WHERE lang = ? AND data_type = ? AND isdel = 'N' ORDER BY unit, sortno",
                new String[]{lang, dataType});
        while (c.moveToNext()) {
            items.add(new StampItem(c.getInt(0), c.getInt(1), c.getString(2)));
        }
        c.close();
        return items;
    }

    /**
     * Row count per unit, indexed by unit from 0 to the highest unit; a unit without rows counts 0.
     */
    public ArrayList<Integer> getStampConfigCount(String lang, String dataType) {
        ArrayList<Integer> counts = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT unit, COUNT(*) FROM stamp_config"
                        + " WHERE lang = ? AND data_type = ? AND isdel = 'N' GROUP BY unit ORDER BY unit",
                new String[]{lang, dataType});
        while (c.moveToNext()) {
            while (counts.size() < c.getInt(0)) {
                counts.add(0);
            }
            counts.add(c.getInt(1));
        }
        c.close();
        return counts;
    }

    /**
     * Replaces the language's stamp texts and teacher comments with the server's lists. Items
     * carry unit, unit_name, sortno and comment.
     */
    public void setStampConfig(String lang, JSONArray stamps, JSONArray comments) {
        db.beginTransaction();
        try {
            db.delete("stamp_config", "lang = ?", new String[]{lang});
            insertStampConfig(lang, "STAMP_TEXT", stamps);
            insertStampConfig(lang, "TEACHER_COMMENT", comments);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertStampConfig(String lang, String dataType, JSONArray items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("lang", lang);
            values.put("data_type", dataType);
            values.put("unit", item.optInt("unit"));
            values.put("unit_name", item.optString("unit_name"));
            values.put("sortno", item.optInt("sortno"));
            values.put("comment", item.optString("comment"));
            values.put("isdel", "N");
            db.insert("stamp_config", null, values);
        }
    }

    /* ============================== paper ============================== */

    public int getMyPaperTotalCount() {
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(unit), 0) FROM mypaper_record", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Diary writes recorded today: today's records that gave no paper or took one.
     */
    public int getMyPaperTodayCount() {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM mypaper_record WHERE date_s = ? AND unit <= 0",
                new String[]{today()});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /** Records count papers (negative to take) with a memo of why. */
    public void setMyPaper(int count, String memo) {
        ContentValues values = new ContentValues();
        values.put("unit", count);
        values.put("date_l", System.currentTimeMillis());
        values.put("date_s", today());
        values.put("memo", memo);
        db.insert("mypaper_record", null, values);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
