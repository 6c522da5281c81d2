package com.dorretra.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts the date and time strings of the server and the forms. The server sends datetimes as
 * "yyyy-MM-dd HH:mm:ss" and dates as "yyyy-MM-dd"; requests use "yyyy-MM-dd" and "HH:mm:ss".
 * Every method accepts either server form. Nothing throws: a null input gives "", and a value in
 * no known form is returned unchanged.
 */
public class CustomDateTime {

    /**
     * The server's datetime form, also the form of created_date and getCurrentTime.
     */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm:ss";
    /**
     * The form ClassScheduleActivity formats today in before sendFormat.
     */
    private static final String SCHEDULE_NOW = "MMM d,yyyy HH:mm:ss";

    /**
     * Shown dates, e.g. "05-Mar-2025", as the date filters of the list screens show them.
     */
    private static final String DISPLAY_DATE = "dd-MMM-yyyy";
    /**
     * Shown times, e.g. "10:00", joined as "10:00 - 11:00".
     */
    private static final String DISPLAY_TIME = "HH:mm";
    /**
     * The date field of the class form, the same form its date picker writes.
     */
    private static final String PICKER_DATE = "dd-MM-yyyy";
    /**
     * The ends of the schedule's date-window label, e.g. "05 Mar - 12 Mar".
     */
    private static final String WINDOW_LABEL = "dd MMM";

    /**
     * Days between the two ends of a schedule window, and the step of the window arrows.
     */
    private static final int WINDOW_DAYS = 7;

    /**
     * Whole datetimes are tried before dates, and each form must match the whole string.
     */
    private static final String[] DATE_FORMS = {SERVER_DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm", SERVER_DATE, PICKER_DATE};

    public CustomDateTime() {
    }

    /**
     * Server date or datetime to the shown date, e.g. "2025-03-05 10:00:00" to "05-Mar-2025".
     */
    public String changeDateFormat(String date) {
        return convert(date, DATE_FORMS, DISPLAY_DATE, Locale.getDefault());
    }

    /**
     * Server datetime to the shown time, e.g. "2025-03-05 10:00:00" to "10:00".
     */
    public String changeTimeFormat(String dateTime) {
        return convert(dateTime, timeForms(), DISPLAY_TIME, Locale.getDefault());
    }

    /**
     * Date or datetime to the class form's "dd-MM-yyyy". A booking datetime and a plain
     * occurrence date of the same day give the same text, so the two can be compared.
     */
    public String changeDate(String date) {
        return convert(date, DATE_FORMS, PICKER_DATE, Locale.ENGLISH);
    }

    /**
     * Datetime to the request time "HH:mm:ss", the form the time pickers write.
     */
    public String changeTime(String dateTime) {
        return convert(dateTime, timeForms(), TIME, Locale.ENGLISH);
    }

    /**
     * Date or datetime to the request date "yyyy-MM-dd".
     */
    public String sendDateFormat(String date) {
        return convert(date, DATE_FORMS, SERVER_DATE, Locale.ENGLISH);
    }

    /**
     * "MMM d,yyyy HH:mm:ss" (English month names) to the request date "yyyy-MM-dd", the form the
     * schedule window is kept and sent in.
     */
    public String sendFormat(String date) {
        return convert(date, new String[]{SCHEDULE_NOW, SERVER_DATE_TIME, SERVER_DATE}, SERVER_DATE, Locale.ENGLISH);
    }

    /**
     * Moves a "yyyy-MM-dd" date forward by one schedule window.
     */
    public String addDays(String date) {
        return shiftDays(date, WINDOW_DAYS);
    }

    /**
     * Moves a "yyyy-MM-dd" date back by one schedule window.
     */
    public String subDays(String date) {
        return shiftDays(date, -WINDOW_DAYS);
    }

    /**
     * Request date to one end of the schedule's window label, e.g. "2025-03-05" to "05 Mar".
     */
    public String changeDayMonthFormat(String date) {
        return convert(date, DATE_FORMS, WINDOW_LABEL, Locale.getDefault());
    }

    /**
     * Now, in the server's datetime form, which is also the form of created_date.
     */
    public String getCurrentTime() {
        return format(new Date(), SERVER_DATE_TIME, Locale.ENGLISH);
    }

    /**
     * How long before now createdDate was, e.g. "Just now", "5 mins ago", "3 hours ago",
     * "Yesterday" or "4 days ago". Anything a week old or more shows its date. A time ahead of
     * now counts as just now, and an unreadable time gives "".
     */
    public String getDifference(String now, String createdDate) {
        Date current = parse(now, DATE_FORMS, Locale.ENGLISH);
        Date created = parse(createdDate, DATE_FORMS, Locale.ENGLISH);
        if (created == null) {
            return "";
        }
        if (current == null) {
            current = new Date();
        }
        long seconds = (current.getTime() - created.getTime()) / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1) {
            return "Just now";
        } else if (hours < 1) {
            return minutes == 1 ? "1 min ago" : minutes + " mins ago";
        } else if (days < 1) {
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        } else if (days == 1) {
            return "Yesterday";
        } else if (days < 7) {
            return days + " days ago";
        }
        return format(created, DISPLAY_DATE, Locale.getDefault());
    }

    private String shiftDays(String date, int days) {
        Date parsed = parse(date, DATE_FORMS, Locale.ENGLISH);
        if (parsed == null) {
            return date == null ? "" : date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        calendar.add(Calendar.DATE, days);
        return format(calendar.getTime(), SERVER_DATE, Locale.ENGLISH);
    }

    /**
     * The time methods also take a bare "HH:mm:ss" or "HH:mm".
     */
    private static String[] timeForms() {
        return new String[]{SERVER_DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", TIME, "HH:mm"};
    }

    private static String convert(String value, String[] from, String to, Locale outLocale) {
        if (value == null) {
            return "";
        }
        Date date = parse(value, from, Locale.ENGLISH);
        return date == null ? value : format(date, to, outLocale);
    }

    /**
     * Returns null when value matches none of the forms in full.
     */
    private static Date parse(String value, String[] forms, Locale locale) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        for (String form : forms) {
            SimpleDateFormat sdf = new SimpleDateFormat(form, locale);
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = sdf.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    private static String format(Date date, String form, Locale locale) {
        return new SimpleDateFormat(form, locale).format(date);
    }
}
