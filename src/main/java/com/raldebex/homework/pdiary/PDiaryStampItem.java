/*
 * Holds one stamp record together with the stamping user's id, email, nickname, photo and
 * provider. The constructor copies the raw date, time and combined date-time strings and also
 * parses the combined string once into a Date. Callers can then compare stamps by time through
 * getRealdate while still reading the original strings through the getters.
 */
package com.raldebex.homework.pdiary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDiaryStampItem {
	int idx;				// 스탬프 id
	int useridx;			// 유저 idx
	String useremail;		// 유저 이메일
	String username;		// 유저 닉네임
	String userphoto;		// 유저 프로필
	String provider_id;		// 유저 provider
	int stamp_type;			// 스탬프 타입
	String sdate;			// 스탬프 날짜
	String stime;			// 스탬프 시간
	String sdatetime;		// 스탬프 날짜+시간
	/**
	 * Parsed form of sdatetime; it stays null when sdatetime does not match the constructor's
	 * pattern, so callers of getRealdate must handle null.
	 */
	Date realdate;

	public Date getRealdate() {
		return realdate;
	}

	public PDiaryStampItem(int idx, int useridx, String useremail,
			String username, String userphoto, String provider_id,
			int stamp_type, String sdate, String stime, String sdatetime) {
		super();
		this.idx = idx;
		this.useridx = useridx;
		this.useremail = useremail;
		this.username = username;
		this.userphoto = userphoto;
		this.provider_id = provider_id;
		this.stamp_type = stamp_type;
		this.sdate = sdate;
		this.stime = stime;
		this.sdatetime = sdatetime;
		
		// The pattern needs date plus hour and minute separated by a space, as in "yyyy-MM-dd
		// HH:mm". A value missing the time part throws ParseException, which is caught so
		// construction still succeeds with realdate null.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			realdate = d.parse(sdatetime);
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

	public int getStamp_type() {
		return stamp_type;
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
