package com.raldebex.homework.entries;

import android.os.Bundle;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.entries.EntriesEntity;
import com.raldebex.homework.shared.BaseActivity;

import java.util.List;

/**
 * Hosts the diary write fragment and keeps the state it reads: the topic (extra "topicId"),
 * whether an entry is being created, and the topic's entries.
 */
public class DiaryWriteActivity extends BaseActivity {

    private long topicId;
    private boolean creating;
    private List<EntriesEntity> entriesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_write);
        topicId = getIntent().getLongExtra("topicId", -1);
        loadEntries();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.FL_diary_write, new BaseDiaryWriteFragment())
                    .commit();
        }
    }

    public long getTopicId() {
        return topicId;
    }

    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    public List<EntriesEntity> getEntriesList() {
        return entriesList;
    }

    public void loadEntries() {
        DBManager dbManager = new DBManager(this);
        dbManager.opeDB();
        entriesList = dbManager.selectDiaryEntries(topicId);
        dbManager.closeDB();
    }
}
