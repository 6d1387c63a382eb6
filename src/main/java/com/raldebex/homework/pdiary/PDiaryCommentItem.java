/*
 * Holds one diary comment as given by the server: its index, the author's identity and photo, the
 * comment text, and its date and time strings. The constructor also parses the combined date-time
 * string into a Date. The comment adapter reads that Date to draw the date, weekday and time
 * labels of each row.
 */
package com.raldebex.homework.pdiary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDiaryCommentItem {
    int idx;
    int useridx;
    String useremail;
    String username;
    String userphoto;
    String provider_id;
    String diary_comment;
    String sdate;
    String stime;
    String sdatetime;
    Date realdate;

    public Date getRealdate() {
        return realdate;
    }

    public PDiaryCommentItem(int idx, int useridx, String useremail, String username, String userphoto,
                             String provider_id, String diary_comment, String sdate, String stime, String sdatetime) {
        this.idx = idx;
        this.useridx = useridx;
        this.useremail = useremail;
        this.username = username;
        this.userphoto = userphoto;
        this.provider_id = provider_id;
        this.diary_comment = diary_comment;
        this.sdate = sdate;
        this.stime = stime;
        this.sdatetime = sdatetime;
        // Parses with the default locale and time zone. Text that does not start with the full
        // pattern, such as a date without a time, leaves realdate null instead of throwing, while
        // extra trailing text such as seconds is ignored.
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

    public String getProvider_id() {
        return provider_id;
    }

    public String getDiary_comment() {
        return diary_comment;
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
}
