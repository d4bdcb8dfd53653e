/*
 * Renders one query row and hosts its sub-query views inside llSubQueries. A tap on the row
 * searches at once when there are no sub-queries; otherwise it asks the delegate to toggle
 * expansion, which the adapter returns through bind and setExpanded. Expansion is shown by setting
 * the container height, and collapsing also deactivates the sub-queries. Searching replaces each
 * %name token in the query with the text its sub-query generates and reports the result or failure
 * to the delegate. While attached it listens for start-editing and reuse notifications; as
 * SubQueryDelegate it lets one sub-query deactivate its siblings or start a search.
 */
package com.pelvonia.hawking.views.searchBar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.databinding.SearchBarQueryBinding
import com.pelvonia.hawking.model.QueryDef
import com.pelvonia.hawking.queries.SubQuery
import com.pelvonia.hawking.queries.SubQueryDelegate
import com.pelvonia.hawking.queries.SubQueryException
import com.pelvonia.hawking.util.splitByRegex
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.views.SUB_QUERY_PREPARE_FOR_REUSE
import com.pelvonia.hawking.views.SUB_QUERY_START_EDITING
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter

class SearchBarQueryViewHolder private constructor(
    private val binding: SearchBarQueryBinding,
    private val delegate: SearchBarQueryAdapter.QueryDelegate
) : RecyclerView.ViewHolder(binding.root), SubQueryDelegate {
    private val subQueriesLayout = binding.llSubQueries
    lateinit var queryDef: QueryDef
        private set
    private var subQueries: List<SubQuery> = emptyList()
    private var isExpanded: Boolean = false
    /**
     * Tokens from addObserver, kept so onDetach can remove exactly these; clearing stops a
     * reattach from stacking old entries.
     */
    private val observers = mutableListOf<NotificationCenter.Observer>()

    constructor(parent: ViewGroup, inflater: LayoutInflater, delegate: SearchBarQueryAdapter.QueryDelegate) : this(
        SearchBarQueryBinding.inflate(inflater, parent, false),
        delegate
    )

    init {
        binding.llQueryDescription.setSingleClickListener {
            if (subQueries.isEmpty()) {
                search()
            } else {
                // adapterPosition is the current adapter index; the adapter uses it to find the
                // QueryItem to toggle.
                delegate.updateExpanded(adapterPosition)
            }
        }

        binding.btnQuerySearch.setSingleClickListener {
            search()
        }
    }

    /**
     * Each call adds two observers, so every call must be paired with onDetach.
     */
    fun onAttach() {
        observers.add(
            NotificationCenter.defaultCenter.addObserver(
                Notification.Name.SUB_QUERY_START_EDITING,
                null,
                ::startEditingIfExpanded
            )
        )

        observers.add(
            NotificationCenter.defaultCenter.addObserver(
                Notification.Name.SUB_QUERY_PREPARE_FOR_REUSE,
                null,
                ::prepareForReuse
            )
        )
    }

    fun onDetach() {
        observers.forEach { NotificationCenter.defaultCenter.removeObserver(it) }
        observers.clear()
    }

    /**
     * Sub-query views are rebuilt when the queryDef or the sub-query list differs by equality, or
     * when their views sit outside this holder. Otherwise the attached sub-queries are kept.
     */
    fun bind(queryItem: SearchBarQueryAdapter.QueryItem, isLastItem: Boolean) {
        val queryDefHasChanges = !this::queryDef.isInitialized || queryDef != queryItem.queryDef ||
            subQueries != queryItem.subQueries || subQueries.any { it.view.parent !== subQueriesLayout }
        queryDef = queryItem.queryDef

        binding.tvName.text = queryDef.name
        binding.tvQuery.text = queryDef.query

        binding.divider.visibility = if (isLastItem) View.GONE else View.VISIBLE

        if (queryDefHasChanges) {
                bindSubQueries(queryItem.subQueries)
        }

        // Applied on every bind, even when sub-queries are kept, so a recycled holder shows the
        // item's own state.
        setExpanded(queryItem.isExpanded)
    }

    fun deactivate() {
        subQueries.forEach { it.deactivate() }
    }

    override fun subQueryDidBecomeActive(subQuery: SubQuery) {
        // Keeps at most one sub-query active in this row.
        subQueries.filter { it !== subQuery }.forEach { other -> other.deactivate() }
    }

    override fun subQueryWantsToSearch(subQuery: SubQuery) {
        search()
    }

    /**
     * Reacts only in the expanded row, so collapsed rows ignore the broadcast.
     */
    private fun startEditingIfExpanded(notification: Notification) {
        if (isExpanded) {
            startEditing()
        }
    }

    private fun prepareForReuse(notification: Notification) {
        setExpanded(false)
        subQueries.forEach { it.prepareForReuse() }
    }

    /**
     * Height 0 keeps the container in the layout but hides it; the cast requires llSubQueries to
     * sit in a LinearLayout.
     */
    private fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded

        if (isExpanded) {
            binding.llSubQueries.let { subQueries ->
                (subQueries.layoutParams as LinearLayout.LayoutParams).let {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    subQueries.layoutParams = it
                }
            }
        } else {
            deactivate()
            binding.llSubQueries.let { subQueries ->
                (subQueries.layoutParams as LinearLayout.LayoutParams).let {
                    it.height = 0
                    subQueries.layoutParams = it
                }
            }
        }
    }

    /**
     * Held as one instance so removeCallbacks can cancel a pending run; only the first sub-query
     * starts editing.
     */
    private val startEditing = Runnable {
        subQueries.firstOrNull()?.let { focusedSubQuery ->
            focusedSubQuery.startEditing()
        }
    }

    fun startEditing() {
        itemView.removeCallbacks(startEditing)
        // Repeated calls restart the 100 ms delay, so editing starts once after the last call.
        itemView.postDelayed(startEditing, 100)
    }

    private fun search() {
        // Active sub-queries are deactivated before their values are read.
        deactivate()

        val queryDef = queryDef
        val query = queryDef.query

        if (subQueries.isNotEmpty()) {
            try {
                val displayValues = mutableListOf<String>()
                // Replace each "%name" token with the expression generated by the matching sub-query
                val expandedQuery = buildString {
                    // Each pair is the whitespace before a token and the token, and both are
                    // appended, so spacing is kept. Example: "title %t" with sub-query t producing
                    // X gives "title X"; "a:%t" stays as written because the whole token must
                    // equal "%t".
                    query.splitByRegex("\\p{Zs}+").forEach { pair ->
                        val (whitespace, pattern) = pair
                        val subQuery = subQueries.firstOrNull { "%${it.name}" == pattern }
                        if (subQuery != null) {
                            val queryExpression = subQuery.generate()

                            append(whitespace)
                            // A null expression becomes an empty quoted string so the query keeps
                            // a value in that place, and it adds no display value.
                            append(queryExpression?.query ?: "\"\"")
                            if (queryExpression != null) {
                                queryExpression.displayValue?.let { displayValues += it }
                            }
                        } else {
                            append(whitespace)
                            append(pattern)
                        }
                    }
                }

                delegate.onSelect(queryDef, expandedQuery, displayValues)
            } catch (exception: SubQueryException) {
                // A SubQueryException from any generate call drops the whole query; onFail is
                // called and onSelect is not.
                delegate.onFail(this.queryDef, exception)
            }
        } else {
            // With no sub-queries the stored query is sent unchanged.
            delegate.onSelect(queryDef, query, emptyList())
        }
    }

    /**
     * Old views are removed first; each new view leaves any other parent, since a view can have
     * only one. Index childCount - 1 puts it before the layout's last child, or at the end when
     * the layout is empty, since -1 appends.
     */
    private fun bindSubQueries(subQueries: List<SubQuery>) {
        this.subQueries.forEach {
            subQueriesLayout.removeView(it.view)
        }
        this.subQueries = subQueries
        this.subQueries.forEach {
            it.delegate = this
            (it.view.parent as? ViewGroup)?.removeView(it.view)
            subQueriesLayout.addView(it.view, subQueriesLayout.childCount - 1)
        }
    }
}
