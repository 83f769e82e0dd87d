// Replacement for the fastaccess datetimepicker (not served here): a date picker and, with
// withTime, a time picker after it; the chosen values go to the activity's DatePickerCallback and
// TimePickerCallback.
package com.fastaccess.datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fastaccess.datetimepicker.callback.DatePickerCallback;
import com.fastaccess.datetimepicker.callback.TimePickerCallback;

import java.util.Calendar;

public class DatePickerFragmentDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DateTimeBuilder builder = DateTimeBuilder.newInstance();

    public static DatePickerFragmentDialog newInstance(DateTimeBuilder builder) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.builder = builder;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(builder.selectedDate);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (builder.maxDate > 0) {
            dialog.getDatePicker().setMaxDate(builder.maxDate);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        final Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth);
        final long date = c.getTimeInMillis();
        final Object callback = getActivity();
        if (callback instanceof DatePickerCallback) {
            ((DatePickerCallback) callback).onDateSet(date);
        }
        if (builder.withTime) {
            Calendar selected = Calendar.getInstance();
            selected.setTimeInMillis(builder.selectedDate);
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    if (callback instanceof TimePickerCallback) {
                        ((TimePickerCallback) callback).onTimeSet(date, c.getTimeInMillis());
                    }
                }
            }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), builder.is24Hours).show();
        }
    }
}
