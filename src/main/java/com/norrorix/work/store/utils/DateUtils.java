package com.norrorix.work.store.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateUtils {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    // "yyyy-MM-dd" of the day `days` days after the given "yyyy-MM-dd HH:mm:ss"; "" if unparsable
    public static String getEndDate(String startDateTime, int days) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(startDateTime));
            // Calendar carries the added days over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    // "date" (yyyy-MM-dd) and "week" (星期X) of a time in milliseconds
    public static HashMap<String, String> getDateAndWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        HashMap<String, String> map = new HashMap<>();
        map.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis)));
        // DAY_OF_WEEK is 1 for Sunday, so index 0 is 星期日.
        map.put("week", WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        return map;
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        // Example: "08:30" → 510. Text without a colon or with non-digits throws.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    // minutes from start to end ("HH:mm"); negative when end is earlier
    public static int getMinutesBetween(String start, String end) {
        return toMinutes(end) - toMinutes(start);
    }

    // "HH:mm" the given minutes later, wrapping past midnight
    public static String addMinutes(String time, int minutes) {
        // Adding 1440 before the second modulo keeps negatives in range. Examples: "23:30" + 45 →
        // "00:15", "00:10" − 30 → "23:40".
        int total = ((toMinutes(time) + minutes) % 1440 + 1440) % 1440;
        return String.format(Locale.CHINA, "%02d:%02d", total / 60, total % 60);
    }

    // > 0 when end is after start, 0 when equal, < 0 when end is earlier (e.g. wrapped past midnight)
    public static int compareTime(String start, String end) {
        // No wrapping here: "23:00" to "01:00" gives -1.
        return Integer.signum(getMinutesBetween(start, end));
    }
}
