/*
 * Holds one shared diary entry as given by the server. It carries the author's identity and photo,
 * mood and weather values, title, contents, good and bad notes, date and time strings, the
 * is_me_set_stamp and is_me_set_comment values, stamp and comment counts, hideme, a font name and
 * a provider id. The constructor copies every argument and parses the combined date-time string
 * into realdate; everything else is read back through getters.
 */
package com.raldebex.homework.pdiary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDiaryItem {
    int idx;
    int useridx;
    String username;
    String useremail;
    String userphoto;
    int diary_mood;
    int diary_weather;
    String diary_title;
    String diary_contents;
    String diary_good;
    String diary_bad;
    String sdate;
    String stime;
    String sdatetime;
    int is_me_set_stamp;
    int is_me_set_comment;
    int stamp_count;
    int comment_count;
    int hideme;
    String fontname;
    String provider_id;
    Date realdate;

    /**
     * Null when sdatetime could not be parsed, so callers must check it before use.
     */
    public Date getRealdate() {
        return realdate;
    }

    /**
     * Takes twenty-one positional arguments, many of the same type, so their order matters.
     * useremail comes before username here, although the fields are declared the other way round,
     * and a swapped pair still compiles without error.
     */
    public PDiaryItem(int idx, int useridx, String useremail, String username, String userphoto,
                      int diary_mood, int diary_weather, String diary_title, String diary_contents,
                      String diary_good, String diary_bad, String sdate, String stime, String sdatetime,
                      int is_me_set_stamp, int is_me_set_comment, int stamp_count, int comment_count,
                      int hideme, String fontname, String provider_id) {
        this.idx = idx;
        this.useridx = useridx;
        this.username = username;
        this.useremail = useremail;
        this.userphoto = userphoto;
        this.diary_mood = diary_mood;
        this.diary_weather = diary_weather;
        this.diary_title = diary_title;
        this.diary_contents = diary_contents;
        this.diary_good = diary_good;
        this.diary_bad = diary_bad;
        this.sdate = sdate;
        this.stime = stime;
        this.sdatetime = sdatetime;
        // The counts and flags are copied as given; nothing here checks that they are consistent
        // or non-negative.
        this.is_me_set_stamp = is_me_set_stamp;
        this.is_me_set_comment = is_me_set_comment;
        this.stamp_count = stamp_count;
        this.comment_count = comment_count;
        this.hideme = hideme;
        this.fontname = fontname;
        this.provider_id = provider_id;
        // Uses the same pattern and fallback as the comment item: only sdatetime is parsed, sdate
        // and stime are kept as given, and a string the pattern cannot read from its start leaves
        // realdate null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            this.realdate = format.parse(sdatetime);
        } catch (ParseException e) {
            realdate = null;
        }
    }

    public int getIdx() {
        return idx;
    }

    public int getUseridx() {
        return useridx;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public int getDiary_mood() {
        return diary_mood;
    }

    public int getDiary_weather() {
        return diary_weather;
    }

    public String getDiary_title() {
        return diary_title;
    }

    public String getDiary_contents() {
        return diary_contents;
    }

    public String getDiary_good() {
        return diary_good;
    }

    public String getDiary_bad() {
        return diary_bad;
    }

    public String getSdate() {
        return sdate;
    }

    public String getStime() {
        return stime;
    }

    public String getSdatetime() {
        return sdatetime;
    }

    public int getIs_me_set_stamp() {
        return is_me_set_stamp;
    }

    public int getIs_me_set_comment() {
        return is_me_set_comment;
    }

    public int getStamp_count() {
        return stamp_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getHideme() {
        return hideme;
    }

    public String getFontname() {
        return fontname;
    }

    public String getProvider_id() {
        return provider_id;
    }
}
