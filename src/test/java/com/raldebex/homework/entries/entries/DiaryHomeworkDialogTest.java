/*
 * Checks the hand-in dialog's two ways of calling back. If the host activity implements
 * SubmitCallBack, OK and Cancel call onSubmitHomework and onCancelHomework on it. If the host does
 * not, the target fragment is called instead. The expected dialog text is built from the app's
 * strings, so the tests also pin the line order and the optional paper line.
 */
package com.raldebex.homework.entries.entries;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The hand-in dialog calls a host activity, or else its target fragment, that implements SubmitCallBack. */
@RunWith(RobolectricTestRunner.class)
public class DiaryHomeworkDialogTest extends AppTest {

    /**
     * Records submit and cancel in call order across both dialogs the first test shows.
     */
    public static class Host extends AppCompatActivity implements DiaryHomeworkDialogFragment.SubmitCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSubmitHomework() {
            calls.add("submit");
        }

        @Override
        public void onCancelHomework() {
            calls.add("cancel");
        }
    }

    public static class HostFragment extends Fragment implements DiaryHomeworkDialogFragment.SubmitCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSubmitHomework() {
            calls.add("submit");
        }

        @Override
        public void onCancelHomework() {
            calls.add("cancel");
        }
    }

    @Test
    public void hostActivityIsAskedAndCalledForSubmitAndCancel() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DiaryHomeworkDialogFragment dialog = DiaryHomeworkDialogFragment.newInstance();
        // minusPaper fills the message's format argument with the confirmation string and adds a
        // bracketed paper notice line, as the expected text below shows.
        dialog.minusPaper();
        String text = visibleText(showDialog(host, dialog));
        // Expected line order: the formatted message, the bracketed paper line, then the Cancel
        // and OK labels, each ending in a newline.
        assertEquals(String.format(host.getString(R.string.diary_check_teacher), host.getString(R.string.diary_check_teacher_cfm))
                + "\n(" + host.getString(R.string.diary_today_writed_but_paper) + ")\n"
                + host.getString(R.string.cancel) + "\n" + host.getString(R.string.ok) + "\n", text);
        clickAndWaitGone(dialog, R.id.But_common_ok);

        // A second, fresh dialog without minusPaper checks Cancel. Its call is added after the
        // earlier submit, so the list reads submit, cancel.
        dialog = DiaryHomeworkDialogFragment.newInstance();
        showDialog(host, dialog);
        clickAndWaitGone(dialog, R.id.But_common_cancel);
        assertEquals(Arrays.asList("submit", "cancel"), host.calls);
    }

    @Test
    public void targetFragmentIsCalledWhenTheHostIsNoCallback() {
        // A plain FragmentActivity does not implement SubmitCallBack, which forces the dialog to
        // fall back on its target fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment target = new HostFragment();
        host.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        DiaryHomeworkDialogFragment dialog = DiaryHomeworkDialogFragment.newInstance();
        dialog.setTargetFragment(target, 0);
        dialog.checkWeather(true);
        String text = visibleText(showDialog(host, dialog));
        // With checkWeather(true) and no minusPaper, the message is formatted with an empty string
        // and there is no paper line.
        assertEquals(String.format(host.getString(R.string.diary_check_teacher), "") + "\n"
                + host.getString(R.string.cancel) + "\n" + host.getString(R.string.ok) + "\n", text);
        clickAndWaitGone(dialog, R.id.But_common_ok);
        assertEquals(Arrays.asList("submit"), target.calls);
    }
}
