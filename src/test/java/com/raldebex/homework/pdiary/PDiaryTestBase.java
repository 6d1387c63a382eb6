package com.raldebex.homework.pdiary;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.raldebex.homework.AppTest;
import com.raldebex.homework.R;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.MyResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the public diary tests share: a signed-in user of their own and the screens as a user reaches them. */
public abstract class PDiaryTestBase extends AppTest {

    @Rule
    public TestName name = new TestName();

    /** The signed-in user's e-mail, unique to the test. */
    protected String me;

    @Before
    public void signIn() {
        me = name.getMethodName() + "@" + getClass().getSimpleName() + ".test";
        FirebaseAuth.getInstance().signIn("Ann", me, "password");
    }

    /** A listener whose answer from the server the test waits for. */
    protected static class Answer extends MyResponse {
        private JSONObject json;

        @Override
        public void onResponse(int result, JSONObject jResponse) {
            json = jResponse;
        }

        public JSONObject await() {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return json != null;
                }
            });
            return json;
        }
    }

    /** Writes a diary on the server as the user with this e-mail (named Bob), through the app's Api. */
    protected static int seed(String email, String title) {
        Answer answer = new Answer();
        Api.writePDiary("en", 1, "Bob", "password", email, "", 1, 2, title, "text of " + title, "good", "bad",
                "dabanzi.ttf", 0, answer);
        return answer.await().optInt("lastIdx");
    }

    /** A new user's way in: start, guide (papers), the diary home, its public diary button. */
    protected PDiaryMainActivity openPublicDiary() {
        newUserDiaryHome().findViewById(R.id.btn_pdiary).performClick();
        PDiaryMainActivity main = openNext(PDiaryMainActivity.class);
        settle();
        return main;
    }

    /** Taps the diary in the list and opens the detail screen it starts. */
    protected PDiaryCommentActivity openDetail(PDiaryMainActivity main, String title) {
        row(list(main), title).findViewById(R.id.lv_contents).performClick();
        PDiaryCommentActivity detail = openNext(PDiaryCommentActivity.class);
        settle();
        return detail;
    }

    /**
     * Waits until the app has no call to the server open and the main thread has handled the answers
     * (a reply that comes after the next click would be taken for that click's page).
     */
    protected static void settle() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field field = Api.class.getDeclaredField("client");
                field.setAccessible(true);
                OkHttpClient client = (OkHttpClient) field.get(null);
                boolean answered = client == null || calls(client) == 0; // each answer is posted before its call ends
                shadowOf(Looper.getMainLooper()).idle();
                return answered && (client == null || calls(client) == 0);
            }
        });
    }

    private static int calls(OkHttpClient client) {
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
    }

    protected static RecyclerView list(FragmentActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_pdiary);
    }

    /** The titles the list holds, one per line, in order. */
    protected static String titles(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (PDiaryItem item : ((PDiaryAdapter) list.getAdapter()).getItems()) {
            sb.append(item.getDiary_title()).append('\n');
        }
        return sb.toString();
    }

    /** The list row that shows the title, once the list holds it, scrolled into view. */
    protected static View row(final RecyclerView list, final String title) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list).contains(title + "\n");
            }
        });
        list.scrollToPosition(Arrays.asList(titles(list).split("\n")).indexOf(title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int c = 0; c < list.getChildCount(); c++) {
            View child = list.getChildAt(c);
            if (((TextView) child.findViewById(R.id.TV_entries_item_title)).getText().toString().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Types the diary text into the write screen's page as a user does: tap the page, then type. */
    protected static void typeText(PDiaryWriteActivity write, String text) {
        LinearLayout page = (LinearLayout) write.findViewById(R.id.LL_diary_item_content);
        page.performClick();
        ((EditText) page.getChildAt(0)).setText(text);
    }

    /** Waits for the question dialog the screen shows, checks its question and presses OK. */
    protected static void answerOk(final FragmentActivity host, String question) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(host, PDiaryQuestionDialogFragment.class) != null;
            }
        });
        PDiaryQuestionDialogFragment dialog = shownDialog(host, PDiaryQuestionDialogFragment.class);
        if (!visibleText(dialog.getDialog().getWindow().getDecorView()).contains(question)) {
            throw new AssertionError("asked " + visibleText(dialog.getDialog().getWindow().getDecorView()));
        }
        clickAndWaitGone(dialog, R.id.But_common_ok);
    }

    /** Waits until the progress popup shows its OK button, returns its text and presses OK. */
    protected static String popupOk() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                View ok = d == null ? null : d.findViewById(R.id.But_common_ok);
                return ok != null && d.isShowing() && ok.getVisibility() == View.VISIBLE;
            }
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        String text = visibleText(popup.getWindow().getDecorView());
        popup.findViewById(R.id.But_common_ok).performClick();
        return text;
    }

    /** Hands the finished screen's result to the screen that started it for a result, as the system does. */
    protected static void returnResult(Activity starter, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(starter).receiveResult(shadowOf(starter).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Waits until the last toast contains the text. */
    protected static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestToastText().contains(text);
            }
        });
    }
}
