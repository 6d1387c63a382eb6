/*
 * Covers the diary viewer and the write screen, working on rows written straight into
 * diary_entry_v2. The viewer test adds a stamp and a teacher comment through DBManager, then
 * expects the entry text, a bitmap stamp and a stamp PNG on disk. It then registers a fake share
 * target and expects a chooser that wraps a share intent carrying a non-empty JPEG. Another test
 * presses back during the share countdown. The write-screen test checks that its fragment lists
 * only its topic's entries, newest first, and re-reads them on request.
 */
package com.raldebex.homework.entries;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.db.DBHelper;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.diary.DiaryShareDialogFragment;
import com.raldebex.homework.entries.entries.EntriesEntity;
import com.raldebex.homework.shared.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diary viewer, the write screen's host and the fragment it serves. */
@RunWith(RobolectricTestRunner.class)
public class DiaryViewerTest extends AppTest {

    /** Inserts a diary row as the write screen would and returns its id. */
    private long insertDiary(long topicId, long time, String title) {
        // Columns not set here keep their table defaults. SQLiteDatabase.insert returns the new
        // row id, or -1 if the insert fails.
        SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("diary_ref_topic_id", topicId);
        values.put("diary_time", time);
        values.put("diary_title", title);
        values.put("diary_mood", 0);
        long id = db.insert("diary_entry_v2", null, values);
        db.close();
        return id;
    }

    @Test
    public void viewerShowsEntryStampAndCommentAndSharesACapture() throws Exception {
        // Topic 4 matters: the stamp file name checked below is built from it as
        // stamp_4_<diaryId>.png.
        long diaryId = insertDiary(4, 1000L, "A day at the sea");
        DBManager manager = new DBManager(app());
        manager.opeDB();
        // Gives the entry a stamp and a teacher comment before the viewer opens, so both must be
        // read from the database on load.
        manager.updateDiaryStamp(diaryId, 2, 0, 20, "Well done, see you tomorrow!", "AWESOME!");
        manager.closeDB();

        final DiaryViewerActivity viewer = Robolectric.buildActivity(DiaryViewerActivity.class,
                new Intent(app(), DiaryViewerActivity.class).putExtra("diaryId", diaryId)).setup().get();
        String text = visibleText(viewer.getWindow().getDecorView());
        assertTrue(text, text.contains("A day at the sea"));
        assertTrue(text, text.contains("Well done, see you tomorrow!"));
        assertTrue(((ImageView) viewer.findViewById(R.id.ivStamp)).getDrawable() instanceof BitmapDrawable);
        // The viewer is expected to have saved the stamp bitmap as a PNG named from the topic id
        // and the diary id, in the directory FileManager gives for 8.
        assertTrue(new File(new FileManager(app(), 8).getDirAbsolutePath(), "stamp_4_" + diaryId + ".png").exists());

        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName messenger = new ComponentName("com.example.messaging", "com.example.messaging.Share");
        packages.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(messenger, filter);

        viewer.findViewById(R.id.btn_share_to).performClick();
        // The share dialog shows its OK button only after its progress finishes, so the test waits
        // for OK to become visible, not just for the dialog to appear.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DiaryShareDialogFragment dialog = shownDialog(viewer, DiaryShareDialogFragment.class);
                return dialog != null && dialog.getDialog().findViewById(R.id.But_common_ok).getVisibility() == View.VISIBLE;
            }
        });
        clickAndWaitGone(shownDialog(viewer, DiaryShareDialogFragment.class), R.id.But_common_ok);

        // The chooser wraps the real share intent in EXTRA_INTENT; that share intent is expected
        // to be aimed straight at the one registered component.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(messenger, share.getComponent());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image comes through a content URI from the app's provider authority, and its last
        // path segment names a JPEG in the cache directory, which must be non-empty.
        assertEquals("raldebex_homework.provider", image.getAuthority());
        File jpeg = new File(app().getCacheDir(), image.getLastPathSegment());
        assertTrue(jpeg.length() > 0);
    }

    @Test
    public void backDuringTheShareCountdownClosesTheDialogForGood() {
        long diaryId = insertDiary(4, 1000L, "A quiet day");
        final DiaryViewerActivity viewer = Robolectric.buildActivity(DiaryViewerActivity.class,
                new Intent(app(), DiaryViewerActivity.class).putExtra("diaryId", diaryId)).setup().get();
        viewer.findViewById(R.id.btn_share_to).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(viewer, DiaryShareDialogFragment.class) != null;
            }
        });
        DiaryShareDialogFragment dialog = shownDialog(viewer, DiaryShareDialogFragment.class);
        // Back is pressed 300 ms into the countdown. After a further 3200 ms the dialog must be
        // gone for good, and the back press must not have finished the viewer.
        waitPast(300);
        dialog.getDialog().onBackPressed();
        waitPast(3200);
        assertFalse(dialog.isAdded());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void writeScreenServesItsTopicAndEntriesToTheFragment() {
        // Two entries on topic 5 with increasing times, plus one on topic 6 that must not appear
        // in topic 5's list.
        long older = insertDiary(5, 1000L, "Monday");
        long newer = insertDiary(5, 2000L, "Tuesday");
        insertDiary(6, 3000L, "Another topic");

        DiaryWriteActivity write = Robolectric.buildActivity(DiaryWriteActivity.class,
                new Intent(app(), DiaryWriteActivity.class).putExtra("topicId", 5L)).setup().get();
        BaseDiaryFragment fragment = (BaseDiaryFragment) write.getSupportFragmentManager()
                .findFragmentById(R.id.FL_diary_write);
        assertEquals(5L, fragment.getTopicId());
        List<EntriesEntity> entries = fragment.getEntriesList();
        assertEquals(2, entries.size());
        // Newest first: the entry with time 2000 comes before the one with 1000.
        assertEquals(newer, entries.get(0).getId());
        assertEquals(older, entries.get(1).getId());

        // Inserted after the screen loaded, so it shows up only if updateEntriesList re-reads the
        // database; with time 4000 it becomes the first item.
        long added = insertDiary(5, 4000L, "Wednesday");
        fragment.updateEntriesList();
        assertEquals(added, fragment.getEntriesList().get(0).getId());
        assertEquals(3, fragment.getEntriesList().size());
    }
}
