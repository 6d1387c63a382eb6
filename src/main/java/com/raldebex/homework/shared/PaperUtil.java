/*
 * Static helpers that read and write the user's paper balance through DBManager. Each one opens
 * the database, makes one DBManager call and then closes it again. The readers return either the
 * total count or today's count, and the writers pass a count and a memo to setMyPaper.
 */
package com.raldebex.homework.shared;

import android.content.Context;

import com.raldebex.homework.db.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaperUtil {

    public static int INITIAL_VALUE  = 5;     //처음에 제공되는 페이퍼수
    public static int REWARD_VALUE   = 5;     //일기쓰기 완료의 경우 제공되는 페이퍼수
    public static int BETEACHER_VALUE = 1;    //선생님 라이선스 사용자의 경우 제공되는 페이퍼수
    public static int SHARE_VALUE   = 5; //SNS 홍보를 할 경우 제공되는 페이퍼수
    public static int UNLIMIT_VALUE   = 99999;   //무제한 라이선스 사용자의 경우 제공되는 페이퍼수
    public static int UNLIMIT_BASE   = 90000;

    public static int getMyPaperTotal(Context context){
        DBManager mDBManager = new DBManager(context);
        int count = 0;
        mDBManager.opeDB();
        count = mDBManager.getMyPaperTotalCount();
        mDBManager.closeDB();

        return count;
    }


    public static int getMyPaperToday(Context context){
        DBManager mDBManager = new DBManager(context);
        int count = 0;
        mDBManager.opeDB();
        count = mDBManager.getMyPaperTodayCount();
        mDBManager.closeDB();
        return count;
    }

    public static void setMyPaper(Context context, int count, String memo){
        DBManager mDBManager = new DBManager(context);
        mDBManager.opeDB();
        // A result of 0 is treated as not premium. So a count of -1 becomes 0 when the flag is 0,
        // and stays -1 for any other flag value.
        int UNLIMIT_USER = SPFManager.getPremiumUser(context);

        // 프리미엄 사용자가 아니면 차감하지 않음
        if(UNLIMIT_USER == 0 && count < 0) {
            count = 0;
        }
        mDBManager.setMyPaper(count, memo);
        mDBManager.closeDB();
    }

    public static void setMyPaperUnlimit(Context context, String memo){
        DBManager mDBManager = new DBManager(context);
        mDBManager.opeDB();
        // Writes UNLIMIT_VALUE, which is 99999, without checking the premium flag.
        int count = UNLIMIT_VALUE;
        mDBManager.setMyPaper(count, memo);
        mDBManager.closeDB();
    }

    public static void setMyPaperInitialize(Context context){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String NOWDATE = sdf.format(new Date());
        L.d("NOWDATE",""+NOWDATE);

        DBManager mDBManager = new DBManager(context);
        mDBManager.opeDB();

        // A yyyyMMdd string parsed as an int keeps calendar order, so a plain numeric comparison
        // with the cutoff works. Before the cutoff the grant is 100; otherwise it is
        // INITIAL_VALUE.
        if(Integer.parseInt(NOWDATE) < 20170601){
            mDBManager.setMyPaper(100, "Launch EVENT VALUE");
        }else{
            mDBManager.setMyPaper(INITIAL_VALUE, "INITIAL VALUE");
        }
        mDBManager.closeDB();
    }
}
