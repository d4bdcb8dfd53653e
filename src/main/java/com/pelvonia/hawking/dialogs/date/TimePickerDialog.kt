/*
 * Shows a time picker inside an AlertDialog with clear, cancel and confirm actions. A listener
 * must be set before onCreateDialog runs, or it throws IllegalStateException. The picker starts at
 * the inherited calendar's hour and minute. Confirm reports the picker's hour and minute through
 * onTimeSet, clear calls onTimeClear, and each action dismisses the dialog.
 */
package com.pelvonia.hawking.dialogs.date

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.DialogTimePickerBinding
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import java.util.Calendar

class TimePickerDialog : DateTimePickerDialog() {

    private var listener: OnTimeSetWithClearListener? = null

    private fun createDialog(listener: OnTimeSetWithClearListener, h: Int, m: Int, is24H: Boolean): Dialog {

        val binding = DialogTimePickerBinding.inflate(LayoutInflater.from(context))

        with(binding) {
            with(picker) {
                // The 12- or 24-hour display follows the device setting, but hour stays in the
                // 0–23 range either way; for example, 2 PM is seeded and reported as 14.
                setIs24HourView(is24H)
                hour = h
                minute = m
            }
            tvClear.setOnClickListener {
                listener.onTimeClear()
                dismiss()
            }
            tvCancel.setOnClickListener { dismiss() }
            tvPositive.setOnClickListener {
                with(picker) {
                    listener.onTimeSet(this, hour, minute)
                }
                dismiss()
            }
        }

        return AlertDialog.Builder(requireActivity(), R.style.pickerDialog)
                .setView(binding.root).create()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // HOUR_OF_DAY, not HOUR, supplies the 0–23 value that the picker's hour setter expects.
        return createDialog(
                listener ?: throw IllegalStateException("listener is uninitialized."),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context))
    }

    fun setListener(listener: OnTimeSetWithClearListener) {
        this.listener = listener
    }
}
