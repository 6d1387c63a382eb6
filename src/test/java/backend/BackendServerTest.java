// Tests of the stand-in for the app's backend server (stubs/backend/BackendServer), plain JUnit 4 over HTTP.
package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test runs against a newly started server, and every request is a form or multipart POST
 * whose JSON reply is read with regular expressions.
 */
public class BackendServerTest {

    /**
     * Identity pairs added to calls; both users send useridx 1, so the owner checks below tell
     * them apart by these fields alone.
     */
    private static final String[] ANN = {"provider_id", "google", "useremail", "ann@x.org", "username", "Ann"};
    private static final String[] BOB = {"provider_id", "facebook", "useremail", "bob@x.org", "username", "Bob"};

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        // The test reads the port back through getPort instead of assuming one.
        server = new BackendServer(0); // reads stubs/backend/backend.properties (project root is the working dir)
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping after every test lets the next setUp start its own server.
        server.stop();
    }

    @Test
    public void onlyTheOwnerMayUpdateOrDeleteDiariesAndComments() throws IOException {
        // Bob may neither update nor delete Ann's diary; Ann's update keeps the same idx, and an
        // unknown idx gives NOT_FOUND.
        int d = num(write(ANN, "Title", "Body"), "lastIdx");
        String[] upd = {"idx", "" + d, "diary_title", "New", "diary_contents", "Body2"};
        assertEquals("NOT_OWNER", msg(call("pdiary_update", BOB, upd)));
        assertEquals("NOT_OWNER", msg(call("pdiary_delete_one", BOB, "idx", "" + d)));
        String ok = call("pdiary_update", ANN, upd);
        assertEquals("SUCCESS", msg(ok));
        assertEquals(d, num(ok, "lastIdx"));
        assertTrue(view(ANN, d).contains("\"diary_title\":\"New\""));
        assertEquals("NOT_FOUND", msg(call("pdiary_update", ANN, "idx", "999", "diary_title", "a", "diary_contents", "b")));

        // The comment belongs to Bob, so Ann cannot delete it even though the diary is hers;
        // deleting it a second time gives NOT_FOUND.
        int c = num(call("pdiary_write_comment_v2", BOB, "p_idx", "" + d, "comment", "nice day"), "lastIdx");
        assertEquals("NOT_OWNER", msg(call("pdiary_delete_comment", ANN, "idx", "" + c)));
        assertEquals("SUCCESS", msg(call("pdiary_delete_comment", BOB, "idx", "" + c)));
        assertEquals("NOT_FOUND", msg(call("pdiary_delete_comment", BOB, "idx", "" + c)));

        // A comment is left in place so that deleting a diary that still has comments is covered;
        // afterwards new comments on it are refused.
        call("pdiary_write_comment_v2", BOB, "p_idx", "" + d, "comment", "again");
        assertEquals("SUCCESS", msg(call("pdiary_delete_one", ANN, "idx", "" + d)));
        assertEquals("NOT_FOUND", msg(view(ANN, d)));
        assertEquals("NOT_FOUND", msg(call("pdiary_write_comment_v2", BOB, "p_idx", "" + d, "comment", "late")));
    }

    @Test
    public void listPagesNewestFirstWithTotalAndMyFilter() throws IOException {
        // i % 3 == 0 holds for 3 and 6, so Bob writes those and Ann writes 1, 2, 4, 5 and 7; the
        // test expects the idx values 1..7 in writing order.
        for (int i = 1; i <= 7; i++) write(i % 3 == 0 ? BOB : ANN, "t" + i, "c" + i); // Bob wrote 3 and 6
        // With limit 3, page 0 is 7,6,5, page 2 starts at offset 6 and holds only 1, and page 3 is
        // empty; total_count stays 7 on every page.
        String p0 = list(ANN, 0, 3, false);
        assertEquals(7, num(p0, "total_count"));
        assertEquals(List.of(7, 6, 5), ints(p0, "idx"));
        assertEquals(List.of(1), ints(list(ANN, 2, 3, false), "idx"));
        assertEquals(List.of(), ints(list(ANN, 3, 3, false), "idx"));

        // The own-list filter leaves Ann's five diaries, newest first: 7,5,4 on page 0 and 2,1 on
        // page 1.
        String mine = list(ANN, 0, 3, true);
        assertEquals(5, num(mine, "total_count"));
        assertEquals(List.of(7, 5, 4), ints(mine, "idx"));
        assertEquals(List.of(2, 1), ints(list(ANN, 1, 3, true), "idx"));
        assertEquals(List.of(6, 3), ints(list(BOB, 0, 10, true), "idx"));
        // sdatetime is expected in the form yyyy-MM-dd HH:mm.
        assertTrue(p0.matches(".*\"sdatetime\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\".*"));
    }

    @Test
    public void stampIsPerViewerAndCountsFollowSetAndCancel() throws IOException {
        int d = num(write(ANN, "Stamp me", "please"), "lastIdx");
        // is_me_set_stamp is null until the viewer stamps, and it shows only the viewer's own
        // stamp.
        assertTrue(list(BOB, 0, 10, false).contains("\"is_me_set_stamp\":null"));
        assertEquals("SUCCESS", msg(stamp(BOB, d, 3, 1)));
        assertTrue(list(BOB, 0, 10, false).contains("\"is_me_set_stamp\":3"));
        assertTrue(list(ANN, 0, 10, false).contains("\"is_me_set_stamp\":null"));
        // A second stamp by the same viewer replaces the first, so the count ends at 2, not 3, and
        // the types read 5 then 0.
        stamp(BOB, d, 5, 1); // replaces Bob's stamp
        stamp(ANN, d, 0, 1);
        String v = view(BOB, d);
        assertTrue(v.contains("\"is_me_set_stamp\":5"));
        assertEquals(2, num(v, "stamp_count"));
        assertEquals(List.of(5, 0), ints(v, "stamp_type"));

        // is_set 0 cancels a stamp; cancelling again or stamping an unknown diary gives NOT_FOUND.
        assertEquals("SUCCESS", msg(stamp(BOB, d, 0, 0)));
        assertEquals("NOT_FOUND", msg(stamp(BOB, d, 0, 0)));
        assertEquals("NOT_FOUND", msg(stamp(BOB, 999, 1, 1)));
        call("pdiary_write_comment_v2", BOB, "p_idx", "" + d, "comment", "well done");
        v = view(BOB, d);
        assertTrue(v.contains("\"is_me_set_stamp\":null"));
        assertEquals(1, num(v, "stamp_count"));
        assertEquals(1, num(v, "is_me_set_comment"));
        // Here total_count adds comments and stamps: 1 + 1 = 2.
        assertEquals(2, num(v, "total_count")); // one comment + one stamp
    }

    @Test
    public void duplicatesAreRefused() throws IOException {
        int d = num(write(ANN, "Same", "text"), "lastIdx");
        // A diary is a duplicate only for the same author with the same title and text; comments
        // follow the same rule per author.
        assertEquals("DUPLICATED", msg(write(ANN, "Same", "text")));
        assertEquals("SUCCESS", msg(write(BOB, "Same", "text")));
        assertEquals("SUCCESS", msg(call("pdiary_write_comment_v2", BOB, "p_idx", "" + d, "comment", "hello")));
        assertEquals("DUPLICATED", msg(call("pdiary_write_comment_v2", BOB, "p_idx", "" + d, "comment", "hello")));
        assertEquals("SUCCESS", msg(call("pdiary_write_comment_v2", ANN, "p_idx", "" + d, "comment", "hello")));

        assertEquals("SUCCESS", msg(teach("ko", 1, "GOOD!", "Nice work today")));
        // Only the mood differs from the line above and it is still refused, while another
        // language is accepted, so mood is not part of the duplicate check. Note the reply is
        // DUPLICATE here but DUPLICATED for diaries.
        assertEquals("DUPLICATE", msg(teach("ko", 2, "GOOD!", "Nice work today")));
        assertEquals("SUCCESS", msg(teach("en", 1, "GOOD!", "Nice work today")));
        assertEquals("BAD_WORD", msg(teach("ko", 1, "You IDIOT", "Nice work today")));
    }

    @Test
    public void checkCommentIsBuiltFromSubmissionsPerLangAndMood() throws IOException {
        // Only the ko submissions should come back; unit is the mood and sortno counts earlier
        // entries of the same mood, so the two mood-1 entries get 0 and 1.
        teach("ko", 1, "S-a", "C-a");
        teach("ko", 4, "S-b", "C-b");
        teach("en", 1, "S-x", "C-x");
        teach("ko", 1, "S-c", "C-c");
        // An empty array sends no identity pairs.
        String r = call("check_comment_v2", new String[0], "lang", "ko");
        String stamps = section(r, "STAMP_TEXT"), teacher = section(r, "TEACHER_COMMENT");
        assertEquals(List.of(1, 4, 1), ints(stamps, "unit"));
        assertEquals(List.of(0, 0, 1), ints(stamps, "sortno"));
        assertTrue(stamps.contains("\"unit\":1,\"unit_name\":\"gloomy\",\"sortno\":1,\"comment\":\"S-c\""));
        assertTrue(teacher.contains("\"unit\":4,\"unit_name\":\"annoyed\",\"sortno\":0,\"comment\":\"C-b\""));
        assertTrue(!r.contains("S-x"));
    }

    @Test
    public void multipartPhotoIsServedBackAtPhotourl() throws IOException {
        // The bytes include CR LF and two dashes, as a boundary line starts, so the parser must
        // cut the part only at the full boundary.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0, '\r', '\n', '-', '-', 1, (byte) 0xFF, (byte) 0xD9};
        String r = multipart(jpeg, "Anna");
        assertEquals("SUCCESS", msg(r));
        String url = str(r, "photourl");
        assertTrue(url.startsWith("http://127.0.0.1:" + server.getPort() + "/photo/"));
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("image/jpeg", get.getContentType());
        assertArrayEquals(jpeg, readAll(get.getInputStream()));
        // An update without a photo part returns the URL of the previous photo.
        assertEquals(url, str(multipart(null, "Anna2"), "photourl")); // no photo keeps the previous one

        // An unknown path gets HTTP 404, while an unknown apiType still gets 200 with UNKNOWN_API
        // in resultMsg.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/x").openConnection();
        assertEquals(404, other.getResponseCode());
        assertEquals("UNKNOWN_API", msg(call("no_such_api", new String[0])));
        // Y for 1.6.10 and N for 1.10.0 cannot both hold under plain text order, where 1.6.10
        // sorts after 1.10.0, so the version parts are compared as numbers.
        assertEquals("Y", str(call("app_version_check", new String[0], "version", "1.6.10"), "need_update"));
        assertEquals("N", str(call("app_version_check", new String[0], "version", "1.10.0"), "need_update"));
    }

    private String write(String[] who, String title, String contents) throws IOException {
        // diary_good is sent as the text null, and hideme as 0.
        return call("pdiary_write", who, "diary_title", title, "diary_contents", contents, "diary_good", "null", "hideme", "0");
    }

    private String list(String[] who, int page, int limit, boolean mine) throws IOException {
        // filterMyList is sent as the text true or false.
        return call("pdiary_get_list", who, "pageNo", "" + page, "limitCount", "" + limit, "filterMyList", "" + mine);
    }

    private String view(String[] who, int d) throws IOException {
        return call("pdiary_view_comment_v2", who, "p_idx", "" + d);
    }

    private String stamp(String[] who, int d, int type, int set) throws IOException {
        return call("pdiary_set_stamp_v2", who, "p_idx", "" + d, "stamp_type", "" + type, "is_set", "" + set);
    }

    private String teach(String lang, int mood, String stamp, String comment) throws IOException {
        return call("comment_register_v4", new String[0], "lang", lang, "mood", "" + mood, "weather", "0", "stamp", stamp, "comment", comment);
    }

    /** Form POST like Api.makeCall: the caller's identity pairs, then more pairs, apiType, osType, useridx 1. */
    private String call(String apiType, String[] who, String... kv) throws IOException {
        // apiType, osType, useridx 1 and lang ko come first in every call; only the values are
        // URL-encoded, not the keys.
        StringBuilder sb = new StringBuilder("apiType=" + apiType + "&osType=D002&useridx=1&lang=ko");
        for (String[] pairs : new String[][] {who, kv}) {
            // Each array must hold key-value pairs; an odd length throws
            // ArrayIndexOutOfBoundsException at its last key.
            for (int i = 0; i < pairs.length; i += 2) {
                sb.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
        }
        return post("application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds the multipart body by hand: one part per text field, an optional photo part, then the
     * closing boundary.
     */
    private String multipart(byte[] photo, String name) throws IOException {
        String b = "xYzBoundary42";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] f = {"lang", "ko", "useridx", "1", "user_name", name, "provider_id", "google",
                "user_email", "ann@x.org", "apiType", "user_update_profile", "osType", "D002"};
        for (int i = 0; i < f.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (photo != null) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(photo);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The trailing two dashes mark the last boundary.
        out.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return post("multipart/form-data; boundary=" + b, out.toByteArray());
    }

    private String post(String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body);
        }
        // Every call expects HTTP 200; errors arrive only through resultMsg.
        assertEquals(200, c.getResponseCode());
        return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The resource form closes the stream after it is read.
        try (in) { return in.readAllBytes(); }
    }

    private static String msg(String json) {
        return str(json, "resultMsg");
    }

    private static String str(String json, String key) {
        // Matches only a string value without escaped quotes, and returns its first occurrence or
        // null when the key is absent.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static int num(String json, String key) {
        // Throws IndexOutOfBoundsException when the key has no integer value.
        return ints(json, key).get(0);
    }

    /** Every integer value of the key, in order of appearance. */
    private static List<Integer> ints(String json, String key) {
        List<Integer> out = new ArrayList<>();
        // Only unquoted integers match, so a value of null, such as is_me_set_stamp null, is
        // skipped.
        Matcher m = Pattern.compile("\"" + key + "\":(-?\\d+)").matcher(json);
        while (m.find()) out.add(Integer.parseInt(m.group(1)));
        return out;
    }

    /** The text of the JSON array named key (its elements hold no brackets in these tests). */
    private static String section(String json, String key) {
        int start = json.indexOf("\"" + key + "\":[");
        // A missing key leaves start at -1, and substring then throws.
        return json.substring(start, json.indexOf(']', start) + 1);
    }
}
