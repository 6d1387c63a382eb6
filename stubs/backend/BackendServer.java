// Stand-in for the app's backend server (Api.mBaseUrl): an in-memory HTTP server on 127.0.0.1, JDK only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every apiType that com.raldebex.homework.shared.Api posts (form-encoded, or multipart for
 * user_update_profile) to one URL, and GET /photo/&lt;id&gt;.jpg for uploaded profile photos.
 * Storage is in memory; configuration (latest version, bad words, banners, notices) comes from
 * stubs/backend/backend.properties relative to the working directory (empty defaults when missing).
 * Owners are told by provider_id + user e-mail; the app's useridx is never used for identity.
 */
public class BackendServer {

    public static final String PATH = "/api/request.php";
    static final String CONFIG_FILE = "stubs/backend/backend.properties";
    /** unit_name for moods 0..5 (DiaryInfoHelper MOOD_SINNAM .. MOOD_HAPPY). */
    static final String[] MOOD_NAMES = {"excited", "gloomy", "tired", "lonely", "annoyed", "happy"};
    static final int STAMP_TYPES = 6;
    static final int NOTICE_PAGE_SIZE = 20;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Map<String, String> CODES = Map.of(
            "SUCCESS", "0000", "BAD_REQUEST", "1000", "DUPLICATE", "1001", "DUPLICATED", "1001",
            "BAD_WORD", "1002", "NOT_OWNER", "1003", "NOT_FOUND", "1004", "UNKNOWN_API", "9001",
            "SERVER_ERROR", "9000");

    private final int requestedPort;
    private int boundPort;
    private final Properties config = new Properties();
    private HttpServer server;
    private ExecutorService pool;

    // ---- storage, guarded by "this" ----
    private static final class User { int idx; String provider, email, name = "", photo = "", device, lang, fbUid, fbId, pushKey; }
    private static final class Submission { String lang, stamp, comment, deviceId, email, provider; int mood, weather; }
    private static final class Diary {
        int idx, useridx, mood, weather, hideme;
        String owner, provider, email, username, userphoto, lang, title, contents, good, bad, fontname;
        LocalDateTime at;
        final List<Stamp> stamps = new ArrayList<>();
    }
    private static final class Comment { int idx, pIdx, useridx; String owner, provider, email, username, userphoto, text; LocalDateTime at; }
    private static final class Stamp { int idx, useridx, type; String owner, provider, email, username, userphoto; LocalDateTime at; }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Submission> submissions = new ArrayList<>();
    private final List<Map<String, String>> suggestions = new ArrayList<>();
    private final Map<String, String> pushKeys = new HashMap<>();
    private final TreeMap<Integer, Diary> diaries = new TreeMap<>();
    private final TreeMap<Integer, Comment> comments = new TreeMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private int userSeq, diarySeq, commentSeq, stampSeq, suggestSeq, photoSeq;

