// Replacement for the fastaccess datetimepicker (not served here): what the picker starts with.
package com.fastaccess.datetimepicker;

public class DateTimeBuilder {
    boolean withTime;
    boolean is24Hours;
    long selectedDate = System.currentTimeMillis();
    long maxDate;

    public static DateTimeBuilder newInstance() {
        return new DateTimeBuilder();
    }

    public DateTimeBuilder withTime(boolean withTime) {
        this.withTime = withTime;
        return this;
    }

    public DateTimeBuilder with24Hours(boolean is24Hours) {
        this.is24Hours = is24Hours;
        return this;
    }

    public DateTimeBuilder withSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
        return this;
    }

    public DateTimeBuilder withMaxDate(long maxDate) {
        this.maxDate = maxDate;
        return this;
    }
}
