// Replacement for the fastaccess datetimepicker (not served here): told the chosen date and the
// chosen date-time, both in milliseconds.
package com.fastaccess.datetimepicker.callback;

public interface TimePickerCallback {
    void onTimeSet(long date, long time);
}
