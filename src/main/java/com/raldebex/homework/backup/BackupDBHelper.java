/*
 * Keeps a log of backups in a SQLite table. setBackup inserts a row with a path and the current
 * time, delBackupItem marks a row deleted through its isDel flag instead of removing it, and
 * getBackupHistory reads the rows not so marked, newest first. Each of these three opens the
 * database through the helper and closes it before returning, so no connection is held between
 * calls.
 */
package com.raldebex.homework.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class BackupDBHelper extends SQLiteOpenHelper {
    
    private static String DB_NAME   = "backup_log.db";
    private static String TABLE_NAME = "backup";
    
    private Context mCtx;
    
    public BackupDBHelper(Context context) {
        // The schema version is fixed at 2 here, so a database file stored at version 1 goes
        // through onUpgrade when it is first opened.
        super(context, getDBName(), null, 2);
    }
    
    
    //////////////////////////////////////////////////
    // dbInfo
    //////////////////////////////////////////////////
    
    static String getDBName() {
        return DB_NAME;
    }
    /**
     * Returns the app's versionCode, or 1 when the package lookup throws NameNotFoundException.
     */
    private static int getDbVersion(Context context) {
        int version = 1;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
    
    //////////////////////////////////////////////////
    // CREATE DB
    //////////////////////////////////////////////////
    
    private void createDB( SQLiteDatabase database ) {
        String createStmt = "";
        
        createStmt = "";
        // IF NOT EXISTS lets the same statement serve both onCreate and onUpgrade without failing
        // when the table already exists.
        createStmt += "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( ";
        createStmt += " id          INTEGER  PRIMARY KEY , ";
        createStmt += " date        LONG, ";
        createStmt += " path        VARCHAR(500), ";
        // setBackup sets neither isDel nor result, so new rows start with isDel 0 and count as
        // live until delBackupItem sets it to 1.
        createStmt += " isDel       INTEGER DEFAULT 0,  ";
        createStmt += " result      INTEGER  )";
        
        database.execSQL(createStmt);
    }
    
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createDB(sqLiteDatabase);
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade only creates the table if it is missing; existing rows and columns are left
        // unchanged.
        createDB(sqLiteDatabase);
    }
    
    public long setBackup(String path){
        SQLiteDatabase db = getWritableDatabase();
        
        Date date = new Date();
        long last_id = 0;
        ContentValues cv = new ContentValues();
        cv.put("path",path);
        cv.put("date", date.getTime());
        
        // insert returns the new row id, or -1 on failure; because id is INTEGER PRIMARY KEY, the
        // row id is also the id column value the caller can later pass to delBackupItem.
        last_id = db.insert(TABLE_NAME,null,cv);
        
        cv.clear();
        db.close();
        return last_id;
    }

    public void delBackupItem(Integer id){
        SQLiteDatabase db = getWritableDatabase();
        // The row stays in the table; only the isDel<>1 filter in getBackupHistory hides it.
        String sql = "UPDATE "+ TABLE_NAME +" SET isDel=1 WHERE id="+Integer.toString(id);
        db.execSQL(sql);

        db.close();
    }
    
    public int getColumn(Cursor c, String col) {
        return c.getColumnIndex(col);
    }
    
    public ArrayList<BackupListItem> getBackupHistory() {
        ArrayList<BackupListItem> hItem = new ArrayList<BackupListItem>();
        SQLiteDatabase db = getWritableDatabase();
        // date holds epoch milliseconds from setBackup, so descending order puts the most recent
        // backup first.
        Cursor c = db.rawQuery("select id,date,path FROM "+TABLE_NAME+" WHERE isDel<>1 order by date desc", null);
        while (c.moveToNext()) {
            int id           = c.getInt(getColumn(c,"id"));
            String path      = c.getString(getColumn(c,"path"));
            long dateLong    = c.getLong(getColumn(c,"date"));

            BackupListItem item = new BackupListItem(id,dateLong,path);

            hItem.add(item);
        }
        c.close();

        db.close();
        return hItem;
    }
}
