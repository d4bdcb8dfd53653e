/*
 * Shows a list of saved queries in a RecyclerView, each with sub-query widgets built for the
 * current scene, and relays row events to a QueryDelegate. show replaces the whole list and builds
 * the sub-queries; views then read QueryItem through SearchBarQueryViewHolder.bind. Expansion
 * state lives in each QueryItem, so it is kept when rows are recycled, and updateExpanded keeps at
 * most one row open per call. Attach and detach events are forwarded so holders register
 * notification observers only while they are on screen.
 */
package com.pelvonia.hawking.views.searchBar

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.fields.OnActivityResult
import com.pelvonia.hawking.model.QueryDef
import com.pelvonia.hawking.queries.SubQuery
import com.pelvonia.hawking.queries.SubQueryException
import com.pelvonia.hawking.scenes.Scene

class SearchBarQueryAdapter(
    private val scene: Scene,
    private val queryDelegate: QueryDelegate
) : RecyclerView.Adapter<SearchBarQueryViewHolder>() {

    interface QueryDelegate {
        fun onSelect(queryDef: QueryDef, query: String, displayValues: List<String>)
        fun updateExpanded(position: Int)
        fun onFail(queryDef: QueryDef, exception: SubQueryException)
    }

    /**
     * Per-row state shared with the holder; isExpanded is the only mutable field and is changed
     * only by this adapter.
     */
    class QueryItem(
        var isExpanded: Boolean,
        val queryDef: QueryDef,
        val subQueries: List<SubQuery>,
    )

    private var queryItems: List<QueryItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchBarQueryViewHolder {
        val queryDelegate = this.queryDelegate
        val inflater = LayoutInflater.from(parent.context)

        return SearchBarQueryViewHolder(parent, inflater, queryDelegate)
    }

    override fun onBindViewHolder(holder: SearchBarQueryViewHolder, position: Int) {
        holder.bind(queryItems[position], isLastItem = position == queryItems.lastIndex)
    }

    override fun getItemCount(): Int {
        return queryItems.size
    }

    fun show(queryDefs: List<QueryDef>) {
        // Every call builds fresh sub-queries for every QueryDef and starts all rows collapsed.
        this.queryItems = queryDefs.map { queryDef ->
            QueryItem(
                isExpanded = false,
                queryDef = queryDef,
                subQueries = queryDef.subQueryDefs.map { subQueryDef ->
                    subQueryDef.createSubQuery(scene)
                }
            )
        }

        notifyDataSetChanged()
    }

    /**
     * Toggles the row at position and collapses every other expanded row; with null, collapses all
     * expanded rows. Rows match by QueryDef equality, so equal definitions toggle together.
     * Example: A expanded, B collapsed, position 1 gives A collapsed, B expanded, both rebound.
     */
    fun updateExpanded(position: Int?) {
        val expandLimited = position?.let { queryItems[it].queryDef }
        for ((idx, queryItem) in queryItems.withIndex()) {
            // True for the target row or any collapsed row; only the target is toggled, and the
            // else branch collapses other expanded rows.
            if (expandLimited != null && expandLimited == queryItem.queryDef || !queryItem.isExpanded) {
                if (queryItem.queryDef == expandLimited) {
                    queryItem.isExpanded = !queryItem.isExpanded
                    notifyItemChanged(idx)
                }
            } else {
                queryItem.isExpanded = false
                notifyItemChanged(idx)
            }
        }
    }

    /**
     * Changes only the flags and posts no change, so the views show it on their next bind.
     */
    fun resetExpanded() {
        for (queryItem in queryItems) {
            queryItem.isExpanded = false
        }
    }

    override fun onViewAttachedToWindow(holder: SearchBarQueryViewHolder) {
        // Observers are added after the framework attach and removed before its detach.
        super.onViewAttachedToWindow(holder)
        holder.onAttach()
    }

    override fun onViewDetachedFromWindow(holder: SearchBarQueryViewHolder) {
        holder.onDetach()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Passes the result to every sub-query that implements OnActivityResult, across all rows,
     * whatever their request code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        queryItems.forEach { queryItem ->
            queryItem.subQueries.forEach { subQuery ->
                if (subQuery is OnActivityResult) {
                    subQuery.onResult(requestCode, resultCode, data)
                }
            }
        }
    }
}
