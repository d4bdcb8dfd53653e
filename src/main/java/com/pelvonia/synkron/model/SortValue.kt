/*
 * Orders items by a primary value and then, on a tie, by an optional secondary value whose reverse
 * flag can flip that order.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.ComparisonResult
import com.pelvonia.synkron.util.toInt
import com.pelvonia.synkron.util.toResult

data class SortValue(
    val value: Value?,
    val secondaryValue: SecondarySortValue? = null,
) : Comparable<SortValue> {

    override fun compareTo(other: SortValue): Int {
        val comparison = compareTo(value, other.value)
        // The secondary value is only consulted when the primary values tie, so it can never
        // override the primary ordering.
        if (comparison != ComparisonResult.SAME) return comparison.toInt()
        val thisSecondary = secondaryValue
        val otherSecondary = other.secondaryValue
        // The secondary ordering follows the reverse flag of this value's secondary sort value
        val result = if (thisSecondary != null && otherSecondary != null) compareTo(thisSecondary.value, otherSecondary.value).let {
            if (thisSecondary.reverse) when (it) {
                ComparisonResult.ASCENDING -> ComparisonResult.DESCENDING
                ComparisonResult.DESCENDING -> ComparisonResult.ASCENDING
                ComparisonResult.SAME -> ComparisonResult.SAME
            } else it
        } else ComparisonResult.SAME
        return result.toInt()
    }

    companion object {
        // A null value sorts before any non-null value
        private fun compareTo(value1: Value?, value2: Value?): ComparisonResult =
            if (value1 != null) {
                // Two non-null values defer to Value's own compareTo, converted to a
                // ComparisonResult.
                if (value2 != null) value1.compareTo(value2).toResult() else ComparisonResult.DESCENDING
            } else {
                if (value2 == null) ComparisonResult.SAME else ComparisonResult.ASCENDING
            }
    }
}
