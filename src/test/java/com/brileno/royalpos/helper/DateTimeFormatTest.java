/*
 * Checks DateTimeFormat's shared formatters against one stored timestamp, and its date picker
 * against a plain field. The picker must write the display form as the field's text and the server
 * form as the field's tag.
 */
package com.brileno.royalpos.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** The date forms as the screens use them: stored "yyyy-MM-dd HH:mm:ss" times shown in display forms. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeFormatTest {
    final DateTimeFormat dtf = new DateTimeFormat();

    @Test
    public void storedTimesConvertToTheDisplayForms() {
        // One timestamp parsed with the stored pattern is formatted through each display pattern.
        // In the hm form the 24-hour time comes out on a 12-hour clock: 14:07 becomes 02:07 PM.
        Date d = dtf.convertStringToDate("2024-03-05 14:07:09", dtf.ymdhms);
        assertEquals("05 March 2024", dtf.ddMMMMyyyy.format(d));
        assertEquals("05-03-2024 14:07:09", dtf.dmyhms.format(d));
        assertEquals("02:07 PM", dtf.hm.format(d));
        assertEquals("Tuesday", dtf.eeee.format(d));
        assertEquals("050324", dtf.ddMMyy.format(d));
        assertEquals("2024-03-05", dtf.yyyyMMdd.format(d));
        // A string not in the stored pattern gives null rather than an exception, so callers of
        // convertStringToDate must check the result.
        assertNull(dtf.convertStringToDate("05/03/2024", dtf.ymdhms));
    }

    @Test
    public void datePickerFillsTheFieldAndItsServerTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = new TextView(activity);
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 5);
        // The calendar only sets the day the picker opens on. The test then moves the picker to
        // another day, so the asserts pass only if the picker's final date is what gets written
        // back.
        dtf.openDateTimePicker(activity, field, dtf.ddMMMMyyyy, dtf.yyyyMMdd, 0, 0, cal, false);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.APRIL, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09 April 2024", field.getText().toString());
        assertEquals("2024-04-09", field.getTag());
    }
}
