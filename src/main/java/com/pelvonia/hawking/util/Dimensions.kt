/*
 * Converts dp and sp values to pixels with the context's display metrics. The Int versions drop
 * the fractional pixel by truncating toward zero.
 */
package com.pelvonia.hawking.util

import android.content.Context
import android.util.TypedValue

fun Float.dpToPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

fun Int.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), context.resources.displayMetrics).toInt()

fun Int.spToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), context.resources.displayMetrics).toInt()
