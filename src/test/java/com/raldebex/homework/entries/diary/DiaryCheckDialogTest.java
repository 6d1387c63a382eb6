/*
 * Checks the teacher-check dialog. It first shows only its processing message, and once
 * setProgress runs it must show OK and the completion texts. OK must call the target fragment, and
 * only when pressed. Pressing back during the countdown must remove the dialog for good.
 */
package com.raldebex.homework.entries.diary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The teacher-check dialog fills its bar, then its OK calls the target fragment. */
@RunWith(RobolectricTestRunner.class)
public class DiaryCheckDialogTest extends AppTest {

    /**
     * A headless target fragment that counts how often the dialog's OK callback reaches it.
     */
    public static class HostFragment extends Fragment implements DiaryCheckDialogFragment.CheckDialogCallback {
        int okCalls;

        @Override
        public void onCheckOkButton() {
            okCalls++;
        }
    }

    @Test
    public void barFillsThenOkCallsTheTargetFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment target = new HostFragment();
        // commitNow attaches the target at once, so it is in the fragment manager before
        // setTargetFragment and show.
        host.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        final DiaryCheckDialogFragment dialog = new DiaryCheckDialogFragment();
        dialog.setTargetFragment(target, 0);
        String text = visibleText(showDialog(host, dialog));
        // Before setProgress the dialog holds exactly one visible line, the processing message,
        // and no buttons.
        assertEquals(host.getString(R.string.process_dialog_teacher_check) + "\n", text);

        dialog.setProgress(host, 1200);
        final View ok = dialog.getDialog().findViewById(R.id.But_common_ok);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ok.getVisibility() == View.VISIBLE;
            }
        });
        text = visibleText(dialog.getDialog().getWindow().getDecorView());
        assertTrue(text, text.contains(host.getString(R.string.process_dialog_teacher_complete)));
        assertTrue(text, text.contains(host.getString(R.string.process_dialog_teacher_go_result)));
        // Zero calls before the click shows that the callback waits for OK and does not fire when
        // the bar fills.
        assertEquals(0, target.okCalls);
        clickAndWaitGone(dialog, R.id.But_common_ok);
        assertEquals(1, target.okCalls);
    }

    @Test
    public void backDuringTheCountdownClosesTheDialogForGood() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DiaryCheckDialogFragment dialog = new DiaryCheckDialogFragment();
        showDialog(host, dialog);
        dialog.setProgress(host, 1200);
        // Back arrives 300 ms into the countdown that setProgress(host, 1200) started. No target
        // is set, so this test checks only removal.
        waitPast(300);
        dialog.getDialog().onBackPressed();
        waitPast(1500);
        assertFalse(dialog.isAdded());
    }
}
