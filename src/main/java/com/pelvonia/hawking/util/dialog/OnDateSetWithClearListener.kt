/*
 * Date-set listener that also receives a callback when the date is cleared.
 */
package com.pelvonia.hawking.util.dialog

import android.app.DatePickerDialog

interface OnDateSetWithClearListener : DatePickerDialog.OnDateSetListener, DateTimeSetListener {

    fun onDateClear()
}
