/*
 * Each Api call gets its own Answer listener and the test blocks until that listener holds JSON.
 * The version check and push registration are matched on their result fields. The notice list must
 * come newest first, with NoticeRecord remembering a single notice index. A suggestion must come
 * back with a positive new index.
 */
package com.raldebex.homework.shared;

import com.raldebex.homework.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The calls no screen makes yet, answered by the stand-in server, and NoticeRecord. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest extends AppTest {

    /** A listener that keeps the answer the app's MyResponse hands to the main thread. */
    static class Answer extends MyResponse {
        /**
         * Stays null until a response arrives, and await relies on that.
         */
        JSONObject json;

        @Override
        public void onResponse(int result, JSONObject jResponse) {
            // Only the JSON is kept; the result code is ignored.
            json = jResponse;
        }

        /**
         * Polls through AppTest's waitUntil until a response is set, then returns it.
         */
        JSONObject await() {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return json != null;
                }
            });
            return json;
        }
    }

    @Test
    public void callsGetRealAnswersAndTheLastNoticeIsRemembered() throws Exception {
        Answer version = new Answer();
        Api.appVersionCheck(version);
        JSONObject v = version.await();
        assertEquals("SUCCESS", v.getString("resultMsg"));
        assertEquals("app_version_check", v.getString("apiType"));
        assertEquals("N", v.getString("need_update"));

        Answer notices = new Answer();
        Api.boardNotice(notices);
        JSONArray data = notices.await().getJSONArray("data");
        // At least two notices are needed to compare order and the per-index record.
        assertTrue(data.length() >= 2);
        int newest = data.getJSONObject(0).getInt("idx");
        int older = data.getJSONObject(1).getInt("idx");
        // Index 0 carries the larger idx, so the list runs newest first.
        assertTrue(newest > older);
        assertFalse(NoticeRecord.isShown(app(), newest));
        NoticeRecord.setShown(app(), newest);
        assertTrue(NoticeRecord.isShown(app(), newest));
        // Marking the newest notice leaves older ones unmarked, so NoticeRecord tracks one idx,
        // not a range.
        assertFalse(NoticeRecord.isShown(app(), older));

        Answer suggest = new Answer();
        Api.suggestRegister("member", "IDEA", "More stamps, please", suggest);
        JSONObject s = suggest.await();
        assertEquals("SUCCESS", s.getString("resultMsg"));
        // lastIdx is the new suggestion's positive index.
        assertTrue(s.getInt("lastIdx") > 0);

        Answer push = new Answer();
        Api.pushRegister("token-1", "device-1", push);
        JSONObject p = push.await();
        assertEquals("SUCCESS", p.getString("resultMsg"));
        assertEquals("push_register", p.getString("apiType"));
    }
}
