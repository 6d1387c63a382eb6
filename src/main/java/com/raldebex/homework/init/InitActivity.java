/*
 * Entry screen of the app. onCreate records the screen in analytics and starts InitTask with this
 * activity as its callback. When the task calls back, a first run clears the first-run flag and
 * opens the app guide. Every later run reads the first diary topic from the database and opens
 * DiaryActivity for it. Either way the activity finishes, so Back does not return to it.
 */
package com.raldebex.homework.init;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.SPFManager;

/**
 * Launcher. Runs InitTask, then opens the app guide on the first run and the first diary topic
 * afterwards.
 */
public class InitActivity extends BaseActivity implements InitTask.InitCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AnalyticsUtil(this).setScreen();
        new InitTask(this, this).execute();
    }

    @Override
    public void onInitCompiled(boolean showRelaeseNote) {
        if (SPFManager.getFirstRun(this)) {
            // The flag is cleared before the guide opens, so the next launch goes straight to the
            // diary.
            SPFManager.setFirstRun(this, false);
            startActivity(new Intent(this, AppGuideActivity.class));
        } else {
            DBManager dbManager = new DBManager(this);
            dbManager.opeDB();
            // topic[0] is the title and topic[1] the id as text; a non-numeric id makes
            // Long.parseLong throw. An empty title is passed on as has_entries false.
            String[] topic = dbManager.getFirstDiaryTopic();
            dbManager.closeDB();

            Intent diaryMain = new Intent(this, DiaryActivity.class);
            diaryMain.putExtra("topicId", Long.parseLong(topic[1]));
            diaryMain.putExtra("diaryTitle", topic[0]);
            diaryMain.putExtra("isFromInit", true);
            diaryMain.putExtra("has_entries", !TextUtils.isEmpty(topic[0]));
            startActivity(diaryMain);
        }
        // Finishing removes the launcher from the back stack.
        finish();
    }
}
