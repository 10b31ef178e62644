// Stand-in for the DateTimeUtils library (com.github.thunder413.datetimeutils): turns a past date
// into a "time ago" text. Written from the app's callers.
package com.github.thunder413.datetimeutils;

import android.content.Context;

import java.util.Date;

public class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** Text for how long ago the date was, e.g. "just now", "5 min ago", "2 hr ago", "3 days ago". */
    public static String getTimeAgo(Context context, Date date, DateTimeStyle style) {
        if (date == null) {
            return "";
        }
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1) {
            return "just now";
        } else if (hours < 1) {
            return minutes + " min ago";
        } else if (days < 1) {
            return hours + " hr ago";
        } else if (days == 1) {
            return "1 day ago";
        } else if (days < 30) {
            return days + " days ago";
        } else if (days < 365) {
            long months = days / 30;
            return months == 1 ? "1 month ago" : months + " months ago";
        }
        long years = days / 365;
        return years == 1 ? "1 year ago" : years + " years ago";
    }
}
