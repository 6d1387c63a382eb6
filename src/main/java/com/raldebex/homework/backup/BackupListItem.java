package com.raldebex.homework.backup;

/**
 * One row of the backup history: its id, when it was made (epoch millis) and the backup file path.
 */
public class BackupListItem {

    private int id;
    private long date;
    private String path;

    public BackupListItem(int id, long date, String path) {
        this.id = id;
        this.date = date;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }
}
