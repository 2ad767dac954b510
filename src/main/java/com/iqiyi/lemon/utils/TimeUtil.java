/*
 * Converts between epoch milliseconds, Date values and formatted strings, using Calendar and
 * SimpleDateFormat in the device's default time zone. Several helpers accept numeric strings and
 * forward to the long-based overloads; they swallow parse errors and return a fallback instead.
 * getFestival combines fixed Gregorian checks with the Lunar class.
 */
package com.iqiyi.lemon.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Default pattern for the string-parsing methods that take no explicit format.
     */
    final static String FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";


    public static String formatDate(long now){
        Date d = getDate(now);
        int month = getMonth(d);
        int day = getDay(d);
        // Fields are separated by two spaces, and month and day are zero-padded, so month 3, day 7
        // prints as "03  07" after the year; the month is 1-based from getMonth.
        return String.format("%d  %02d  %02d",getYear(d),month,day);
    }

    public static String formatDate(String string){
        String date = "";
        try{
            // A non-numeric string prints the stack trace and returns an empty string.
            date = formatDate(Long.parseLong(string));
        }catch (Exception e){
            e.printStackTrace();
        }

        return date;
    }

    public static Date getDate(long timestamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c.getTime();
    }


    public static int getYear(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR);
    }
    public static int getMonth(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar.MONTH counts from 0, so 1 is added to make January 1.
        return c.get(Calendar.MONTH)+1;

    }
    public static int getDay(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.DATE);
    }
    public static int getHour(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY);
    }
    public static int getMinute(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.MINUTE);
    }
    public static int getSecond(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.SECOND);
    }
    public static long getMillis(Date d){
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Round-trips through Calendar and returns the same instant as the Date's own time.
        return c.getTimeInMillis();
    }

    /**
     * 输入毫秒数 输出00:00格式的时间
     * eg. 30000毫秒，输出格式：00:30
     *    120000毫秒，输出格式：02:00
     * @param timeStr
     * @return
     */
    public static String formatDuration(String timeStr){
        String result = null;

        // Null, blank or "null" input and unparseable text all return null rather than an empty
        // string.
        if (StringUtil.isValid(timeStr)){
            try{
                long ms = Long.parseLong(timeStr);
                result =formatDuration(ms);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
    public static String formatDuration(long ms){
        String result = "";
        // Leftover milliseconds are truncated. For 3725000 ms: hour 1, min 2, second 5, giving
        // "01:02:05"; with zero hours only minutes and seconds are printed.
        long hour = ms / (1000 * 60 * 60);
        long min = ms % (1000 * 60 * 60) / (1000 * 60);
        long second = ms % (1000 * 60) / (1000);

        if (hour == 0)
            result = formatTwoDigits(min) + ":" + formatTwoDigits(second);
        else
            result = formatTwoDigits(hour) + ":" + formatTwoDigits(min) + ":" + formatTwoDigits(second);
        return result;
    }

    public static String formatTwoDigits(long num){
        // Pads single digits with a leading zero; larger values print in full, so 125 hours shows
        // as "125".
        return (num < 10) ? "0" + num : ""+num;
    }

    /**
     * 返回该时间对应的节日名称，元旦和国庆直接判断，其余由农历计算
     * @param now
     * @return
     */
    public static String getFestival(long now){
        Date d = getDate(now);
        int d1 = getDay(d);
        int m1 = getMonth(d);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        String lunar = "";
        // January 1 and October 1 are detected by calendar month and day; every other day takes
        // its value from Lunar's getFestival for the same Calendar.
        if (m1 == 1 && d1 == 1){
            lunar = "元旦";
        }else if (m1 == 10 && d1 == 1){
            lunar = "国庆";
        }else{
            Lunar l = new Lunar(c);
            lunar = l.getFestival();
        }

        return lunar;
    }

    public static String getFestival(String dest){
        String festival = "";
        try{
            long date = Long.parseLong(dest);
            // Non-numeric input yields an empty string after the stack trace is printed.
            festival = getFestival(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return festival;
    }

    public static long getMillis(String dest){
        return getMillis(dest,FORMAT_STRING);
    }


    public static long getMillis(String dest, final String format){
        long millis = 0L;
        // A new SimpleDateFormat is created per call, so no instance is shared; that class does
        // not support concurrent use across threads.
        SimpleDateFormat f = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = f.parse(dest);
            // On parse failure millis stays 0, which cannot be told apart from the epoch itself.
            millis = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static Date getDate(String dest) {
        SimpleDateFormat f = new SimpleDateFormat(FORMAT_STRING);
        Date d = null;
        try {
            // Unlike getMillis, a parse failure here returns null.
            d = f.parse(dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

}
