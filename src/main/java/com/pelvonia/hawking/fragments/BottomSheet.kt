/*
 * Shows a bottom sheet dialog with a title and a vertical list of icon-and-text rows built from
 * menuItems, reports the tapped row's index to a listener, then closes. Callers set
 * bottomSheetTitle, menuItems and the listener before the view is created, because onViewCreated
 * reads them once to fill the inflated layout. show skips adding a second copy when a fragment
 * with the same tag already exists. onStart narrows the dialog window to a dimension resource
 * width when that width is positive.
 */
package com.pelvonia.hawking.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelvonia.hawking.R

class BottomSheet : BottomSheetDialogFragment() {

    private var onBottomSheetMenuItemTapListener: OnBottomSheetMenuItemTapListener? = null
    public var bottomSheetTitle: String = ""
    public var menuItems: List<IconTextItem> = emptyList()

    /**
     * Labels built by the last setMenuItems call, kept so their click listeners can be detached
     * before the rows are rebuilt.
     */
    private val labels: MutableList<TextView> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle()
        setMenuItems()
    }

    override fun show(manager: FragmentManager, tag: String?) {

        // Prevent multiple duplicate dialog fragments
        val _tag: Fragment? = manager.findFragmentByTag(tag)
        if (_tag != null) return
        super.show(manager, tag)
    }

    override fun onStart() {
        super.onStart()

        // Control the width of this bottom sheet
        val width = resources?.getDimension(R.dimen.bottom_sheet_width)?.toInt()
        // A width of zero or less keeps the dialog's default window layout.
        if (width != null && width > 0) {
            dialog?.window?.setLayout(width, ConstraintLayout.LayoutParams.MATCH_PARENT)
        }
    }

    fun setOnBottomSheetMenuItemTapListener(listener: OnBottomSheetMenuItemTapListener) {
        onBottomSheetMenuItemTapListener = listener
    }

    private fun setTitle() {
        // Set the value for Title
        val title: TextView? = view?.findViewById(R.id.bottomSheetTitle)
        title?.text = bottomSheetTitle
    }

    private fun setMenuItems() {

        // Go around clearing label references
        for (label in labels) {
            label.setOnClickListener(null)
        }

        // On bottom sheet reload, clear label references
        labels.clear()
        val container: LinearLayout? = view?.findViewById(R.id.bottomSheetContainer)

        // For each menu item, build a text control and append
        for ((i, item) in menuItems.withIndex()) {
            val label = TextView(context)
            // Only the last row gets 30 px of bottom padding instead of 15; with three items,
            // index 2 gets 30 and indexes 0 and 1 get 15.
            val padding = if(i == menuItems.size - 1) 30 else 15
            label.text = item.text
            label.isSingleLine = true
            label.ellipsize = TextUtils.TruncateAt.END
            label.setPadding(0, 0, 0, padding)
            label.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            item.icon.setBounds(0, 0, item.icon.intrinsicWidth, item.icon.intrinsicHeight)
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon,null,null,null);
            label.compoundDrawablePadding = 15
            // Reports the row's position i rather than anything stored in the item, and dismisses
            // the sheet even when no listener is set.
            label.setOnClickListener {
                onBottomSheetMenuItemTapListener?.onBottomSheetMenuItemTapped(i)
                dismiss()
            }
            container?.addView(label)
            labels.add(label)
        }
    }
}
