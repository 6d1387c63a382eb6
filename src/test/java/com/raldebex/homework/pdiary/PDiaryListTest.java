package com.raldebex.homework.pdiary;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.raldebex.homework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;

/** The public diary list. */
@RunWith(RobolectricTestRunner.class)
public class PDiaryListTest extends PDiaryTestBase {

    /** My diaries come five a page, newest first; the end of the list loads the next page; pulling down reloads. */
    @Test
    public void myListPagesOnScrollAndPullingDownReloads() throws Exception {
        for (int i = 1; i <= 7; i++) {
            seed(me, "Mine " + i);
        }
        PDiaryMainActivity main = openPublicDiary();
        main.findViewById(R.id.IV_diary_my).performClick();
        settle();
        assertTrue(visibleText(main.getWindow().getDecorView()).contains("My Public Diaries"));
        RecyclerView list = list(main);
        assertEquals("Mine 7\nMine 6\nMine 5\nMine 4\nMine 3\n", titles(list));

        list.scrollToPosition(4);
        settle();
        assertEquals("Mine 7\nMine 6\nMine 5\nMine 4\nMine 3\nMine 2\nMine 1\n", titles(list));

        seed(me, "Mine 8");
        list.scrollToPosition(0);
        settle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.LL_body_lists);
        pullDown(swipe);
        settle();
        assertTrue(titles(list).startsWith("Mine 8\nMine 7\n"));
        assertFalse(swipe.isRefreshing());
    }

    /** With no diary of mine the "my" list shows the empty view, whose button writes; "all" shows the others'. */
    @Test
    public void emptyMyListShowsTheEmptyViewAndAllShowsOthers() {
        seed("other-" + me, "Not mine");
        PDiaryMainActivity main = openPublicDiary();
        View empty = main.findViewById(R.id.lv_no_contents);
        assertEquals(View.GONE, empty.getVisibility());

        main.findViewById(R.id.IV_diary_my).performClick();
        settle();
        assertEquals("", titles(list(main)));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(visibleText(empty).contains("No diaries yet."));
        main.findViewById(R.id.But_first_write).performClick();
        openNext(PDiaryWriteActivity.class);

        main.findViewById(R.id.IV_diary_my).performClick();
        settle();
        assertTrue(visibleText(main.getWindow().getDecorView()).contains("Public Diary"));
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(titles(list(main)).contains("Not mine\n"));
    }

    /** With the server down the list says so in a dialog with OK only, and OK leaves the screen. */
    @Test
    public void serverDownShowsTheNetworkErrorAndOkLeaves() throws Exception {
        assumeNotNull(backend); // only the sandbox that started the shared server can stop it
        final PDiaryMainActivity main = openPublicDiary();
        backend.stop();
        try {
            main.findViewById(R.id.IV_diary_my).performClick();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shownDialog(main, PDiaryQuestionDialogFragment.class) != null;
                }
            });
            PDiaryQuestionDialogFragment error = shownDialog(main, PDiaryQuestionDialogFragment.class);
            assertEquals("Network error. Please try again later.\nOK\n",
                    visibleText(error.getDialog().getWindow().getDecorView()));
            assertFalse(error.isCancelable());
            clickAndWaitGone(error, R.id.But_common_ok);
            assertTrue(main.isFinishing());
        } finally {
            backend.start();
        }
    }

    /**
     * Drags the list down as a finger does. Robolectric runs the spinner's animation but draws no
     * frame, so the view's end-of-animation call, on which the widget calls its listener, is made here.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 810, 0));
        assertTrue(swipe.isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(swipe.getChildAt(i));
            }
        }
    }
}
