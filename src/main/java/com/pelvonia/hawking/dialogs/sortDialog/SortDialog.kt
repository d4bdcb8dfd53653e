/*
 * Shows a full-screen list of sort columns, reports the column and order the user picks, then
 * closes itself. newInstance sets the vertical anchor, and setSortDefs merges the column defs into
 * one SortViewItem per column. Taps from the view holders come back through didSelectColumnDef,
 * which builds a SortAttribute, hands it to the delegate, rebinds the list to highlight it and
 * schedules dismissal. setSortDefs must run before onViewCreated, because setupUI reads the
 * lateinit current attribute.
 */
package com.pelvonia.hawking.dialogs.sortDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.DialogFragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.DialogSortBinding
import com.pelvonia.hawking.model.CollectionSceneSortColumnDef
import com.pelvonia.hawking.model.CollectionSceneSortDef
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortColumn
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder

class SortDialog : DialogFragment(), SortItemsAdapter.Delegate {
    interface Delegate {
        fun didSelectSortAttribute(sortAttribute: SortAttribute)
    }

    private lateinit var binding: DialogSortBinding

    /**
     * The adapter holds this same list object, so setSortDefs refills it in place.
     */
    private val items = mutableListOf<SortViewItem>()
    private var adapter: SortItemsAdapter? = null
    /**
     * Vertical centre for the list, set only by newInstance.
     */
    private var positionY = 0

    var delegate: Delegate? = null
    private lateinit var currentSortAttribute: SortAttribute

    fun setSortDefs(sortDefs: List<CollectionSceneSortDef>, currentSortAttribute: SortAttribute) {
        this.currentSortAttribute = currentSortAttribute

        items.clear()
        // Sort defs sharing the same column are merged into one item with several orders
        sortDefs.forEach { sortDef ->
            var index = items.indexOfFirst {
                val shouldBeMerge = (it.sortColumnDef == sortDef.sortColumnDef)
                shouldBeMerge
            }

            if (index == -1) {
                items.add(SortViewItem(
                    sortColumnDef = sortDef.sortColumnDef,
                    order = sortDef.order
                ))
            } else {
                items[index].orders.add(sortDef.order)
            }
        }

        // Before the view exists the adapter is null, and setupUI binds these items later.
        adapter?.bind(items, currentSortAttribute)
    }

    override fun didSelectColumnDef(columnDef: CollectionSceneSortColumnDef, sortOrder: SortOrder) {
        updateCurrentSort(columnDef, sortOrder)
    }

    private fun updateCurrentSort(sortColumnDef: CollectionSceneSortColumnDef,
                                  order: SortOrder) {
        val columnId = sortColumnDef.columnDef.id
        val secondaryColumn = sortColumnDef.secondaryColumn?.let {
            SortColumn.SecondaryColumn(
                id = it.columnDef.id,
                reverse = it.reverse
            )
        }
        val column = SortColumn(columnId = columnId, secondaryColumn = secondaryColumn)
        val key = SortKey.Column(column)
        val currentSortAttribute = SortAttribute(key = key, order = order)
        this.currentSortAttribute = currentSortAttribute
        delegate?.didSelectSortAttribute(currentSortAttribute)
        adapter?.bind(items, this.currentSortAttribute)
        // The rebound list shows the new highlight for 200 ms before dismissCallback closes the
        // dialog.
        view?.postDelayed(dismissCallback, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogSortBinding.inflate(inflater, container, false).apply {
            // The list's height is known only after layout, so the margin is set on the first
            // layout pass and the listener then removes itself.
            root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setVerticalPosition()
                }
            })

            root.setSingleClickListener {
                dismiss()
            }
        }

        return binding.root
    }

    // Centers the list vertically on positionY
    private fun setVerticalPosition() {
        // Skips the update if the fragment's view is already gone.
        if (view == null) return

        val layoutParams = binding.rvSortAttributes.layoutParams as ViewGroup.MarginLayoutParams
        // Example: positionY 800 and a list 400 high give a top margin of 600.
        layoutParams.topMargin = positionY - binding.rvSortAttributes.height / 2
        binding.rvSortAttributes.layoutParams = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    override fun dismiss() {
        // Clearing the delegate stops further selection reports, and removing dismissCallback
        // keeps a pending delayed dismiss from running after a manual close.
        delegate = null
        view?.removeCallbacks(dismissCallback)
        super.dismiss()
    }

    // ==============================================
    //             UI
    // ==============================================
    private fun setupUI() {
        adapter = SortItemsAdapter(this)
        adapter?.bind(items, currentSortAttribute)
        binding.rvSortAttributes.adapter = adapter
    }

    // ==============================================
    //             Runnable
    // ==============================================
    private val dismissCallback = Runnable { dismiss() }

    companion object {
        /**
         * Only positionY is set here; sort defs and the delegate are supplied afterwards.
         */
        fun newInstance(positionY: Int): SortDialog {
            val dialog = SortDialog()
            dialog.positionY = positionY
            return dialog
        }
    }
}
