/*
 * Shows the records of another collection through a CollectionView opened from the handed-over
 * BundleCollectionContext, and serves them to the adapter as its CollectionDelegate. Search and
 * sort change the context's query and sort attribute, and reload then replaces the CollectionView
 * with a new one whose count is watched, so the list redraws as records arrive. setContext must
 * run before onCreateView, which reads the lateinit fields. The CollectionView lives only as long
 * as the view, the context as long as the fragment.
 */
package com.pelvonia.hawking.dialogs.selection.reference

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.databinding.DialogSelectionBinding
import com.pelvonia.hawking.model.ColumnDef
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.reversed
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.PublishSubject

/**
 * Full-screen list of the records of another collection to pick one of. The collection context
 * is handed over to the dialog, which disposes it when it is destroyed. The delegate dismisses
 * the dialog.
 */
class ReferenceCollectionDialog : DialogFragment(), ReferenceCollectionAdapter.CollectionDelegate {

    interface Delegate {
        /**
         * A null record means the user cleared the value.
         */
        fun didSelectRecord(dialog: DialogFragment, record: Record?)
        fun didCancel(dialog: DialogFragment)
        fun formatValue(value: Value?): String?
    }

    /**
     * Set by the caller; while it is null, taps on clear, close and records do nothing.
     */
    var delegate: Delegate? = null

    private lateinit var binding: DialogSelectionBinding
    private lateinit var collectionContext: BundleCollectionContext
    private lateinit var columnDef: ColumnDef
    private var mutable = false
    private var queryOnAllColumns = false
    private var currentValue: GlobalId? = null
    /**
     * The context's query at handover, kept so each search is combined with it rather than with
     * the previous search.
     */
    private var baseQuery: Query? = null

    private var collectionView: CollectionView? = null
    private var adapter: ReferenceCollectionAdapter? = null

    /**
     * Any count change, including records added by a fetch, redraws the whole list.
     */
    private val countSubscriber = object : PublishSubject.Subscriber<Int> {
        override fun didChange(newValue: Int?) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * mutable offers clearing the value; queryOnAllColumns makes the search match any column
     * instead of the shown one; currentValue is the record marked as selected.
     */
    fun setContext(
        context: BundleCollectionContext,
        columnDef: ColumnDef,
        mutable: Boolean,
        queryOnAllColumns: Boolean,
        currentValue: GlobalId?
    ) {
        this.collectionContext = context
        this.columnDef = columnDef
        this.mutable = mutable
        this.queryOnAllColumns = queryOnAllColumns
        this.currentValue = currentValue
        this.baseQuery = context.query
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogSelectionBinding.inflate(inflater, container, false)
        with(binding) {
            tvTitle.text = collectionContext.collectionDef.name
            // Only mutable decides whether clearing is offered.
            tvClear.visibility = if (mutable) View.VISIBLE else View.GONE
            tvClear.setSingleClickListener { delegate?.didSelectRecord(this@ReferenceCollectionDialog, null) }
            tvClose.setSingleClickListener { delegate?.didCancel(this@ReferenceCollectionDialog) }
            ivSort.setSingleClickListener {
                val sortAttribute = collectionContext.sortAttribute
                // Only the order flips; the sort key stays, and each tap reverses the order again.
                collectionContext.sortAttribute = SortAttribute(sortAttribute.key, sortAttribute.order.reversed())
                reload()
            }
            etSearchTextField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = search(s?.toString())
            })
            rvSelection.layoutManager = LinearLayoutManager(requireContext())
            // currentValue is read once here, so the marked record stays the same while the dialog
            // is open.
            adapter = ReferenceCollectionAdapter(columnDef.id, currentValue, this@ReferenceCollectionDialog)
            rvSelection.adapter = adapter
        }
        reload()
        return binding.root
    }

    override fun onDestroyView() {
        // The CollectionView belongs to the shown list; a recreated view opens a new one in
        // reload.
        closeCollectionView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The context is disposed only here, so a view recreated within the same fragment can
        // still reload from it.
        collectionContext.dispose()
        super.onDestroy()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        delegate?.didCancel(this)
    }

    private fun search(text: String?) {
        val searchQuery = when {
            // A blank search drops any earlier search and restores the base query alone.
            text.isNullOrBlank() -> null
            queryOnAllColumns -> Query(text)
            else -> Query(columnDef.id, text, QueryOperator.COLON)
        }
        // With base query B and text "ab" on the shown column the query becomes Query of B and the
        // column match; without a base query listOfNotNull leaves only the search query.
        collectionContext.query = if (searchQuery == null) baseQuery else Query(listOfNotNull(baseQuery, searchQuery))
        reload()
    }

    private fun reload() {
        closeCollectionView()
        // The old view is closed first so its subscriber is removed and it is disposed before
        // being replaced.
        collectionView = collectionContext.collectionView().also { it.count.subscribe(countSubscriber, false) }
        adapter?.notifyDataSetChanged()
    }

    private fun closeCollectionView() {
        collectionView?.let {
            it.count.unSubscribe(countSubscriber)
            it.dispose()
        }
        collectionView = null
    }

    //region ==================== ReferenceCollectionAdapter.CollectionDelegate ====================

    override fun count(): Int = collectionView?.count() ?: 0

    /**
     * The adapter asks only for positions below count, which is 0 without a CollectionView, so
     * this runs only while one is open.
     */
    override fun recordAt(position: Int): Record = collectionView!!.recordAt(position)

    override fun fetchNextRecordsIfNeeded(record: Record) {
        // Without a synchronizer the list shows only what the context already holds and never
        // pages.
        val synchronizer = collectionContext.synchronizer ?: return
        // Fetch more unless the record lies within the range already covered by the value marker
        if (synchronizer.valueMarker()?.isRecordInRange(record, collectionContext.sortAttribute) != true) {
            synchronizer.fetchNextRecords()
        }
    }

    override fun recordSelected(record: Record) {
        delegate?.didSelectRecord(this, record)
    }

    /**
     * Gives null when no delegate is set.
     */
    override fun formatValue(value: Value?): String? = delegate?.formatValue(value)

    //endregion
}
