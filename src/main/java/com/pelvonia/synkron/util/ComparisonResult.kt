/*
 * Converts between this enum and comparator-style signs: toResult(-7) is ASCENDING, whose toInt is
 * -1, while positives map to DESCENDING and zero maps to SAME.
 */
package com.pelvonia.synkron.util

enum class ComparisonResult {
    ASCENDING, DESCENDING, SAME
}

fun ComparisonResult.toInt(): Int = when (this) {
    ComparisonResult.ASCENDING -> -1
    ComparisonResult.DESCENDING -> 1
    ComparisonResult.SAME -> 0
}

fun Int.toResult(): ComparisonResult = when {
    this < 0 -> ComparisonResult.ASCENDING
    this > 0 -> ComparisonResult.DESCENDING
    else -> ComparisonResult.SAME
}
