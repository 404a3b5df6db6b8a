/*
 * Shows a platform date picker and, once a day is picked, a 24-hour time picker. Both pickers
 * start from the options' date, hour and minute, or from the current moment when no options were
 * given. The picked day and time go to the callback registered through setCallback, and both
 * recurrence values are always null. Cancelling the date dialog reports onCancelled.
 */
package unnamed

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker
import java.util.Calendar

/**
 * Asks for a date, then a time, starting from the values in the "SUBLIME_OPTIONS" argument, and
 * hands both to the callback.
 */
class PickerDialogFragment : DialogFragment() {

    interface Callback {
        fun onCancelled()
        fun onDateTimeSet(selectedDate: SelectedDate?, hourOfDay: Int, minute: Int, recurrenceOption: SublimeRecurrencePicker.RecurrenceOption?, recurrenceRule: String?)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val options = arguments?.getParcelable<SublimeOptions>("SUBLIME_OPTIONS")
        val start = Calendar.getInstance()
        if (options != null) {
            start.timeInMillis = options.dateMillis
            start[Calendar.HOUR_OF_DAY] = options.hourOfDay
            start[Calendar.MINUTE] = options.minute
        }
        val dialog = DatePickerDialog(ctx, { _, year, month, day ->
            val date = Calendar.getInstance()
            // The picker's month is zero-based, like Calendar's, so it is set unchanged. The time
            // of day stays at the current clock time, and the picked hour and minute are passed on
            // separately.
            date.set(year, month, day)
            TimePickerDialog(ctx, { _, hour, minute ->
                callback?.onDateTimeSet(SelectedDate(date), hour, minute, null, null)
            }, start[Calendar.HOUR_OF_DAY], start[Calendar.MINUTE], true).show()
        }, start[Calendar.YEAR], start[Calendar.MONTH], start[Calendar.DAY_OF_MONTH])
        // A minDate of 0 or less leaves the picker unbounded. A positive value blocks every day
        // before it.
        if (options != null && options.minDate > 0) {
            dialog.datePicker.minDate = options.minDate
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback?.onCancelled()
    }
}
