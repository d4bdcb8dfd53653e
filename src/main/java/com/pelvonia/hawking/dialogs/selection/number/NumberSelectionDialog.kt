/*
 * Holds the choosable numbers and the current selection for a selection dialog. Calling one of the
 * two set overloads fills both lists and picks single-value or multi-value mode. After that,
 * values filters and sorts the numbers for display and pairs each with its selected flag. As rows
 * are pressed, didSelectCell updates the selection, and selectedIndexes maps it back to positions
 * in the full list.
 */
package com.pelvonia.hawking.dialogs.selection.number

import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.model.property.NumberSelectionValue

class NumberSelectionDialog: AbstractSelectionDialog<NumberSelectionValue>() {
    private val numbers = mutableListOf<NumberSelectionValue>()
    private var selectedNumbers = mutableListOf<NumberSelectionValue>()

    override fun didSelectCell(position: Int, values: List<Pair<NumberSelectionValue, Boolean>>, singleValue: Boolean) {
        val number = values[position].first
        if (singleValue)
            selectedNumbers = mutableListOf(number)
        else {
            if (selectedNumbers.contains(number)) {
                selectedNumbers.remove(number)
                return
            }

            // Keep the selection in the original order of the numbers
            val queue = selectedNumbers + number
            selectedNumbers = numbers.filter { queue.contains(it) }.toMutableList()
        }
    }

    fun set(title: String, numbers: List<NumberSelectionValue>, selectedNumber: NumberSelectionValue?, allowNull: Boolean, readonly: Boolean, delegate: Delegate<NumberSelectionValue>) {
        setTitle(title, true, allowNull, readonly, delegate)
        this.numbers.addAll(numbers)
        if (selectedNumber != null && numbers.contains(selectedNumber))
            selectedNumbers.add(selectedNumber)
    }

    fun set(title: String, numbers: List<NumberSelectionValue>, selectedNumbers: List<NumberSelectionValue>, allowNull: Boolean, readonly: Boolean, delegate: Delegate<NumberSelectionValue>) {
        setTitle(title, false, allowNull, readonly, delegate)
        this.numbers.addAll(numbers)
        this.selectedNumbers.addAll(selectedNumbers.filter { numbers.contains(it) })
    }

    override fun values(query: String?, sort: Sort): List<Pair<NumberSelectionValue, Boolean>> {
        // A null query keeps every number. Otherwise a number is kept when the query is a
        // case-insensitive substring of its text, so "2" keeps 12 and 20.
        val result = (if (query == null) numbers else numbers.filter { it.value.toString().contains(query, true) })
            .let {
                when (sort) {
                    Sort.ORIGINAL -> it
                    Sort.ASCENDING -> it.sortedBy { number -> number.value.toFloat() }
                    Sort.DESCENDING -> it.sortedByDescending { number -> number.value.toFloat() }
                }
            }
            .map { it to selectedNumbers.contains(it) }
        return result
    }

    override fun buildAdapter() = NumberSelectionAdapter(this, readonly)

    override fun selectedIndexes(): Collection<Int> {
        // Positions index the unfiltered numbers list, not the filtered or sorted rows that values
        // returns.
        return selectedNumbers.map { numbers.indexOf(it) }
    }
}
