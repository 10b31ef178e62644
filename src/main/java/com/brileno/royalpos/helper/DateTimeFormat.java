package com.brileno.royalpos.helper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time patterns used across the app, named after their patterns, plus the date and time
 * pickers that fill a field with the chosen value.
 */
public class DateTimeFormat {
    /** Server and database form. */
    public SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public SimpleDateFormat yyyy = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    /** Digits only: the date part of order numbers. */
    public SimpleDateFormat ddMMyy = new SimpleDateFormat("ddMMyy", Locale.ENGLISH);
    /** Week day name, matched against English day names. */
    public SimpleDateFormat eeee = new SimpleDateFormat("EEEE", Locale.ENGLISH);
    /** Display forms. */
    public SimpleDateFormat ddMMMMyyyy = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
    public SimpleDateFormat ddMMMyyyy = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public SimpleDateFormat ddMMyyyy = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    public SimpleDateFormat dmyhms = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    public SimpleDateFormat dmyhm = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
    public SimpleDateFormat dmYHm = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
    public SimpleDateFormat dmYhm = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
    public SimpleDateFormat hm = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    public SimpleDateFormat hmaedmy = new SimpleDateFormat("hh:mm a, EEE dd-MM-yyyy", Locale.ENGLISH);

    /** Parses strDate with format; null when it does not match. */
    public Date convertStringToDate(String strDate, SimpleDateFormat format) {
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Opens a date picker on calendar and, when withTime is set, a time picker after it. The
     * chosen moment is shown in view as displayFmt and, when tagFmt is given, kept in the view's
     * tag as tagFmt. maxDate and minDate bound the choice; 0 leaves that side open.
     */
    public void openDateTimePicker(final Context context, final TextView view, final SimpleDateFormat displayFmt,
                                   final SimpleDateFormat tagFmt, long maxDate, long minDate,
                                   final Calendar calendar, final boolean withTime) {
        DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (withTime) {
                new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    setValue(view, displayFmt, tagFmt, calendar.getTime());
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            } else {
                setValue(view, displayFmt, tagFmt, calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDate != 0)
            dialog.getDatePicker().setMaxDate(maxDate);
        if (minDate != 0)
            dialog.getDatePicker().setMinDate(minDate);
        dialog.show();
    }

    /** Opens a time picker on calendar; the result goes to the field as with openDateTimePicker. */
    public void openTimePicker(Context context, final EditText view, final SimpleDateFormat displayFmt,
                               final SimpleDateFormat tagFmt, final Calendar calendar) {
        new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            setValue(view, displayFmt, tagFmt, calendar.getTime());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    private void setValue(TextView view, SimpleDateFormat displayFmt, SimpleDateFormat tagFmt, Date date) {
        if (tagFmt != null)
            view.setTag(tagFmt.format(date));
        view.setText(displayFmt.format(date));
    }
}
