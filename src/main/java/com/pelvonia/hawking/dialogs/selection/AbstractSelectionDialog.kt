/*
 * Hosts a searchable, sortable list of values and reports the picked ones to a Delegate.
 * Subclasses own the selection state: values produces the rows for the current query and sort,
 * didSelectCell changes the selection, and selectedIndexes reads it back against the unfiltered
 * original order. Every change of search text, sort or multi-value selection goes through reload,
 * which asks values again and hands the whole list to the adapter. setTitle has to run before the
 * view is created, because onCreateView reads the title and flags.
 */
package com.pelvonia.hawking.dialogs.selection

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.DialogSelectionBinding
import com.pelvonia.hawking.util.touch.setSingleClickListener

/**
 * Full-screen list of values to pick one or several of, with a search field and a sort button.
 * A single value is reported as soon as it is tapped; several values are reported on close.
 * The delegate dismisses the dialog.
 */
abstract class AbstractSelectionDialog<T> : DialogFragment(), AbstractSelectionAdapter.Delegate {

    /**
     * Neither call dismisses the dialog; the implementer does that.
     */
    interface Delegate<T> {
        fun didSelect(values: List<T>, dialog: AbstractSelectionDialog<T>)
        fun didCancel(dialog: AbstractSelectionDialog<T>)
    }

    enum class Sort { ORIGINAL, ASCENDING, DESCENDING }

    private lateinit var binding: DialogSelectionBinding
    /**
     * Null until onCreateView builds it, so reload and onItemPressed do nothing before the view
     * exists.
     */
    private var adapter: AbstractSelectionAdapter<Pair<T, Boolean>, *>? = null

    private var title = ""
    private var singleValue = true
    private var allowNull = false
    protected var readonly = false
        private set
    private var delegate: Delegate<T>? = null

    private var query: String? = null
    /**
     * Null until the first onCreateView picks the starting order, and kept after that, so a
     * recreated view keeps the order the user chose.
     */
    private var sort: Sort? = null

    /**
     * When false the sort button only switches between ascending and descending.
     */
    open val supportOriginalSort = true

    /**
     * position indexes values, the adapter's current filtered and sorted list, not the original
     * order that selectedIndexes uses.
     */
    protected abstract fun didSelectCell(position: Int, values: List<Pair<T, Boolean>>, singleValue: Boolean)

    /**
     * The values matching query in the given order, each with whether it is selected.
     */
    protected abstract fun values(query: String?, sort: Sort): List<Pair<T, Boolean>>

    protected abstract fun buildAdapter(): AbstractSelectionAdapter<Pair<T, Boolean>, *>

    /**
     * Indexes of the selected values in values(null, Sort.ORIGINAL).
     */
    protected abstract fun selectedIndexes(): Collection<Int>

    /**
     * Must be called before the view is created; nothing here refreshes a view that is already
     * shown.
     */
    fun setTitle(title: String, singleValue: Boolean, allowNull: Boolean, readonly: Boolean, delegate: Delegate<T>) {
        this.title = title
        this.singleValue = singleValue
        this.allowNull = allowNull
        this.readonly = readonly
        this.delegate = delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogSelectionBinding.inflate(inflater, container, false)
        with(binding) {
            tvTitle.text = title
            // Clearing reports an empty selection; only offered when the value may be empty.
            tvClear.visibility = if (allowNull && !readonly) View.VISIBLE else View.GONE
            tvClear.setSingleClickListener { delegate?.didSelect(emptyList(), this@AbstractSelectionDialog) }
            tvClose.setSingleClickListener {
                // In single mode a tap has already reported the value, so closing only cancels; a
                // readonly list never changes the selection.
                if (singleValue || readonly) delegate?.didCancel(this@AbstractSelectionDialog)
                else delegate?.didSelect(selectedValues(), this@AbstractSelectionDialog)
            }
            ivSort.setSingleClickListener {
                // Cycles null or ORIGINAL to ASCENDING to DESCENDING, then to ORIGINAL, or back to
                // ASCENDING when supportOriginalSort is false.
                sort = when (sort) {
                    Sort.ASCENDING -> Sort.DESCENDING
                    Sort.DESCENDING -> if (supportOriginalSort) Sort.ORIGINAL else Sort.ASCENDING
                    else -> Sort.ASCENDING
                }
                reload()
            }
            etSearchTextField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // An empty field becomes null, so values gets the same query as before
                    // anything was typed.
                    query = s?.toString()?.takeIf { it.isNotEmpty() }
                    reload()
                }
            })
            rvSelection.layoutManager = LinearLayoutManager(requireContext())
            adapter = buildAdapter()
            rvSelection.adapter = adapter
        }
        if (sort == null) sort = if (supportOriginalSort) Sort.ORIGINAL else Sort.ASCENDING
        reload()
        return binding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        delegate?.didCancel(this)
    }

    override fun onItemPressed(position: Int) {
        val adapter = adapter ?: return
        // NO_POSITION can come from a row that is being removed, and indexing data with it would
        // fail.
        if (readonly || position == RecyclerView.NO_POSITION) return
        didSelectCell(position, adapter.data, singleValue)
        // In multi mode reload fetches the values again, so the row shows its new selected flag.
        if (singleValue) delegate?.didSelect(selectedValues(), this) else reload()
    }

    private fun reload() {
        adapter?.update(values(query, sort ?: Sort.ORIGINAL))
    }

    private fun selectedValues(): List<T> {
        val all = values(null, Sort.ORIGINAL)
        // Indexes outside the original list are skipped instead of throwing; with three values,
        // selectedIndexes 0 and 5 give only the first value.
        return selectedIndexes().filter { it in all.indices }.map { all[it].first }
    }
}
