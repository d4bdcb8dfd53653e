package com.pelvonia.hawking.dialogs.date

import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Base of the date and time pickers; the picker starts at calendar, which the caller sets before
 * showing it.
 */
abstract class DateTimePickerDialog : DialogFragment() {

    var calendar: Calendar = Calendar.getInstance()
}
