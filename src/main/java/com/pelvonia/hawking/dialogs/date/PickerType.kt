/*
 * Picks the dialog class for date or time input. The listener is cast to the matching specific
 * listener type, so a listener that does not implement it causes a ClassCastException.
 */
package com.pelvonia.hawking.dialogs.date

import com.pelvonia.hawking.util.dialog.DateTimeSetListener
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener

enum class PickerType {
    DATE, TIME;

    fun buildPickerDialog(listener: DateTimeSetListener): DateTimePickerDialog {
        return when (this) {
            DATE -> DatePickerDialog().apply { setListener(listener as OnDateSetWithClearListener) }
            TIME -> TimePickerDialog().apply { setListener(listener as OnTimeSetWithClearListener) }
        }
    }

}
