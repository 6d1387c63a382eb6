/*
 * Runs the start screen, InitActivity, and the app guide. A first run is expected to open the
 * guide, clear the first-run flag, create the default diary topic and write the default
 * preferences, and later receive banner settings. A second launch goes straight to the diary home.
 * InitTask reports false for the release note once it has been closed. The guide's go button
 * grants the initial papers and opens the diary on the new topic.
 */
package com.raldebex.homework.init;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.db.DBHelper;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.SPFManager;
import com.raldebex.homework.shared.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start and the app guide. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest extends AppTest {

    @Test
    public void firstRunPreparesTheDiaryAndOpensTheGuide() {
        Robolectric.buildActivity(InitActivity.class).setup();
        openNext(AppGuideActivity.class);

        assertFalse(SPFManager.getFirstRun(app()));
        SQLiteDatabase db = new DBHelper(app()).getReadableDatabase();
        // The join pairs each topic with its order row; exactly one row is expected, the default
        // topic at order 2.
        Cursor c = db.rawQuery("SELECT topic_name, topic_order_order_in_parent FROM topic_entry"
                + " JOIN topic_order ON topic_order_ref_topic_id = topic_entry._id", null);
        assertTrue(c.moveToFirst());
        assertEquals("일기장", c.getString(0));
        assertEquals(2, c.getInt(1));
        assertEquals(1, c.getCount());
        c.close();
        db.close();

        assertEquals("dabanzi.ttf", Util.getPrefString(app(), "DEFAULT", "PREF_FONT_NAME"));
        // The stored alarm time is the header string plus " 21:0", so hour 21 and minute 0 are
        // written without zero padding.
        assertEquals(app().getString(R.string.pref_alarm_time_header) + " 21:0",
                Util.getPrefString(app(), "DEFAULT", "PREF_ALARM_TIME_VALUE"));
        assertTrue(Util.getPrefBoolean(app(), "DEFAULT", "PREF_PUSH_NOTI"));
        assertEquals(16, SPFManager.getVersionCode(app()));
        // The banner settings come from check_banner, which answers after the screen changed.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "N".equals(Util.getPrefString(app(), Util.PREF_BANNER.FILE_KEY + "ADMOB", "BANNER_BOTTOM"));
            }
        });
    }

    @Test
    public void laterRunOpensTheFirstDiaryTopic() {
        // The first launch is needed to clear the first-run flag, so the second launch takes the
        // later-run path.
        Robolectric.buildActivity(InitActivity.class).setup();
        openNext(AppGuideActivity.class);

        Robolectric.buildActivity(InitActivity.class).setup();
        DiaryActivity diary = openNext(DiaryActivity.class);
        assertEquals("일기장", ((TextView) diary.findViewById(R.id.tv_diary_title)).getText().toString());
    }

    @Test
    public void aClosedReleaseNoteIsNotShownAgain() {
        Robolectric.buildActivity(InitActivity.class).setup();
        openNext(AppGuideActivity.class);
        // A one-element array lets the anonymous callback store its result. null means the
        // callback has not run yet, so the wait below cannot end early.
        final Boolean[] show = new Boolean[1];
        InitTask.InitCallBack callBack = new InitTask.InitCallBack() {
            @Override
            public void onInitCompiled(boolean showReleaseNote) {
                show[0] = showReleaseNote;
            }
        };
        // Marking the release note as closed before running the task is what makes false the
        // expected answer.
        SPFManager.setReleaseNoteClose(app(), true);
        new InitTask(app(), callBack).execute();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return show[0] != null;
            }
        });
        assertFalse(show[0]);
    }

    @Test
    public void guideGivesTheFirstPapersAndOpensTheDiary() {
        Robolectric.buildActivity(InitActivity.class).setup();
        AppGuideActivity guide = openNext(AppGuideActivity.class);
        // No papers exist before the guide is finished; the grant happens only on btnGo.
        assertEquals(0, PaperUtil.getMyPaperTotal(app()));

        guide.findViewById(R.id.btnGo).performClick();
        Intent next = nextStarted();
        assertEquals(DiaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("일기장", next.getStringExtra("diaryTitle"));
        // The topic id must be a real row id; 0 is the default returned when the extra is absent.
        assertTrue(next.getLongExtra("topicId", 0) > 0);
        assertTrue(guide.isFinishing());
        assertEquals(PaperUtil.INITIAL_VALUE, PaperUtil.getMyPaperTotal(app()));
    }
}
