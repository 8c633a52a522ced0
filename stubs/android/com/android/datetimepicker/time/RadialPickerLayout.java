/*
 * Stand-in for the AOSP datetimepicker's RadialPickerLayout (com.android.datetimepicker), which no
 * registry serves: the time picker's view, which the app only receives as an argument of
 * TimePickerDialog.OnTimeSetListener and never uses.
 */
package com.android.datetimepicker.time;

public class RadialPickerLayout {
}
