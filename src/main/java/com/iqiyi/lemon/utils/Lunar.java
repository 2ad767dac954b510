/*
 * Converts a Gregorian calendar day into a lunar year, month, day and leap flag, and names the
 * festival that falls on it. The constructor first counts the whole days since the table's first
 * lunar new year. It then removes whole lunar years and months from that count, using the per-year
 * bit masks that the private helpers read. A year of 0 marks a date before the table's first day
 * or past its last year. In that case month and day stay 0 and getFestival returns an empty
 * string.
 */
package com.iqiyi.lemon.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The Chinese lunar date of a Gregorian day (years 1900 to 2049) and its traditional festival.
 */
public class Lunar {

    /**
     * One entry a lunar year from 1900: bits 15..4 tell whether months 1..12 have 30 days, bits
     * 3..0 give the leap month (0 for none), bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0
    };
    /**
     * Milliseconds in one day. Dividing by it is exact here because both ends of each difference
     * are UTC midnights, which have no daylight-saving shifts.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** 1900-01-31, the first day of lunar year 1900. */
    private static final long BASE = utcDay(1900, Calendar.JANUARY, 31);

    /**
     * Lunar year, or 0 when the date lies outside the table.
     */
    private int year;
    private int month;
    private int day;
    /**
     * True when month is the leap month that repeats the regular month of the same number.
     */
    private boolean leap;

    public Lunar(Calendar cal) {
        // The Calendar's own year, month and day are read again as a UTC midnight, so its time of
        // day and zone do not shift the count. 1900-01-31 gives 0 and 1900-02-01 gives 1.
        long offset = (utcDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)) - BASE) / DAY_MS;
        year = 1900;
        if (offset < 0) {
            year = 0;
            return;
        }
        // Removes whole lunar years until the remainder fits in the current one. The length check
        // ends the walk at the table's last year instead of indexing past it.
        while (year - 1900 < LUNAR_INFO.length && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        if (year - 1900 >= LUNAR_INFO.length) {
            year = 0;
            return;
        }
        // Months are walked in order. A leap month comes right after the regular month with the
        // same number, so it is tried only once that month is used up.
        int leapMonth = leapMonth(year);
        month = 1;
        while (true) {
            int days = monthDays(year, month);
            // For instance, if month 1 has 29 days and there is no leap month 1, an offset of 30
            // leaves 1 after month 1, which gives month 2, day 2.
            if (offset < days) {
                break;
            }
            offset -= days;
            if (month == leapMonth && !leap) {
                leap = true;
                days = leapDays(year);
                if (offset < days) {
                    break;
                }
                offset -= days;
            }
            // Cleared on every pass, so leap stays true only when the loop breaks inside the leap
            // month.
            leap = false;
            month++;
        }
        // The remaining offset counts from 0, hence the +1.
        day = (int) offset + 1;
    }

    /**
     * The festival of this lunar day, or "" when it is none or out of the table's range.
     */
    public String getFestival() {
        // Leap-month days and out-of-range dates never get a festival.
        if (year == 0 || leap) {
            return "";
        }
        // The last day of the twelfth month, with its length taken from the table. If a leap
        // twelfth month follows, that day is not the year's last, so it is skipped.
        if (month == 12 && day == monthDays(year, 12) && leapMonth(year) != 12) {
            return "除夕";
        }
        // Packs month and day into one key; for example, month 8, day 15 becomes 815.
        switch (month * 100 + day) {
            case 101:
                return "春节";
            case 115:
                return "元宵";
            case 505:
                return "端午";
            case 707:
                return "七夕";
            case 815:
                return "中秋";
            case 909:
                return "重阳";
            case 1208:
                return "腊八";
            default:
                return "";
        }
    }

    /**
     * Milliseconds at the given date's midnight in UTC; m counts from zero as in Calendar.
     */
    private static long utcDay(int y, int m, int d) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time of day, so only the given date counts.
        c.clear();
        c.set(y, m, d);
        return c.getTimeInMillis();
    }

    /**
     * Low four bits of the year's entry. y must lie between 1900 and 1900 plus the table length
     * minus one.
     */
    private static int leapMonth(int y) {
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    /**
     * 0 when the year has no leap month, so yearDays then adds nothing for it.
     */
    private static int leapDays(int y) {
        return leapMonth(y) == 0 ? 0 : ((LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29);
    }

    /**
     * Month m tests bit 16 - m: month 1 tests 0x8000 and month 12 tests 0x10.
     */
    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /**
     * The twelve regular months plus the leap month, if there is one.
     */
    private static int yearDays(int y) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum + leapDays(y);
    }
}
