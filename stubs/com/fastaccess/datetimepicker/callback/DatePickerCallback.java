// Replacement for the fastaccess datetimepicker (not served here): told the chosen date.
package com.fastaccess.datetimepicker.callback;

public interface DatePickerCallback {
    void onDateSet(long date);
}
