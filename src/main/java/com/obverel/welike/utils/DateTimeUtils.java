package com.obverel.welike.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting in the device's time zone.
 */
public class DateTimeUtils {
    public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_SHORT = "yyyy-MM-dd";

    public static String getNow() {
        return getNow(FORMAT_LONG);
    }

    public static String getNow(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * A chat time: "HH:mm" today, "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd HH:mm".
     */
    public static String getAtTime(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(timeMillis);
        String format;
        if (now.get(Calendar.YEAR) != at.get(Calendar.YEAR)) {
            format = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != at.get(Calendar.DAY_OF_YEAR)) {
            format = "MM-dd HH:mm";
        } else {
            format = "HH:mm";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(at.getTime());
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String getHMS(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * True when dateTime is a real date and time in "yyyy-MM-dd HH:mm".
     */
    public static boolean isValidDateTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(dateTime, position) != null && position.getIndex() == dateTime.length();
    }

    /**
     * Hours from begin to end, both in the given pattern, with the fraction kept: 90 minutes gives
     * 1.5. Unparsable text counts as no time.
     */
    public static double dateDiff_toHour(String begin, String end, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            long diff = format.parse(end).getTime() - format.parse(begin).getTime();
            return diff / (1000.0 * 60 * 60);
        } catch (ParseException e) {
            return 0;
        }
    }
}
