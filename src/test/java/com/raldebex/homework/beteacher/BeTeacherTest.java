/*
 * Drives the be-a-teacher screen against the backend server that the tests start. A stamp and a
 * comment typed into the form are checked on preview and again on submit. The screen itself
 * refuses short input (measured in bytes) and words from its BAD_WORD list with a toast. Anything
 * it lets through goes to the server, whose answer shows in a BeTeacherDialogFragment: success
 * adds BETEACHER_VALUE papers, a repeat is reported as duplicated and a blank stamp fails. After a
 * success, the next start stores the stamp and comment under the mood position chosen in the form.
 */
package com.raldebex.homework.beteacher;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.init.InitActivity;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.StampItem;
import com.raldebex.homework.shared.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Be a teacher: preview, submit and what the server and the next start make of it. */
@RunWith(RobolectricTestRunner.class)
public class BeTeacherTest extends AppTest {

    @Before
    public void signIn() {
        // a device has an ANDROID_ID, which the submission sends; Robolectric's has none
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "beteacher-device");
        // Signing out first means each test submits as this account, whatever a previous test left
        // signed in.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signIn("Teacher", "beteacher@test.example", "password");
    }

    @Test
    public void submittedStampRewardsAndComesBackAtTheNextStart() {
        // Starts as a new user, so the paper total begins at INITIAL_VALUE.
        DiaryActivity home = newUserDiaryHome();
        home.findViewById(R.id.btn_beteacher).performClick();
        BeTeacherActivity teacher = openNext(BeTeacherActivity.class);

        String stamp = "Job stamp", comment = "Lovely job, keep writing every day!";
        type(teacher, stamp, comment);
        teacher.findViewById(R.id.bt_preview).performClick();
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.LL_Preview).getVisibility());
        assertEquals(comment, ((TextView) teacher.findViewById(R.id.tvTeacherComment)).getText().toString());
        assertNotNull(((ImageView) teacher.findViewById(R.id.ivStamp)).getDrawable());

        // The mood position is read before submitting because the stamp comes back stored under
        // this unit.
        int mood = ((Spinner) teacher.findViewById(R.id.SP_diary_mood)).getSelectedItemPosition();
        assertTrue(submit(teacher).contains(teacher.getString(R.string.be_teacher_submit_success)));
        assertEquals(PaperUtil.INITIAL_VALUE + PaperUtil.BETEACHER_VALUE, PaperUtil.getMyPaperTotal(app()));
        assertEquals("", ((EditText) teacher.findViewById(R.id.et_stamp)).getText().toString());
        // The server recorded the signed-in account's email together with its provider.
        assertEquals("beteacher@test.example|password", submittedBy(stamp));

        // A second InitActivity run is the next start and goes straight to the diary; the stamp
        // texts may reach the local DB after the diary opens, hence the wait.
        Robolectric.buildActivity(InitActivity.class).setup();
        openNext(DiaryActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored("STAMP_TEXT", mood, stamp) && stored("TEACHER_COMMENT", mood, comment);
            }
        });
    }

    @Test
    public void previewAndSubmitCountBytesNotCharacters() {
        // Built directly, without a first start, since only the screen's own checks run here.
        BeTeacherActivity teacher = Robolectric.buildActivity(BeTeacherActivity.class).setup().get();
        View preview = teacher.findViewById(R.id.LL_Preview);

        type(teacher, "abc", "A comment that is long enough");
        teacher.findViewById(R.id.bt_preview).performClick();
        assertEquals(teacher.getString(R.string.be_teacher_short_stamp), latestToastText().trim());
        assertEquals(View.GONE, preview.getVisibility());

        // two Korean syllables are 6 bytes; 14 ASCII bytes are one short of a comment
        type(teacher, "참잘", "abcdefghijklmn");
        teacher.findViewById(R.id.bt_preview).performClick();
        assertEquals(teacher.getString(R.string.be_teacher_short_comment), latestToastText().trim());
        assertEquals(View.GONE, preview.getVisibility());

        // Five such syllables are 15 bytes, enough for a comment, so the preview shows.
        type(teacher, "참잘", "참잘했어요");
        teacher.findViewById(R.id.bt_preview).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());

        // The same limits hold on submit: each attempt ends in a toast, not a server answer.
        type(teacher, "abc", "A comment that is long enough");
        assertEquals(teacher.getString(R.string.be_teacher_short_stamp), refused(teacher));
        type(teacher, "참잘", "abcdefghijklmn");
        assertEquals(teacher.getString(R.string.be_teacher_short_comment), refused(teacher));
    }

    @Test
    public void badWordsAreRefusedAndServerAnswersShowTheirDialogs() {
        final BeTeacherActivity teacher = Robolectric.buildActivity(BeTeacherActivity.class).setup().get();
        // BAD_WORD is filled after the screen starts, so the test waits until the private static
        // list holds a known entry before typing.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field words = BeTeacherActivity.class.getDeclaredField("BAD_WORD");
                words.setAccessible(true);
                return ((List<?>) words.get(null)).contains("idiot");
            }
        });
        String bad = teacher.getString(R.string.be_teacher_bad_word);
        type(teacher, "Bad stamp", "You are an idiot, sorry");
        // A listed word inside the comment is refused, and the next lines show that one inside the
        // stamp is refused too.
        assertEquals(bad, refused(teacher));
        type(teacher, "stupid stamp", "A perfectly kind comment");
        assertEquals(bad, refused(teacher));

        // blank to the server once trimmed: it answers BAD_REQUEST
        type(teacher, "    ", "A comment for a blank stamp");
        assertTrue(submit(teacher).contains(teacher.getString(R.string.be_teacher_submit_fail)));
        // No first start ran in this test, so there is no INITIAL_VALUE and a failed submission
        // leaves the total at 0.
        assertEquals(0, PaperUtil.getMyPaperTotal(app()));

        type(teacher, "Twice stamp", "The same comment sent twice");
        assertTrue(submit(teacher).contains(teacher.getString(R.string.be_teacher_submit_success)));
        type(teacher, "Twice stamp", "The same comment sent twice");
        // The same stamp and comment a second time are reported as duplicated and add nothing: the
        // total stays at one BETEACHER_VALUE.
        assertTrue(submit(teacher).contains(teacher.getString(R.string.be_teacher_duplicated)));
        assertEquals(PaperUtil.BETEACHER_VALUE, PaperUtil.getMyPaperTotal(app()));
    }

    private static void type(BeTeacherActivity teacher, String stamp, String comment) {
        ((EditText) teacher.findViewById(R.id.et_stamp)).setText(stamp);
        ((EditText) teacher.findViewById(R.id.et_comment)).setText(comment);
    }

    /** Save, then OK in the confirm dialog. */
    private static void confirm(BeTeacherActivity teacher) {
        // Save opens the confirm dialog; shownDialog idles the main looper so that the dialog is
        // showing before it is looked up.
        teacher.findViewById(R.id.IV_diary_save).performClick();
        BeTeacherConfirmDialogFragment confirm = shownDialog(teacher, BeTeacherConfirmDialogFragment.class);
        assertTrue(visibleText(confirm.getDialog().getWindow().getDecorView())
                .contains(teacher.getString(R.string.be_teacher_submit_confirm)));
        confirm.getDialog().findViewById(R.id.But_common_ok).performClick();
    }

    /** Submits and returns the text of the dialog that answers, after closing it. */
    private static String submit(final BeTeacherActivity teacher) {
        // The server answers from another thread, so the result dialog is awaited; its text is
        // read before OK closes it.
        confirm(teacher);
        final BeTeacherDialogFragment[] result = new BeTeacherDialogFragment[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                result[0] = shownDialog(teacher, BeTeacherDialogFragment.class);
                return result[0] != null;
            }
        });
        String text = visibleText(result[0].getDialog().getWindow().getDecorView());
        result[0].getDialog().findViewById(R.id.But_common_ok).performClick();
        return text;
    }

    /** Submits what the screen refuses itself: the toast it shows. */
    private static String refused(BeTeacherActivity teacher) {
        // Exactly one new toast and no result dialog show that nothing reached the server.
        int shown = ShadowToast.shownToastCount();
        confirm(teacher);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertNull(shownDialog(teacher, BeTeacherDialogFragment.class));
        return latestToastText().trim();
    }

    private boolean stored(String type, int unit, String text) {
        DBManager db = new DBManager(app());
        // The DB is opened for the read and closed before the items are scanned; a match needs
        // both the unit and the comment text.
        db.opeDB();
        List<StampItem> items = db.getStampConfig(Util.getDeviceLang(), type);
        db.closeDB();
        for (StampItem item : items) {
            if (item.getUnit() == unit && text.equals(item.getComment())) {
                return true;
            }
        }
        return false;
    }

    /** "email|provider" the server stored with this stamp, or null when it has none. */
    private static String submittedBy(String stamp) {
        try {
            // The backend keeps submissions in a private list, read here through reflection while
            // holding the backend's monitor.
            Field list = backend.getClass().getDeclaredField("submissions");
            list.setAccessible(true);
            synchronized (backend) {
                for (Object s : (List<?>) list.get(backend)) {
                    if (stamp.equals(field(s, "stamp"))) {
                        return field(s, "email") + "|" + field(s, "provider");
                    }
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
