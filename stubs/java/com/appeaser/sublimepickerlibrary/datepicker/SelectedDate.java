// Stand-in for sublimepickerlibrary's SelectedDate: the date (or date range) the user picked.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
    private final Calendar firstDate;
    /**
     * There is no getter here; the library returns it from getSecondDate.
     */
    private final Calendar secondDate;

    public SelectedDate(Calendar date) {
        this(date, date);
    }

    public SelectedDate(Calendar firstDate, Calendar secondDate) {
        this.firstDate = firstDate;
        this.secondDate = secondDate;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }
}
