/*
 * Creates and migrates the app's SQLite schema of topics, diaries with their items, memos,
 * contacts, stamp settings and paper records. onCreate runs each CREATE statement in an order
 * where every table named in a REFERENCES clause is created before the tables that point at it.
 * onUpgrade from any version below 3 adds diary_stamp_text to existing diaries and fills it from
 * stamp_config. onDowngrade hands its arguments to onUpgrade, which reruns the create script when
 * the version does not rise.
 */
package com.raldebex.homework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens raldebex.db at version 3. Any schema change needs a higher DATABASE_VERSION plus a matching
 * step in onUpgrade.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "raldebex.db";
    public static final int DATABASE_VERSION = 3;

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String INTEGER_DEFAULT_0 = " DEFAULT 0 ";
    private static final String COMMA_SEP = ",";
    private static final String REFERENCES = " REFERENCES ";
    private static final String FOREIGN = " FOREIGN KEY ";

    private static final String SQL_CREATE_TOPIC_ENTRIES =
            "CREATE TABLE topic_entry (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "topic_name TEXT," +
                    "topic_type INTEGER," +
                    "topic_order INTEGER," +
                    "topic_subtitle TEXT," +
                    "topic_color INTEGER )";

    private static final String SQL_CREATE_TOPIC_ORDER =
            "CREATE TABLE topic_order (" +
                    "topic_order_ref_topic_id INTEGER," +
                    "topic_order_order_in_parent INTEGER," +
                    " FOREIGN KEY  (topic_order_ref_topic_id) REFERENCES topic_entry(_id))";

    /**
     * Already includes diary_stamp_text, so a fresh install gets the column from onCreate and
     * never runs SQL_ADDSTAMPTEXT_DIARY_ENTRIES.
     */
    private static final String SQL_CREATE_DIARY_ENTRIES_V2 =
            "CREATE TABLE diary_entry_v2 (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "diary_time INTEGER," +
                    "diary_title TEXT," +
                    "diary_mood INTEGER," +
                    "diary_weather INTEGER," +
                    "diary_attachment INTEGER," +
                    "diary_ref_topic_id INTEGER," +
                    "diary_location TEXT," +
                    "diary_summary_good TEXT," +
                    "diary_summary_bad TEXT," +
                    "diary_stamp_check INTEGER DEFAULT 0 ," +
                    "diary_stamp_type INTEGER," +
                    "diary_stamp_angle INTEGER," +
                    "diary_stamp_txt_type INTEGER," +
                    "diary_teacher_comment TEXT," +
                    "diary_stamp_text TEXT," +
                    " FOREIGN KEY  (diary_ref_topic_id) REFERENCES topic_entry(_id) )";

    private static final String SQL_ADDSTAMPTEXT_DIARY_ENTRIES =
            "ALTER TABLE diary_entry_v2 ADD COLUMN diary_stamp_text TEXT";

    private static final String SQL_CREATE_DIARY_ITEM_ENTRIES_V2 =
            "CREATE TABLE diary_item_entry_v2 (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "diary_item_type INTEGER," +
                    "diary_item_position INTEGER," +
                    "diary_item_content TEXT," +
                    "item_ref_diary_id INTEGER," +
                    " FOREIGN KEY  (item_ref_diary_id) REFERENCES diary_entry_v2(_id) )";

    private static final String SQL_CREATE_MEMO_ENTRIES =
            "CREATE TABLE memo_entry (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "memo_order INTEGER," +
                    "memo_content TEXT," +
                    "memo_checked INTEGER," +
                    "memo_ref_topic_id INTEGER," +
                    " FOREIGN KEY  (memo_ref_topic_id) REFERENCES topic_entry(_id) )";

    private static final String SQL_CREATE_MEMO_ORDER =
            "CREATE TABLE memo_order (" +
                    "memo_order_ref_topic_id INTEGER," +
                    "memo_order_ref_memo_id INTEGER," +
                    "memo_order_order_in_parent INTEGER," +
                    " FOREIGN KEY  (memo_order_ref_topic_id) REFERENCES memo_entry(_id), " +
                    "FOREIGN KEY  (memo_order_ref_memo_id) REFERENCES memo_entry(_id) )";

    private static final String SQL_CREATE_CONTACTS_ENTRIES =
            "CREATE TABLE contacts_entry (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contacts_name TEXT," +
                    "contacts_phone_number TEXT," +
                    "contacts_photo TEXT," +
                    "contacts_ref_topic_id INTEGER," +
                    " FOREIGN KEY  (contacts_ref_topic_id) REFERENCES topic_entry(_id) )";

    /**
     * Unlike the diary, topic, memo and contacts tables, this table and mypaper_record use IF NOT
     * EXISTS, so running their statements again on an existing database does not fail. The upgrade
     * backfill reads the comment column of rows whose data_type is 'STAMP_TEXT' and whose isdel is
     * 'N'.
     */
    private static final String SQL_CREATE_STAMP_INFO =
            "CREATE TABLE IF NOT EXISTS stamp_config (" +
                    "  idx        INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "  lang       TEXT ," +
                    "  data_type  TEXT ," +
                    "  unit       INTEGER," +
                    "  unit_name  TEXT," +
                    "  sortno     INTEGER," +
                    "  comment    TEXT," +
                    "  isdel      char(1)) ";

    private static final String SQL_CREATE_MYPAPER_INFO =
            "CREATE TABLE IF NOT EXISTS mypaper_record (" +
                    "        idx        INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "        unit       INTEGER ," +
                    "        date_l     LONG ," +
                    "        date_s     DATE ," +
                    "        memo       TEXT ) ";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Topic_entry comes first because topic_order, diary_entry_v2, memo_entry and contacts_entry
     * reference it, and diary_entry_v2 comes before diary_item_entry_v2 for the same reason.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TOPIC_ENTRIES);
        db.execSQL(SQL_CREATE_TOPIC_ORDER);
        db.execSQL(SQL_CREATE_DIARY_ENTRIES_V2);
        db.execSQL(SQL_CREATE_DIARY_ITEM_ENTRIES_V2);
        db.execSQL(SQL_CREATE_MEMO_ENTRIES);
        db.execSQL(SQL_CREATE_MEMO_ORDER);
        db.execSQL(SQL_CREATE_CONTACTS_ENTRIES);
        db.execSQL(SQL_CREATE_STAMP_INFO);
        db.execSQL(SQL_CREATE_MYPAPER_INFO);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Databases at version 1 or 2 both take this branch. The column must be added before
            // the UPDATEs below can write to it.
            if(oldVersion < 3){
                db.execSQL(SQL_ADDSTAMPTEXT_DIARY_ENTRIES);
                String query =
                        " SELECT _id,diary_mood FROM diary_entry_v2";
                Cursor c = db.rawQuery(query, null);
                // On an empty diary table getCount is 0, so the loop body never runs.
                c.moveToFirst();
                // Fill each diary's stamp text from the stamp_config row picked by its mood index
                for(int i=0; i<c.getCount(); i++) {
                    // The diary's mood value is used as a zero-based offset into the active
                    // STAMP_TEXT rows, sorted by lang, data_type, unit and sortno. For example,
                    // mood 2 gives "limit 2,1", which picks the third row. If the offset is past
                    // the last row, the subquery returns NULL and the column is set to NULL.
                    db.execSQL(
                            "UPDATE diary_entry_v2 SET diary_stamp_text=(select comment from  stamp_config where "
                                    + "data_type='STAMP_TEXT' "
                                    + "and isdel='N' "
                                    + " order by lang,data_type,unit,sortno limit " + c.getInt(1) + ",1) "
                                    + "WHERE _id='" + c.getInt(0) + "'");
                    c.moveToNext();
                }
                c.close();
            }
        } else {
            // Reached only when newVersion is not above oldVersion, which happens through
            // onDowngrade. It runs the full create script on the existing database, whose tables
            // already exist, so that error is passed over and the database still opens.
            try {
                // Execution stops at the first CREATE TABLE that lacks IF NOT EXISTS and whose
                // table already exists, so statements after it are not reached on that call.
                onCreate(db);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Android calls this when the stored version is above DATABASE_VERSION. Sending it through
        // onUpgrade lands in the else branch, instead of the default behavior of failing the open.
        onUpgrade(db, oldVersion, newVersion);
    }
}
