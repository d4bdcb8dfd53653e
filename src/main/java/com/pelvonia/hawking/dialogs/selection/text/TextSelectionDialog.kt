/*
 * Dialog for picking one or several `TextSelectionValue` entries. One of the `set` overloads must
 * run first to choose single or multi mode through `setTitle` and to load the choices and the
 * initial selection. `values` then filters by query, orders the result and pairs each entry with
 * its selected state. `didSelectCell` updates `selectedStrings` on taps, and `selectedIndexes`
 * maps the selection back to positions in the full list.
 */
package com.pelvonia.hawking.dialogs.selection.text

import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.model.property.TextSelectionValue

class TextSelectionDialog : AbstractSelectionDialog<TextSelectionValue>() {
    /**
     * All choices in their given order; `set` appends with +=, so calling it twice accumulates
     * entries.
     */
    private val strings = mutableListOf<TextSelectionValue>()
    private var selectedStrings = mutableListOf<TextSelectionValue>()

    override fun didSelectCell(
        position: Int,
        values: List<Pair<TextSelectionValue, Boolean>>,
        singleValue: Boolean
    ) {
        // `position` indexes the list as currently shown, which may be filtered or sorted, not
        // `strings`.
        val selectedString = values[position].first

        if (!singleValue) {
            // In multi mode, tapping a value that is already selected deselects it and stops
            // there.
            if (selectedStrings.indexOfFirst { it == selectedString } != -1) {
                selectedStrings.remove(selectedString)
                return
            }

            // Example: strings [a, b, c], selected [c], tapping a gives [c, a], which the filter
            // below reorders to [a, c].
            val newSelectedStrings = selectedStrings + listOf(selectedString)

            // Keep the selection in the original order of the strings
            selectedStrings = strings.filter { newSelectedStrings.contains(it) }.toMutableList()

        } else {
            // Single mode replaces the selection; tapping the already selected value leaves it
            // selected.
            selectedStrings = mutableListOf(selectedString)
        }
    }

    fun set(
        title: String,
        strings: List<TextSelectionValue>,
        selectedString: TextSelectionValue?,
        allowNull: Boolean,
        readonly: Boolean,
        delegate: Delegate<TextSelectionValue>
    ) {
        setTitle(
            title = title,
            singleValue = true,
            allowNull = allowNull,
            readonly = readonly,
            delegate = delegate
        )

        this.strings += strings
        // An initial selection that is not among the choices is dropped.
        if (selectedString != null && strings.contains(selectedString)) this.selectedStrings.add(selectedString)
    }

    fun set(
        title: String,
        strings: List<TextSelectionValue>,
        selectedStrings: List<TextSelectionValue>,
        allowNull: Boolean,
        readonly: Boolean,
        delegate: Delegate<TextSelectionValue>
    ) {
        setTitle(
            title = title,
            singleValue = false,
            allowNull = allowNull,
            readonly = readonly,
            delegate = delegate
        )

        this.strings += strings
        // Selected values missing from the choices are dropped.
        this.selectedStrings.addAll(selectedStrings.filter { strings.contains(it) })
    }

    override fun values(
        query: String?,
        sort: Sort
    ): List<Pair<TextSelectionValue, Boolean>> {
        return when(sort) {
            Sort.ORIGINAL -> {
                // A null query means no filter; the match is case-insensitive and anywhere within
                // the value.
                if (query == null) strings else strings.filter { it.value.contains(query, true) }
            }

            Sort.ASCENDING -> {
                (if (query == null) strings else strings.filter { it.value.contains(query, true) }).sortedBy { it.value }
            }

            Sort.DESCENDING -> {
                (if (query == null) strings else strings.filter { it.value.contains(query, true) }).sortedByDescending { it.value }
            }
        }.map {
            // The selected flag is found by equality against the current selection.
            it to selectedStrings.contains(it)
        }
    }

    override fun buildAdapter(): AbstractSelectionAdapter<Pair<TextSelectionValue, Boolean>, *> {
        return TextSelectionAdapter(this, readonly)
    }

    override fun selectedIndexes(): Collection<Int> {
        // Indexes refer to `strings`, not to the filtered list; a value listed twice maps to its
        // first position.
        return selectedStrings.map { strings.indexOf(it) }
    }
}
