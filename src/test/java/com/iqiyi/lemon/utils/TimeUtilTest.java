package com.iqiyi.lemon.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * The festival a photo's day shows on the local album's timeline: New Year's and National Day by
 * the calendar, the others by the lunar calendar (none in a leap month).
 */
public class TimeUtilTest {

    private static String festival(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 15, 30);
        return TimeUtil.getFestival(c.getTimeInMillis());
    }

    @Test
    public void festivalsBySolarAndLunarCalendar() {
        assertEquals("元旦", festival(2024, 1, 1));
        assertEquals("国庆", festival(2024, 10, 1));
        assertEquals("春节", festival(2024, 2, 10));
        assertEquals("除夕", festival(2024, 2, 9));
        assertEquals("除夕", festival(2025, 1, 28)); // the last day of a 29-day twelfth month
        assertEquals("中秋", festival(2024, 9, 17));
        assertEquals("端午", festival(2023, 6, 22));
        assertEquals("重阳", festival(2014, 10, 2));
        assertEquals("", festival(2014, 11, 1)); // the 9th of the leap ninth month
        assertEquals("", festival(2024, 3, 5));
        assertEquals("", TimeUtil.getFestival("not a time"));
    }
}
