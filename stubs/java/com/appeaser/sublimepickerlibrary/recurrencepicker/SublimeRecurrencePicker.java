// Stand-in for sublimepickerlibrary's SublimeRecurrencePicker: only the repeat choice type the app receives.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {
    public enum RecurrenceOption {
        /**
         * Only this value exists here, while the library's enum also has repeating choices such as
         * daily and weekly.
         */
        DOES_NOT_REPEAT
    }
}
