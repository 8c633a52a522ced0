/*
 * Stand-in for the AOSP datetimepicker's TimePickerDialog (com.android.datetimepicker), which no
 * registry serves. The app only implements its callback and opens no picker, so it is the callback's
 * type alone.
 */
package com.android.datetimepicker.time;

public class TimePickerDialog {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }
}
