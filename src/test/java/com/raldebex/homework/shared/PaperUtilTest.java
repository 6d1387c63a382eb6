/*
 * Tests of PaperUtil's counts and of how the public diary write screen uses them. A write with no
 * papers is refused with a toast and no confirm dialog, and a reward lets the confirm dialog
 * mention paper use. Totals change by rewards and writes while today's count rises only on writes.
 * Unlimited users keep their total, are not warned about papers and still have writes counted.
 * fill and saveAsks drive the write screen for the first and last tests.
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.pdiary.DiaryWritePDiaryDialogFragment;
import com.raldebex.homework.pdiary.PDiaryMainActivity;
import com.raldebex.homework.pdiary.PDiaryWriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Papers: the counts PaperUtil keeps and the paper rule of the public diary write screen. */
@RunWith(RobolectricTestRunner.class)
public class PaperUtilTest extends AppTest {

    @Test
    public void withoutPapersNoPublicDiaryIsWritten() {
        DiaryActivity home = newUserDiaryHome();
        // INITIAL_VALUE writes of -1 each spend the starting papers one at a time.
        for (int i = 0; i < PaperUtil.INITIAL_VALUE; i++) {
            PaperUtil.setMyPaper(home, -1, "WRITE_PDIARY");
        }
        home.findViewById(R.id.btn_pdiary).performClick();
        // The save button on the public diary home opens the write screen.
        openNext(PDiaryMainActivity.class).findViewById(R.id.IV_diary_save).performClick();
        PDiaryWriteActivity write = openNext(PDiaryWriteActivity.class);
        fill(write);

        write.findViewById(R.id.IV_diary_save).performClick();
        assertEquals(write.getString(R.string.diary_need_papers), latestToastText().trim());
        // Without papers no confirm dialog is shown at all.
        assertNull(shownDialog(write, DiaryWritePDiaryDialogFragment.class));

        // A reward restores papers, so the same save now asks and names the paper cost.
        PaperUtil.setMyPaper(write, PaperUtil.REWARD_VALUE, "REWARD");
        assertTrue(saveAsks(write).contains(write.getString(R.string.diary_today_writed_but_paper)));
    }

    @Test
    public void totalsTodayRewardAndTake() {
        Context c = app();
        // A fresh app has no paper total until it is initialised.
        assertEquals(0, PaperUtil.getMyPaperTotal(c));
        PaperUtil.setMyPaperInitialize(c);
        PaperUtil.setMyPaper(c, PaperUtil.REWARD_VALUE, "REWARD");
        assertEquals(PaperUtil.INITIAL_VALUE + PaperUtil.REWARD_VALUE, PaperUtil.getMyPaperTotal(c));
        // A reward is not a write, so today's count stays 0.
        assertEquals(0, PaperUtil.getMyPaperToday(c));

        // a write takes one paper, or none on the day's first private diary; both count as today's writes
        PaperUtil.setMyPaper(c, -1, "WRITE_PDIARY");
        PaperUtil.setMyPaper(c, 0, "WRITE_DIARY_DAY1");
        // With INITIAL_VALUE + REWARD_VALUE papers, the -1 write takes one and the 0 write takes
        // none, leaving INITIAL_VALUE + REWARD_VALUE - 1.
        assertEquals(PaperUtil.INITIAL_VALUE + PaperUtil.REWARD_VALUE - 1, PaperUtil.getMyPaperTotal(c));
        assertEquals(2, PaperUtil.getMyPaperToday(c));

        // bought paper packs are taken from like any other paper
        Util.setPref(c, Util.PREF_PREMIUM.FILE_KEY, "PREMIUM", true);
        Util.setPref(c, Util.PREF_PREMIUM.FILE_KEY, "ITEM", "premium_100");
        PaperUtil.setMyPaper(c, -1, "WRITE_PDIARY");
        // With the "premium_100" item the next -1 write still lowers the total, reaching
        // INITIAL_VALUE + REWARD_VALUE - 2.
        assertEquals(PaperUtil.INITIAL_VALUE + PaperUtil.REWARD_VALUE - 2, PaperUtil.getMyPaperTotal(c));
    }

    @Test
    public void unlimitedUserIsNotCharged() {
        Context c = app();
        Util.setPref(c, Util.PREF_PREMIUM.FILE_KEY, "PREMIUM", true);
        Util.setPref(c, Util.PREF_PREMIUM.FILE_KEY, "ITEM", "premium");
        // Unlimited mode is set with the same item name stored in the premium preferences.
        PaperUtil.setMyPaperUnlimit(c, "premium");

        PDiaryWriteActivity write = Robolectric.buildActivity(PDiaryWriteActivity.class).setup().get();
        fill(write);
        // An unlimited user's confirm dialog makes no paper warning.
        assertFalse(saveAsks(write).contains(write.getString(R.string.diary_today_writed_but_paper)));

        PaperUtil.setMyPaper(c, -1, "WRITE_PDIARY");
        // A -1 write leaves the total at UNLIMIT_VALUE.
        assertEquals(PaperUtil.UNLIMIT_VALUE, PaperUtil.getMyPaperTotal(c));
        // The write still counts as today's, even without a charge.
        assertEquals(1, PaperUtil.getMyPaperToday(c));
    }

    private static void fill(PDiaryWriteActivity write) {
        ((EditText) write.findViewById(R.id.EDT_diary_title)).setText("Paper day");
        ViewGroup text = (ViewGroup) write.findViewById(R.id.LL_diary_item_content);
        // Tapping the content area is relied on to give it an EditText as its first child, which
        // then gets the body text.
        text.performClick();
        ((EditText) text.getChildAt(0)).setText("Today I counted my papers.");
    }

    /** Save: the text of the confirm dialog that asks to submit. */
    private static String saveAsks(PDiaryWriteActivity write) {
        // Tapping save must show a DiaryWritePDiaryDialogFragment, whose window text is returned.
        write.findViewById(R.id.IV_diary_save).performClick();
        DiaryWritePDiaryDialogFragment ask = shownDialog(write, DiaryWritePDiaryDialogFragment.class);
        return visibleText(ask.getDialog().getWindow().getDecorView());
    }
}
