/*
 * Maps small integer codes for diary weather, mood and reply stamps to drawable ids, and loads the
 * matching label arrays from resources. Each kind has one constant per code, a switch that looks
 * up one code, and an array of all its drawables in code order. That order makes
 * getWeatherArray()[WEATHER_RAINY] the same id as getWeatherResourceId(WEATHER_RAINY), and
 * likewise for moods and stamps. The label lists are read from string-array resources on each
 * call.
 */
package com.raldebex.homework.entries.diary;

import android.content.Context;

import com.raldebex.homework.R;

public class DiaryInfoHelper {

    // 날씨
    public static final int WEATHER_SUNNY = 0;
    public static final int WEATHER_CLOUD = 1;
    public static final int WEATHER_WINDY = 2;
    public static final int WEATHER_RAINY = 3;
    public static final int WEATHER_SNOWY = 4;
    public static final int WEATHER_FOGGY = 5;

    /**
     * Equals the length of getWeatherArray; a new weather code needs a constant, a case, an array
     * entry and a larger size.
     */
    public static final int WEATHER_SIZE = 6;

    // 기분
    public static final int MOOD_SINNAM = 0;
    public static final int MOOD_WOOWOOL = 1;
    public static final int MOOD_HIMDUM = 2;
    public static final int MOOD_OIROM = 3;
    public static final int MOOD_JJAJUNG = 4;
    public static final int MOOD_HAPPY = 5;

    /**
     * Equals the length of getMoodArray, 6, and is kept in step with it in the same way.
     */
    public static final int MOOD_SIZE = 6;

    // 답장 스탬프
    public static final int COMMENT_STAMP_GOOD = 0;
    public static final int COMMENT_STAMP_AWESOME = 1;
    public static final int COMMENT_STAMP_PERFECT = 2;
    public static final int COMMENT_STAMP_GREAT = 3;
    public static final int COMMENT_STAMP_BAD = 4;
    public static final int COMMENT_STAMP_CHEERUP = 5;

    // 날씨 이미지 id를 반환
    public static int getWeatherResourceId(int which) {

        int resource;
        // Any code outside 1 to 5, negatives included, falls to the sunny image, so WEATHER_SUNNY
        // needs no case of its own.
        switch (which) {
            case WEATHER_CLOUD:
                resource = R.drawable.wth_cloud;
                break;
            case WEATHER_WINDY:
                resource = R.drawable.wth_wind;
                break;
            case WEATHER_RAINY:
                resource = R.drawable.wth_rain;
                break;
            case WEATHER_SNOWY:
                resource = R.drawable.wth_snow;
                break;
            case WEATHER_FOGGY:
                resource = R.drawable.wth_fog;
                break;
            default:
                resource = R.drawable.wth_sunny;
                break;
        }
        return resource;
    }

    public static String[] getWeatherStringArray(Context context) {
        // Reads the weather_list string array from the context's resources each time it is called.
        return context.getResources().getStringArray(R.array.weather_list);
    }

    public static Integer[] getWeatherArray() {
        // A new array is built on each call, so a caller may change it without affecting others.
        Integer[] resArray = {R.drawable.wth_sunny,
                R.drawable.wth_cloud,
                R.drawable.wth_wind,
                R.drawable.wth_rain,
                R.drawable.wth_snow,
                R.drawable.wth_fog};

        return resArray;
    }

    // 기분 이미지 id 반환
    public static int getMoodResourceId(int which) {

        int resource;
        // Unknown codes fall back to the MOOD_SINNAM image, the same one code 0 gets.
        switch (which) {
            case MOOD_SINNAM:
                resource = R.drawable.mood_sinnam;
                break;
            case MOOD_WOOWOOL:
                resource = R.drawable.mood_woowool;
                break;
            case MOOD_HIMDUM:
                resource = R.drawable.mood_himdum;
                break;
            case MOOD_OIROM:
                resource = R.drawable.mood_oirom;
                break;
            case MOOD_JJAJUNG:
                resource = R.drawable.mood_jjajung;
                break;
            case MOOD_HAPPY:
                resource = R.drawable.mood_happy;
                break;
            default:
                resource = R.drawable.mood_sinnam;
                break;
        }
        return resource;
    }

    public static Integer[] getMoodArray() {
        // Order follows MOOD_SINNAM through MOOD_HAPPY, so index i gives the same id as
        // getMoodResourceId(i).
        Integer[] resArray = {R.drawable.mood_sinnam,
                R.drawable.mood_woowool,
                R.drawable.mood_himdum,
                R.drawable.mood_oirom,
                R.drawable.mood_jjajung,
                R.drawable.mood_happy};

        return resArray;
    }

    public static String[] getMoodStringArray(Context context) {
        return context.getResources().getStringArray(R.array.mood_list);
    }

    // 답장스탬프 이미지 아이디 반환
    public static int getCommentStampResourceId(int which) {

        int resource;
        // Stamp drawables are numbered to match their codes, stamp_comment_0 for 0 through
        // stamp_comment_5 for 5, and any other value falls back to stamp_comment_0.
        switch (which) {
            case COMMENT_STAMP_GOOD:
                resource = R.drawable.stamp_comment_0;
                break;
            case COMMENT_STAMP_AWESOME:
                resource = R.drawable.stamp_comment_1;
                break;
            case COMMENT_STAMP_PERFECT:
                resource = R.drawable.stamp_comment_2;
                break;
            case COMMENT_STAMP_GREAT:
                resource = R.drawable.stamp_comment_3;
                break;
            case COMMENT_STAMP_BAD:
                resource = R.drawable.stamp_comment_4;
                break;
            case COMMENT_STAMP_CHEERUP:
                resource = R.drawable.stamp_comment_5;
                break;
            default:
                resource = R.drawable.stamp_comment_0;
                break;
        }
        return resource;
    }

    /**
     * The stamp codes have no SIZE constant, so the length of this array, 6, is the count of
     * stamps.
     */
    public static Integer[] getCommentStampArray() {
        Integer[] resArray = {R.drawable.stamp_comment_0,
                R.drawable.stamp_comment_1,
                R.drawable.stamp_comment_2,
                R.drawable.stamp_comment_3,
                R.drawable.stamp_comment_4,
                R.drawable.stamp_comment_5};

        return resArray;
    }

    public static String[] getCommentStampStringArray(Context context) {
        // Reads the comment_stamp_list string array from the context's resources each time it is
        // called.
        return context.getResources().getStringArray(R.array.comment_stamp_list);
    }
}