    public BackendServer(int port) {
        this.requestedPort = port;
        Path file = Paths.get(CONFIG_FILE);
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config.load(r);
            } catch (IOException e) {
                System.err.println("backend: cannot read " + file.toAbsolutePath() + ": " + e);
            }
        }
    }

    /** Binds the port it had before when started again after stop(), so the app's URL stays right. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), boundPort > 0 ? boundPort : requestedPort), 0);
        boundPort = server.getAddress().getPort();
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** The push key last registered for the device (push_register or user_register_login), or null. */
    public synchronized String getPushKey(String device) {
        return pushKeys.get(device);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println(s.getUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && path.matches("/photo/\\d+\\.jpg")) {
                byte[] photo;
                synchronized (this) {
                    photo = photos.get(Integer.parseInt(path.substring(7, path.length() - 4)));
                }
                if (photo != null) {
                    send(ex, 200, "image/jpeg", photo);
                    return;
                }
            } else if ("POST".equals(method) && PATH.equals(path)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                Matcher b = type == null ? null : Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && b.find()) {
                    parseMultipart(body, b.group(1), params, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                Map<String, Object> reply;
                try {
                    reply = dispatch(params, files);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = result("SERVER_ERROR");
                }
                reply.put("apiType", params.getOrDefault("apiType", ""));
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseForm(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parts: "--boundary" CRLF headers CRLF CRLF content CRLF ... "--boundary--". */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd >= 0 && headerEnd + 4 <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = headerAttr(headers, "name");
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
                if (name != null && headerAttr(headers, "filename") != null) files.put(name, content);
                else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String attr) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    private synchronized Map<String, Object> dispatch(Map<String, String> p, Map<String, byte[]> files) {
        switch (p.getOrDefault("apiType", "")) {
            case "app_version_check": return versionCheck(p);
            case "board_notice": return boardNotice(p);
            case "check_banner": return checkBanner();
            case "bad_word_list": return badWordList();
            case "comment_register_v4": return commentRegister(p);
            case "check_comment_v2": return checkComment(p);
            case "push_register": return pushRegister(p);
            case "user_register_login": return userRegisterLogin(p);
            case "suggest_register": return suggestRegister(p);
            case "pdiary_get_list": return diaryList(p);
            case "pdiary_write": return diaryWrite(p);
            case "pdiary_update": return diaryUpdate(p);
            case "pdiary_set_stamp_v2": return setStamp(p);
            case "pdiary_view_comment_v2": return viewDiary(p);
            case "pdiary_write_comment_v2": return writeComment(p);
            case "pdiary_delete_one": return deleteDiary(p);
            case "pdiary_delete_comment": return deleteComment(p);
            case "user_update_profile": return updateProfile(p, files.get("photo"));
            default: return result("UNKNOWN_API");
        }
    }

    private Map<String, Object> versionCheck(Map<String, String> p) {
        String latest = config.getProperty("latest_version", "0");
        Map<String, Object> r = result("SUCCESS");
        r.put("latest_version", latest);
        r.put("need_update", compareVersions(str(p, "version"), latest) < 0 ? "Y" : "N");
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? leadingInt(x[i]) : 0, i < y.length ? leadingInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int leadingInt(String s) {
        Matcher m = Pattern.compile("^\\d{1,9}").matcher(s.trim());
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    private Map<String, Object> boardNotice(Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (int n : numbered("notice\\.(\\d+)\\.title")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("idx", n);
            m.put("title", config.getProperty("notice." + n + ".title"));
            m.put("contents", config.getProperty("notice." + n + ".contents", ""));
            m.put("sdate", config.getProperty("notice." + n + ".sdate", ""));
            all.add(0, m); // newest (highest number) first
        }
        Map<String, Object> r = result("SUCCESS");
        r.put("total_count", all.size());
        r.put("data", page(all, Math.max(0, num(p, "pageNo", 0)), NOTICE_PAGE_SIZE));
        return r;
    }

    private Map<String, Object> checkBanner() {
        List<Object> data = new ArrayList<>();
        for (int n : numbered("banner\\.(\\d+)")) {
            String[] f = config.getProperty("banner." + n).split(",");
            if (f.length < 3) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("vendor", f[0].trim());
            m.put("ad_type", f[1].trim());
            m.put("is_view", f[2].trim());
            data.add(m);
        }
        Map<String, Object> r = result("SUCCESS");
        r.put("data", data);
        return r;
    }

    private Map<String, Object> badWordList() {
        List<Object> data = new ArrayList<>();
        for (String w : badWords()) data.add(Map.of("word", w));
        Map<String, Object> r = result("SUCCESS");
        r.put("data", data);
        return r;
    }

    private Map<String, Object> commentRegister(Map<String, String> p) {
        String lang = str(p, "lang"), stamp = str(p, "stamp").trim(), comment = str(p, "comment").trim();
        int mood = num(p, "mood", -1);
        if (stamp.isEmpty() || comment.isEmpty() || mood < 0 || mood >= MOOD_NAMES.length) return result("BAD_REQUEST");
        for (Submission s : submissions) {
            if (s.lang.equals(lang) && s.stamp.equals(stamp) && s.comment.equals(comment)) return result("DUPLICATE");
        }
        if (hasBadWord(stamp) || hasBadWord(comment)) return result("BAD_WORD");
        Submission s = new Submission();
        s.lang = lang;
        s.stamp = stamp;
        s.comment = comment;
        s.mood = mood;
        s.weather = num(p, "weather", 0);
        s.deviceId = str(p, "deviceId");
        s.email = str(p, "user_email");
        s.provider = str(p, "provider_id");
        submissions.add(s);
        return lastIdx(submissions.size());
    }

    private Map<String, Object> checkComment(Map<String, String> p) {
        String lang = str(p, "lang");
        List<Object> stamps = new ArrayList<>(), teacher = new ArrayList<>();
        int[] sortno = new int[MOOD_NAMES.length];
        for (Submission s : submissions) {
            if (!s.lang.equals(lang)) continue;
            int n = sortno[s.mood]++; // a submission adds one row to each list, so both run 0..n-1 per unit
            stamps.add(configRow(s.mood, n, s.stamp));
            teacher.add(configRow(s.mood, n, s.comment));
        }
        Map<String, Object> r = result("SUCCESS");
        r.put("STAMP_TEXT", stamps);
        r.put("TEACHER_COMMENT", teacher);
        return r;
    }

    private static Map<String, Object> configRow(int unit, int sortno, String comment) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("unit", unit);
        m.put("unit_name", MOOD_NAMES[unit]);
        m.put("sortno", sortno);
        m.put("comment", comment);
        return m;
    }

    private Map<String, Object> pushRegister(Map<String, String> p) {
        pushKeys.put(str(p, "device"), str(p, "pushKey"));
        return result("SUCCESS");
    }

    private Map<String, Object> userRegisterLogin(Map<String, String> p) {
        User u = user(str(p, "provider_id"), str(p, "user_email"));
        u.name = text(p, "user_name");
        u.photo = text(p, "photo");
        u.device = str(p, "device");
        u.lang = str(p, "lang");
        u.fbUid = str(p, "fb_uid");
        u.fbId = str(p, "fb_id");
        u.pushKey = str(p, "pushKey");
        if (!u.device.isEmpty()) pushKeys.put(u.device, u.pushKey);
        Map<String, Object> r = result("SUCCESS");
        r.put("useridx", u.idx);
        return r;
    }

    private Map<String, Object> suggestRegister(Map<String, String> p) {
        if (str(p, "contents").trim().isEmpty()) return result("BAD_REQUEST");
        suggestions.add(Map.of("mem", str(p, "mem"), "type", str(p, "type"), "contents", str(p, "contents")));
        return lastIdx(++suggestSeq);
    }

    private Map<String, Object> diaryList(Map<String, String> p) {
        String viewer = owner(p, "useremail");
        boolean mine = "true".equals(str(p, "filterMyList"));
        List<Object> filtered = new ArrayList<>();
        for (Diary d : diaries.descendingMap().values()) {
            if (!mine || d.owner.equals(viewer)) filtered.add(d);
        }
        int limit = num(p, "limitCount", 10);
        List<Object> data = new ArrayList<>();
        for (Object d : page(filtered, Math.max(0, num(p, "pageNo", 0)), limit < 1 ? 10 : limit)) {
            data.add(item((Diary) d, viewer));
        }
        Map<String, Object> r = result("SUCCESS");
        r.put("total_count", filtered.size());
        r.put("data", data);
        return r;
    }

    private Map<String, Object> diaryWrite(Map<String, String> p) {
        String owner = owner(p, "useremail");
        String title = text(p, "diary_title"), contents = text(p, "diary_contents");
        if (title.trim().isEmpty() || contents.trim().isEmpty()) return result("BAD_REQUEST");
        for (Diary d : diaries.values()) {
            if (d.owner.equals(owner) && d.title.equals(title) && d.contents.equals(contents)) return result("DUPLICATED");
        }
        Diary d = new Diary();
        d.idx = ++diarySeq;
        d.owner = owner;
        d.provider = str(p, "provider_id");
        d.email = str(p, "useremail");
        d.useridx = knownUserIdx(d.provider, d.email);
        d.at = LocalDateTime.now();
        fillDiary(d, p);
        diaries.put(d.idx, d);
        return lastIdx(d.idx);
    }

    private Map<String, Object> diaryUpdate(Map<String, String> p) {
        Diary d = diaries.get(num(p, "idx", -1));
        if (d == null) return result("NOT_FOUND");
        if (!d.owner.equals(owner(p, "useremail"))) return result("NOT_OWNER");
        if (text(p, "diary_title").trim().isEmpty() || text(p, "diary_contents").trim().isEmpty()) return result("BAD_REQUEST");
        fillDiary(d, p);
        return lastIdx(d.idx);
    }

    private void fillDiary(Diary d, Map<String, String> p) {
        d.lang = str(p, "lang");
        d.username = text(p, "username");
        d.userphoto = text(p, "userphoto");
        d.mood = num(p, "diary_mood", 0);
        d.weather = num(p, "diary_weather", 0);
        d.title = text(p, "diary_title");
        d.contents = text(p, "diary_contents");
        d.good = text(p, "diary_good");
        d.bad = text(p, "diary_bad");
        d.fontname = text(p, "fontname");
        d.hideme = num(p, "hideme", 0) == 1 ? 1 : 0;
    }

    private Map<String, Object> setStamp(Map<String, String> p) {
        Diary d = diaries.get(num(p, "p_idx", -1));
        if (d == null) return result("NOT_FOUND");
        String viewer = owner(p, "useremail");
        Stamp old = stampOf(d, viewer);
        int isSet = num(p, "is_set", -1), type = num(p, "stamp_type", -1);
        if (isSet == 0) {
            if (old == null) return result("NOT_FOUND");
            d.stamps.remove(old);
            return lastIdx(old.idx);
        }
        if (isSet != 1 || type < 0 || type >= STAMP_TYPES) return result("BAD_REQUEST");
        if (old != null) d.stamps.remove(old);
        Stamp s = new Stamp();
        s.idx = ++stampSeq;
        s.owner = viewer;
        s.provider = str(p, "provider_id");
        s.email = str(p, "useremail");
        s.useridx = knownUserIdx(s.provider, s.email);
        s.username = text(p, "username");
        s.userphoto = text(p, "userphoto");
        s.type = type;
        s.at = LocalDateTime.now();
        d.stamps.add(s);
        return lastIdx(s.idx);
    }

    private Map<String, Object> viewDiary(Map<String, String> p) {
        Diary d = diaries.get(num(p, "p_idx", -1));
        if (d == null) return result("NOT_FOUND");
        List<Object> list = new ArrayList<>();
        for (Comment c : commentsOf(d)) {
            Map<String, Object> m = person(c.idx, c.useridx, c.email, c.username, c.userphoto, c.provider);
            m.put("diary_comment", c.text);
            times(m, c.at);
            list.add(m);
        }
        List<Object> stamps = new ArrayList<>();
        for (Stamp s : d.stamps) {
            Map<String, Object> m = person(s.idx, s.useridx, s.email, s.username, s.userphoto, s.provider);
            m.put("stamp_type", s.type);
            times(m, s.at);
            stamps.add(m);
        }
        Map<String, Object> r = result("SUCCESS");
        r.put("total_count", list.size() + stamps.size());
        r.put("pdiary_data", List.of(item(d, owner(p, "useremail"))));
        r.put("data", list);
        r.put("data_stamp", stamps);
        return r;
    }

    private Map<String, Object> writeComment(Map<String, String> p) {
        Diary d = diaries.get(num(p, "p_idx", -1));
        if (d == null) return result("NOT_FOUND");
        String owner = owner(p, "useremail"), text = text(p, "comment");
        if (text.trim().isEmpty()) return result("BAD_REQUEST");
        for (Comment c : commentsOf(d)) {
            if (c.owner.equals(owner) && c.text.equals(text)) return result("DUPLICATED");
        }
        Comment c = new Comment();
        c.idx = ++commentSeq;
        c.pIdx = d.idx;
        c.owner = owner;
        c.provider = str(p, "provider_id");
        c.email = str(p, "useremail");
        c.useridx = knownUserIdx(c.provider, c.email);
        c.username = text(p, "username");
        c.userphoto = text(p, "userphoto");
        c.text = text;
        c.at = LocalDateTime.now();
        comments.put(c.idx, c);
        return lastIdx(c.idx);
    }

    private Map<String, Object> deleteDiary(Map<String, String> p) {
        Diary d = diaries.get(num(p, "idx", -1));
        if (d == null) return result("NOT_FOUND");
        if (!d.owner.equals(owner(p, "useremail"))) return result("NOT_OWNER");
        diaries.remove(d.idx);
        comments.values().removeIf(c -> c.pIdx == d.idx);
        return lastIdx(d.idx);
    }

    private Map<String, Object> deleteComment(Map<String, String> p) {
        Comment c = comments.get(num(p, "idx", -1));
        if (c == null) return result("NOT_FOUND");
        if (!c.owner.equals(owner(p, "useremail"))) return result("NOT_OWNER");
        comments.remove(c.idx);
        return lastIdx(c.idx);
    }

    private Map<String, Object> updateProfile(Map<String, String> p, byte[] photo) {
        String name = text(p, "user_name").trim();
        if (hasBadWord(name)) return result("BAD_WORD");
        User u = user(str(p, "provider_id"), str(p, "user_email"));
        if (!name.isEmpty()) u.name = name;
        if (photo != null && photo.length > 0) {
            photos.put(++photoSeq, photo);
            u.photo = "http://127.0.0.1:" + getPort() + "/photo/" + photoSeq + ".jpg";
        }
        Map<String, Object> r = result("SUCCESS");
        r.put("photourl", u.photo);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> item(Diary d, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("idx", d.idx);
        m.put("useridx", d.useridx);
        m.put("useremail", d.email);
        m.put("username", d.username);
        m.put("userphoto", d.userphoto);
        m.put("diary_mood", d.mood);
        m.put("diary_weather", d.weather);
        m.put("diary_title", d.title);
        m.put("diary_contents", d.contents);
        m.put("diary_good", d.good);
        m.put("diary_bad", d.bad);
        times(m, d.at);
        Stamp mine = stampOf(d, viewer);
        m.put("is_me_set_stamp", mine == null ? null : mine.type);
        List<Comment> cs = commentsOf(d);
        m.put("is_me_set_comment", cs.stream().anyMatch(c -> c.owner.equals(viewer)) ? 1 : 0);
        m.put("stamp_count", d.stamps.size());
        m.put("comment_count", cs.size());
        m.put("hideme", d.hideme);
        m.put("fontname", d.fontname);
        m.put("provider_id", d.provider);
        return m;
    }

    private static Map<String, Object> person(int idx, int useridx, String email, String name, String photo, String provider) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("idx", idx);
        m.put("useridx", useridx);
        m.put("useremail", email);
        m.put("username", name);
        m.put("userphoto", photo);
        m.put("provider_id", provider);
        return m;
    }

    private static void times(Map<String, Object> m, LocalDateTime at) {
        m.put("sdate", at.format(DATE));
        m.put("stime", at.format(TIME));
        m.put("sdatetime", at.format(DATETIME));
    }

    private List<Comment> commentsOf(Diary d) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) if (c.pIdx == d.idx) out.add(c); // idx order = oldest first
        return out;
    }

    private static Stamp stampOf(Diary d, String viewer) {
        for (Stamp s : d.stamps) if (s.owner.equals(viewer)) return s;
        return null;
    }

    private User user(String provider, String email) {
        return users.computeIfAbsent(provider + "\n" + email, k -> {
            User u = new User();
            u.idx = ++userSeq;
            u.provider = provider;
            u.email = email;
            return u;
        });
    }

    /** The server-side useridx of a registered user, 0 for someone who never registered. */
    private int knownUserIdx(String provider, String email) {
        User u = users.get(provider + "\n" + email);
        return u == null ? 0 : u.idx;
    }

    private static String owner(Map<String, String> p, String emailKey) {
        return str(p, "provider_id") + "\n" + str(p, emailKey);
    }

    private static List<Object> page(List<Object> all, int pageNo, int size) {
        long from = (long) pageNo * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private List<String> badWords() {
        List<String> out = new ArrayList<>();
        for (String w : config.getProperty("bad_words", "").split(",")) if (!w.trim().isEmpty()) out.add(w.trim());
        return out;
    }

    private boolean hasBadWord(String s) {
        String lower = s.toLowerCase(Locale.ROOT);
        for (String w : badWords()) if (lower.contains(w.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    /** Numbers N of property names matching the pattern, ascending. */
    private TreeSet<Integer> numbered(String regex) {
        TreeSet<Integer> out = new TreeSet<>();
        Pattern pat = Pattern.compile(regex);
        for (String k : config.stringPropertyNames()) {
            Matcher m = pat.matcher(k);
            if (m.matches()) out.add(Integer.parseInt(m.group(1)));
        }
        return out;
    }

    /** A SUCCESS answer naming the row it made or touched. */
    private static Map<String, Object> lastIdx(int idx) {
        Map<String, Object> r = result("SUCCESS");
        r.put("lastIdx", idx);
        return r;
    }

    private static Map<String, Object> result(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("resultCode", CODES.getOrDefault(msg, "9000"));
        r.put("resultMsg", msg);
        return r;
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** Display text: Api.java sends a null as the text "null", which is stored as "". */
    private static String text(Map<String, String> p, String k) {
        String v = str(p, k);
        return "null".equals(v) ? "" : v;
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(str(p, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
