/*
 * Tests the public diary write screen: posting a new diary from the list, the checks save runs
 * before confirming, keeping typed text across a stop and restart, and editing one's own diary.
 * Posting and editing take the same path: save returns the confirm dialog, OK starts the upload
 * with a progress popup, and the screen finishes. Then returnResult hands its result back to the
 * list, and settle waits for the reload. The paper count is read from PaperUtil before and after
 * to show whether a paper was spent.
 */
package com.raldebex.homework.pdiary;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.PaperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Write a public diary, and edit one's own. */
@RunWith(RobolectricTestRunner.class)
public class PDiaryWriteTest extends PDiaryTestBase {

    /** A new diary costs a paper, asks and checks, and the list shows it on return (anonymous when hidden). */
    @Test
    public void writeTakesAPaperAndTheListShowsTheNewDiary() {
        PDiaryMainActivity main = openPublicDiary();
        // Five is the count a new user reaches this screen with; posting should bring it down to
        // four.
        assertEquals(5, PaperUtil.getMyPaperTotal(main));
        main.findViewById(R.id.IV_diary_save).performClick();
        PDiaryWriteActivity write = openNext(PDiaryWriteActivity.class);
        title(write).setText("My walk");
        typeText(write, "We walked to the river.");
        ((CheckBox) write.findViewById(R.id.isHideMe)).setChecked(true);

        // With a paper, a title and text present, save shows the confirm dialog, whose text names
        // the paper cost.
        DiaryWritePDiaryDialogFragment confirm = save(write);
        assertTrue(text(confirm).contains("This uses one paper."));
        clickAndWaitGone(confirm, R.id.But_common_ok);
        assertTrue(popupOk().contains("Your diary was posted."));
        // Waits until the write screen finishes and its calls end, so the paper count and the
        // result are final before they are checked.
        finished(write);
        assertEquals(4, PaperUtil.getMyPaperTotal(main));
        // Robolectric does not pass the finished screen's result back by itself, so it is handed
        // over here before waiting for the list's calls.
        returnResult(main, write);
        settle();
        String shown = visibleText(row(list(main), "My walk"));
        assertTrue(shown.contains("We walked to the river."));
        // The hide-me box was checked, so the row shows the anonymous name.
        assertTrue(shown.contains("Anonymous"));
    }

    /** Saving needs a paper, a title and text; a user with unlimited papers is not asked for one. */
    @Test
    public void saveNeedsAPaperATitleAndText() {
        // Built directly, without the user's way in, so the user has no papers and the first save
        // is refused before any dialog.
        PDiaryWriteActivity write = Robolectric.buildActivity(PDiaryWriteActivity.class).setup().get();
        title(write).setText("Title");
        typeText(write, "Text");
        // A refused save shows no dialog, so save returns null and the reason is in the latest
        // toast.
        assertNull(save(write));
        assertEquals("You have no papers left.\n", latestToastText());

        // One paper clears the first check, so the next refusals come from the empty title and
        // then the empty text, in that order.
        PaperUtil.setMyPaper(write, 1, "test");
        title(write).setText("");
        assertNull(save(write));
        assertEquals("Please enter a title.\n", latestToastText());
        title(write).setText("Title");
        ((EditText) ((LinearLayout) write.findViewById(R.id.LL_diary_item_content)).getChildAt(0)).setText("");
        assertNull(save(write));
        assertEquals("Please write something in your diary.\n", latestToastText());

        // With unlimited papers the confirm dialog still comes up, but its text mentions no paper.
        PaperUtil.setMyPaperUnlimit(write, "test");
        typeText(write, "Text");
        assertFalse(text(save(write)).contains("paper"));
    }

    /** A diary being written is still there when the user comes back from another app. */
    @Test
    public void leavingAndComingBackKeepsTheDiary() {
        ActivityController<PDiaryWriteActivity> screen = Robolectric.buildActivity(PDiaryWriteActivity.class).setup();
        PDiaryWriteActivity write = screen.get();
        title(write).setText("Half done");
        typeText(write, "So far so good.");
        // Walks the same instance through pause, stop, restart, start and resume, as when the user
        // switches apps and back; the title and page text must survive it.
        screen.pause().stop().restart().start().resume();
        assertEquals("Half done", title(write).getText().toString());
        assertTrue(visibleText(write.getWindow().getDecorView()).contains("So far so good."));
    }

    /** Only one's own diary offers edit; the write screen loads it, saves the change, takes no paper. */
    @Test
    public void editOwnDiaryLoadsItAndSavesItWithoutAPaper() {
        seed(me, "Before");
        seed("other-" + me, "Not mine");
        PDiaryMainActivity main = openPublicDiary();
        // The edit bar is hidden on another user's row, so only the user's own diary is tapped for
        // edit.
        assertEquals(View.GONE, row(list(main), "Not mine").findViewById(R.id.ll_pdiary_edit).getVisibility());
        row(list(main), "Before").findViewById(R.id.iv_pdiary_edit).performClick();
        answerOk(main, "Edit this?");
        PDiaryWriteActivity write = openNext(PDiaryWriteActivity.class);
        // The write screen loads the diary over the network, so settle runs before the fields are
        // read.
        settle();
        assertEquals("Before", title(write).getText().toString());
        assertTrue(visibleText(write.getWindow().getDecorView()).contains("text of Before"));

        title(write).setText("After");
        DiaryWritePDiaryDialogFragment confirm = save(write);
        // An edit costs no paper, so the confirm text has no paper line and the count stays at
        // five below.
        assertFalse(text(confirm).contains("paper"));
        clickAndWaitGone(confirm, R.id.But_common_ok);
        popupOk();
        finished(write);
        assertEquals(5, PaperUtil.getMyPaperTotal(main));
        returnResult(main, write);
        settle();
        assertTrue(titles(list(main)).contains("After\n"));
        // The edit replaces the title rather than adding a diary, so the old title is gone from
        // the list.
        assertFalse(titles(list(main)).contains("Before\n"));
    }

    private static EditText title(PDiaryWriteActivity write) {
        return (EditText) write.findViewById(R.id.EDT_diary_title);
    }

    /** Presses save and returns the confirm dialog that comes up, or null. */
    private static DiaryWritePDiaryDialogFragment save(PDiaryWriteActivity write) {
        write.findViewById(R.id.IV_diary_save).performClick();
        // Null when the screen refused to save and showed a toast instead of the dialog.
        return shownDialog(write, DiaryWritePDiaryDialogFragment.class);
    }

    private static String text(DiaryWritePDiaryDialogFragment dialog) {
        return visibleText(dialog.getDialog().getWindow().getDecorView());
    }

    private static void finished(final PDiaryWriteActivity write) {
        // Polls until the write screen finishes after OK on the posted popup, then settle waits
        // for any calls still open.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return write.isFinishing();
            }
        });
        settle();
    }
}
