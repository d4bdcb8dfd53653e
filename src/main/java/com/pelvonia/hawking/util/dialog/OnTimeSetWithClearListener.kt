/*
 * Time-set listener that also receives a callback when the time is cleared.
 */
package com.pelvonia.hawking.util.dialog

import android.app.TimePickerDialog

interface OnTimeSetWithClearListener : TimePickerDialog.OnTimeSetListener, DateTimeSetListener {

    fun onTimeClear()
}
