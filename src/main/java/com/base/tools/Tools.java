/*
 * Static helpers for date work and text fetching. They give the Chinese weekday name for a
 * Calendar day-of-week and the whole days from today to a date. A blocking HTTP GET returns the
 * body as UTF-8 text.
 */
package com.base.tools;

import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class Tools {

    /**
     * Takes Calendar.DAY_OF_WEEK, where 1 is Sunday, and gives 星期日 .. 星期六.
     */
    public static String getWeek(int nDayOfWeek) {
        // nDayOfWeek must be 1..7. For example, 4 (Wednesday) gives charAt(3), which is 三. Any
        // value outside 1..7 throws.
        return "星期" + "日一二三四五六".charAt(nDayOfWeek - 1);
    }

    /**
     * Days from today to the given date, the month counted 1 to 12: positive in the future, 0
     * today, negative in the past.
     */
    public static int calculatorDay(int nYear, int nMonth, int nDay) {
        // today is midnight of the current local date, with other fields cleared, so only the date
        // part counts.
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Cloned so that date shares today's time zone and has a zero time of day.
        Calendar date = (Calendar) today.clone();
        // Calendar is lenient by default, so an out-of-range day rolls over: (2023, 2, 30) becomes
        // 2 March.
        date.set(nYear, nMonth - 1, nDay);
        // Rounded, as a day across a daylight-saving change is an hour shorter or longer.
        return (int) Math.round((date.getTimeInMillis() - today.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    /**
     * GETs the url and gives the body, or "" on any failure. Blocks, so it runs off the UI thread.
     */
    public static String httpGet(String strUrl) {
        try (InputStream in = new URL(strUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any value of 0 or
            // less.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
