// Stand-in for the DateTimeUtils library (com.github.thunder413.datetimeutils): the style of a
// "time ago" text. Written from the app's callers.
package com.github.thunder413.datetimeutils;

public enum DateTimeStyle {
    /** Short text such as "5 min ago". */
    AGO_SHORT_STRING
}
