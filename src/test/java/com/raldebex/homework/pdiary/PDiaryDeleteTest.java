/*
 * Checks that users can delete their own public diaries and comments. A diary is removed from the
 * list through the delete icon and an OK in the question dialog. In the detail screen, only the
 * user's own comment offers delete, and the diary can be deleted there too. The last test shows
 * the question dialog answering a target fragment when its activity is no OkCallback.
 */
package com.raldebex.homework.pdiary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Delete one's own diary and comment. */
@RunWith(RobolectricTestRunner.class)
public class PDiaryDeleteTest extends PDiaryTestBase {

    /** The delete icon of one's own diary asks, deletes it on the server and reloads the list without it. */
    @Test
    public void deleteOwnDiaryFromTheList() {
        seed(me, "To delete");
        PDiaryMainActivity main = openPublicDiary();
        row(list(main), "To delete").findViewById(R.id.iv_pdiary_del).performClick();
        answerOk(main, "Delete this?");
        waitForToast("Deleted.");
        settle();
        // titles gives the list's titles each followed by a newline, so the test looks for the
        // exact title line.
        assertFalse(titles(list(main)).contains("To delete\n"));
    }

    /** In the detail only one's own comment offers delete; one's own diary is deleted there too. */
    @Test
    public void deleteOwnCommentAndOwnDiaryFromTheDetail() {
        // seed returns the diary's server idx, which the foreign comment below needs.
        int idx = seed(me, "Commented");
        Answer theirs = new Answer();
        // Posts a comment as another user on the seeded diary. await blocks until the answer
        // arrives, so the comment exists before the detail loads.
        Api.writePDiaryComment("en", 1, "Bob", "password", "other-" + me, "", idx, "Their comment", theirs);
        theirs.await();
        PDiaryMainActivity main = openPublicDiary();
        PDiaryCommentActivity detail = openDetail(main, "Commented");
        ((EditText) detail.findViewById(R.id.etComment)).setText("My comment");
        detail.findViewById(R.id.IV_comment_save).performClick();
        settle();

        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_comments);
        // The edit and delete area is hidden on another user's comment, so only the user's own
        // comment can be deleted.
        assertEquals(View.GONE, comment(comments, "Their comment").findViewById(R.id.ll_comment_edit).getVisibility());
        comment(comments, "My comment").findViewById(R.id.iv_comment_del).performClick();
        answerOk(detail, "Delete this?");
        waitForToast("Deleted.");
        settle();
        // The RecyclerView is fetched again after the reload instead of reusing the earlier
        // reference.
        comments = (RecyclerView) detail.findViewById(R.id.recycler_comments);
        // Only the other user's comment is left: one item.
        assertEquals(1, comments.getAdapter().getItemCount());
        assertTrue(visibleText(comments).contains("Their comment"));

        detail.findViewById(R.id.iv_pdiary_del).performClick();
        answerOk(detail, "Delete this?");
        waitForToast("Deleted.");
        settle();
        // Switches to the user's own list, where the diary would have appeared if the delete had
        // failed.
        main.findViewById(R.id.IV_diary_my).performClick();
        settle();
        assertFalse(titles(list(main)).contains("Commented\n"));
    }

    /**
     * Records the type and idx the dialog passes to onPDiaryOk as "TYPE:idx", so both values can
     * be checked in one assertion.
     */
    public static class AskingFragment extends Fragment implements PDiaryQuestionDialogFragment.OkCallback {
        String answer;

        @Override
        public void onPDiaryOk(int TYPE, int idx) {
            answer = TYPE + ":" + idx;
        }
    }

    /** A fragment may ask too: the dialog's OK reaches it though its activity is no OkCallback. */
    @Test
    public void questionFromAFragmentAnswersThatFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AskingFragment asking = new AskingFragment();
        host.getSupportFragmentManager().beginTransaction().add(asking, "asking").commitNow();
        PDiaryQuestionDialogFragment dialog = PDiaryQuestionDialogFragment.newInstance(7, "Delete this?",
                PDiaryQuestionDialogFragment.TYPE_PDIARY_DELETE);
        dialog.setTargetFragment(asking, 0);
        dialog.show(host.getSupportFragmentManager(), "question");
        answerOk(host, "Delete this?");
        // The 7 given to newInstance must come back as idx, together with the delete type.
        assertEquals(PDiaryQuestionDialogFragment.TYPE_PDIARY_DELETE + ":7", asking.answer);
    }

    /**
     * Searches only the RecyclerView's attached children, so a row scrolled out of view is not
     * found. The match is on the exact text of tvComment.
     */
    private static View comment(RecyclerView comments, String text) {
        for (int i = 0; i < comments.getChildCount(); i++) {
            View row = comments.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvComment)).getText().toString().equals(text)) {
                return row;
            }
        }
        // An AssertionError fails the test with the missing comment's text.
        throw new AssertionError("no comment " + text);
    }
}
