/*
 * Shows entries dialogs from a host activity that implements all three callback interfaces and
 * records each callback in a list. For each dialog, the press helper shows it, checks for its
 * message and clicks one button. It then returns the calls made since the last press and clears
 * the list, so each result holds only that press's effect. Cancel buttons must call nothing, while
 * OK buttons must call their matching callback once.
 */
package com.raldebex.homework.entries;

import android.support.v7.app.AppCompatActivity;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The entries dialogs that no screen of the app shows yet, shown from a host that implements their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HostlessDialogsTest extends AppTest {

    public static class Host extends AppCompatActivity implements ActivityBackDialogFragmentFrom.BackDialogCallback,
            DiaryViewAdDialogFragment.ViewAdDialogCallback, DiaryWriteSNSDialogFragment.WriteSNSDialogCallback {
        /**
         * Filled by the callbacks in call order, and cleared by press after each dialog.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onBack() {
            calls.add("onBack");
        }

        @Override
        public void onOkAdView() {
            calls.add("onOkAdView");
        }

        @Override
        public void onWriteSNS() {
            calls.add("onWriteSNS");
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh host and an
     * empty call list.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();
    /**
     * Holds the text of the last dialog shown, so a test can make further checks after press
     * returns.
     */
    private String shownText;

    /** Shows the dialog, checks its text, presses the button and returns what the host was called with. */
    private List<String> press(CommonDialogFragment dialog, String text, int button) {
        shownText = visibleText(showDialog(host, dialog));
        assertTrue(shownText, shownText.contains(text));
        clickAndWaitGone(dialog, button);
        // Copies the list before clearing it, because the returned list must outlive the clear.
        List<String> calls = new ArrayList<>(host.calls);
        host.calls.clear();
        return calls;
    }

    @Test
    public void backDialogOkCallsOnBackAndCancelOnlyCloses() {
        String text = host.getString(R.string.diary_back_message);
        assertEquals(Collections.emptyList(), press(new ActivityBackDialogFragmentFrom(), text, R.id.But_common_cancel));
        assertEquals(Arrays.asList("onBack"), press(new ActivityBackDialogFragmentFrom(), text, R.id.But_common_ok));
    }

    @Test
    public void viewAdDialogOffersTheRewardAndOkCallsTheHost() {
        // The expected text is the guide string formatted with PaperUtil.REWARD_VALUE, so the
        // dialog must show the actual reward amount.
        String text = String.format(host.getString(R.string.ask_reward_view_guide), PaperUtil.REWARD_VALUE);
        assertEquals(Collections.emptyList(), press(new DiaryViewAdDialogFragment(), text, R.id.But_common_cancel));
        assertEquals(Arrays.asList("onOkAdView"), press(new DiaryViewAdDialogFragment(), text, R.id.But_common_ok));
    }

    @Test
    public void snsDialogHasOnlyOkWhichCallsTheHost() {
        assertEquals(Arrays.asList("onWriteSNS"),
                press(new DiaryWriteSNSDialogFragment(), host.getString(R.string.really_write_sns), R.id.But_common_ok));
        // The SNS dialog must have no cancel button, so its text must not contain the cancel
        // label.
        assertFalse(shownText, shownText.contains(host.getString(R.string.cancel)));
    }
}
