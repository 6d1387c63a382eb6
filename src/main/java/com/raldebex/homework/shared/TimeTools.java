package com.raldebex.homework.shared;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Month and day names of the device language. Day arrays start with Sunday, as
 * Calendar.DAY_OF_WEEK - 1 indexes them.
 */
public class TimeTools {

    private static TimeTools instance;
    private Locale locale;
    private DateFormatSymbols symbols;

    private TimeTools(Context context) {
    }

    public static TimeTools getInstance(Context context) {
        if (instance == null) {
            instance = new TimeTools(context);
        }
        return instance;
    }

    /** Symbols follow a change of the default locale. */
    private DateFormatSymbols getSymbols() {
        if (symbols == null || !Locale.getDefault().equals(locale)) {
            locale = Locale.getDefault();
            symbols = DateFormatSymbols.getInstance(locale);
        }
        return symbols;
    }

    public String[] getMonthsFullName() {
        return Arrays.copyOf(getSymbols().getMonths(), 12);
    }

    public String[] getDaysShortName() {
        // DateFormatSymbols keeps the days at Calendar.SUNDAY (1) .. SATURDAY (7).
        return Arrays.copyOfRange(getSymbols().getShortWeekdays(), 1, 8);
    }

    public String[] getDaysFullName() {
        return Arrays.copyOfRange(getSymbols().getWeekdays(), 1, 8);
    }
}
