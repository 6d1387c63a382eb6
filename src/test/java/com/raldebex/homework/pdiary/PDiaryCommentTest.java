/*
 * Checks the public diary detail screen. It opens a diary seeded by another user and expects its
 * author, text and summaries to show. A comment that is too short is refused with a toast, while a
 * longer one is posted, shown in the comment list and rewarded with a paper.
 */
package com.raldebex.homework.pdiary;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.PaperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detail of a diary and its comments. */
@RunWith(RobolectricTestRunner.class)
public class PDiaryCommentTest extends PDiaryTestBase {

    /** Tapping a diary opens it; a comment under 4 bytes is refused, a longer one is shown and earns a paper. */
    @Test
    public void tappingADiaryOpensItAndACommentEarnsAPaper() {
        // Owned by another user id, so the detail shows a different author and a comment is
        // expected to earn a paper.
        seed("other-" + me, "Read me");
        PDiaryCommentActivity detail = openDetail(openPublicDiary(), "Read me");
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("Bob\n"));
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("Read me\ntext of Read me\ngood\nbad\n"));

        EditText comment = (EditText) detail.findViewById(R.id.etComment);
        // "abc" is 3 bytes, one under the 4-byte minimum, so the save is refused with a toast and
        // nothing is posted.
        comment.setText("abc");
        detail.findViewById(R.id.IV_comment_save).performClick();
        assertEquals("The comment is too short.\n", latestToastText());
        // "Nice diary" is 10 bytes, enough to post.
        comment.setText("Nice diary");
        detail.findViewById(R.id.IV_comment_save).performClick();
        waitForToast("Your comment was posted.");
        assertTrue(latestToastText().contains("You received 1 papers!"));
        settle();

        // The total is expected to be 6 after the single paper this comment earned.
        assertEquals(6, PaperUtil.getMyPaperTotal(detail));
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_comments);
        assertEquals(1, comments.getAdapter().getItemCount());
        assertTrue(visibleText(comments).contains("Ann\n"));
        // The row's text must end with the comment, so the author's name line comes before it.
        assertTrue(visibleText(comments).endsWith("Nice diary\n"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvComment)).getText().toString());
    }
}
