/*
 * Shows a date picker inside an AlertDialog with clear, cancel and confirm actions. setListener
 * must run before the dialog is created, because onCreateDialog throws IllegalStateException when
 * no listener is set. The picker starts at the date in the inherited calendar. Confirm passes the
 * picker's year, month and day to onDateSet, clear calls onDateClear, and each action dismisses
 * the dialog.
 */
package com.pelvonia.hawking.dialogs.date

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.DialogDatePickerBinding
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import java.util.Calendar

class DatePickerDialog : DateTimePickerDialog() {

    private var listener: OnDateSetWithClearListener? = null

    private fun createDatePickerDialog(listener: OnDateSetWithClearListener, y: Int, m: Int, d: Int): Dialog {

        val binding = DialogDatePickerBinding.inflate(LayoutInflater.from(context))

        with(binding) {
            picker.updateDate(y, m, d)
            tvClear.setOnClickListener {
                listener.onDateClear()
                dismiss()
            }
            tvCancel.setOnClickListener { dismiss() }
            tvPositive.setOnClickListener {
                with(picker) {
                    // month is zero-based, matching the Calendar.MONTH value used to seed the
                    // picker; for example, March arrives as 2.
                    listener.onDateSet(this, year, month, dayOfMonth)
                }
                dismiss()
            }
        }

        return AlertDialog.Builder(requireActivity(), R.style.pickerDialog)
                .setView(binding.root).create()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDatePickerDialog(
                listener ?: throw IllegalStateException("listener is uninitialized."),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
    }

    fun setListener(listener: OnDateSetWithClearListener) {
        this.listener = listener
    }
}
