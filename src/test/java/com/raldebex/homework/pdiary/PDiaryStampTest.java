package com.raldebex.homework.pdiary;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.homework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set and cancel a stamp on another's diary. */
@RunWith(RobolectricTestRunner.class)
public class PDiaryStampTest extends PDiaryTestBase {

    /** In the list the stamp icon opens the picker; the first stamp counts, and a second tap cancels it. */
    @Test
    public void stampAndCancelFromTheList() {
        seed("other-" + me, "Stamp me");
        PDiaryMainActivity main = openPublicDiary();
        View row = row(list(main), "Stamp me");
        row.findViewById(R.id.ivStamp).performClick();
        pickStamp(0);
        waitForToast("You gave the stamp \"Good\".");
        assertEquals("1", ((TextView) row.findViewById(R.id.tvPraise)).getText().toString());

        main.findViewById(R.id.IV_diary_my).performClick();
        main.findViewById(R.id.IV_diary_my).performClick();
        settle();
        row = row(list(main), "Stamp me");
        assertEquals("1", ((TextView) row.findViewById(R.id.tvPraise)).getText().toString());
        row.findViewById(R.id.ivStamp).performClick();
        waitForToast("Your stamp was removed.");
        assertEquals("0", ((TextView) row.findViewById(R.id.tvPraise)).getText().toString());
    }

    /** In the detail the chosen stamp shows among who stamped, with the count; a second tap cancels it. */
    @Test
    public void stampAndCancelFromTheDetail() {
        seed("other-" + me, "Stamp detail");
        PDiaryCommentActivity detail = openDetail(openPublicDiary(), "Stamp detail");
        LinearLayout stampers = (LinearLayout) detail.findViewById(R.id.lv_user_stamps);
        TextView count = (TextView) detail.findViewById(R.id.tvPraise);
        detail.findViewById(R.id.ivStampBottom).performClick();
        pickStamp(2);
        waitForToast("You gave the stamp \"Perfect\".");
        settle();
        assertEquals(1, stampers.getChildCount());
        assertEquals("Perfect\n", visibleText(stampers));
        assertEquals("1", count.getText().toString());

        detail.findViewById(R.id.ivStampBottom).performClick();
        waitForToast("Your stamp was removed.");
        settle();
        assertEquals(0, stampers.getChildCount());
        assertEquals("0", count.getText().toString());

        // the same stamp again, which the picker still has selected
        detail.findViewById(R.id.ivStampBottom).performClick();
        pickStamp(2);
        waitForToast("You gave the stamp \"Perfect\".");
        settle();
        assertEquals("1", count.getText().toString());
    }

    /** Chooses the stamp in the picker the stamp icon opened, after a user's moment of looking. */
    private static void pickStamp(int position) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
                return picker != null && picker.isShowing();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }
}
