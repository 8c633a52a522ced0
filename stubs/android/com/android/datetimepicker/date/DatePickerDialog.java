/*
 * Stand-in for the AOSP datetimepicker's DatePickerDialog (com.android.datetimepicker), which no
 * registry serves. The app only implements its callback and opens no picker, so it is the callback's
 * type alone.
 */
package com.android.datetimepicker.date;

public class DatePickerDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
