/*
 * Drives the diary home screen. The first test starts signed out, so the teacher button is
 * expected to lead to sign-in. After signing in, each of four buttons should open its own screen.
 * The other tests check that back raises a quit dialog whose OK finishes the activity, and that a
 * launch intent marked as pushed shows the push title and message.
 */
package com.raldebex.homework.entries;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.beteacher.BeTeacherActivity;
import com.raldebex.homework.pdiary.PDiaryMainActivity;
import com.raldebex.homework.premium.BuyPremiumActivity;
import com.raldebex.homework.setting.SettingsActivity;
import com.raldebex.homework.signin.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The diary home. */
@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest extends AppTest {

    @Test
    public void homeShowsTheTopicAndOpensEachScreen() {
        // Signing out first makes btn_beteacher route to SignInActivity; after the sign-in below,
        // the same button is expected to open BeTeacherActivity.
        FirebaseAuth.getInstance().signOut();
        DiaryActivity diary = newUserDiaryHome();
        assertEquals("일기장", ((TextView) diary.findViewById(R.id.tv_diary_title)).getText().toString());

        // Being a teacher needs a signed-in user.
        diary.findViewById(R.id.btn_beteacher).performClick();
        openNext(SignInActivity.class);
        FirebaseAuth.getInstance().signIn("Teacher", "home@test.example", "password");

        // Parallel arrays: clicking buttons[i] must open screens[i]. btn_beteacher is listed again
        // because the user is now signed in.
        int[] buttons = {R.id.btn_pdiary, R.id.btn_beteacher, R.id.btn_settings, R.id.btn_premium};
        Class<?>[] screens = {PDiaryMainActivity.class, BeTeacherActivity.class, SettingsActivity.class,
                BuyPremiumActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            diary.findViewById(buttons[i]).performClick();
            // asSubclass is needed because the array is typed Class<?>; it throws
            // ClassCastException if an entry were not an Activity.
            openNext(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void backAsksAndOkFinishes() {
        final DiaryActivity diary = newUserDiaryHome();
        diary.onBackPressed();
        // The quit dialog is added through a fragment transaction, so findFragmentByTag returns
        // null until that transaction has run; the test polls instead of looking once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return diary.getSupportFragmentManager().findFragmentByTag("diaryQuitDialogFragment") != null;
            }
        });
        DialogFragment quit = (DialogFragment) diary.getSupportFragmentManager().findFragmentByTag("diaryQuitDialogFragment");
        assertTrue(visibleText(quit.getDialog().getWindow().getDecorView())
                .contains(diary.getString(R.string.quit_message)));

        // OK is the dialog's own common button, and pressing it must finish the host activity, not
        // just dismiss the dialog.
        quit.getDialog().findViewById(R.id.But_common_ok).performClick();
        assertTrue(diary.isFinishing());
    }

    @Test
    public void pushedHomeShowsTheMessage() {
        // Only diaryTitle is needed for a normal home; pushed set to true makes the screen also
        // show the pushTit and pushMsg texts.
        Intent intent = new Intent(app(), DiaryActivity.class)
                .putExtra("diaryTitle", "일기장")
                .putExtra("pushed", true)
                .putExtra("pushTit", "New comment")
                .putExtra("pushMsg", "Someone wrote on your diary");
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();
        String text = visibleText(diary.getWindow().getDecorView());
        assertTrue(text.contains("New comment"));
        assertTrue(text.contains("Someone wrote on your diary"));
    }
}
