/*
 * Runtime error raised while generating a subquery, carrying a type that message maps to a
 * localized string resource.
 */
package com.pelvonia.hawking.queries

import android.content.Context
import com.pelvonia.hawking.R

class SubQueryException(val type: Type) : RuntimeException() {

    enum class Type {
        MISSING_VALUE,
        INVALID_RANGE
    }

    fun message(context: Context): String = when (type) {
        Type.MISSING_VALUE -> context.getString(R.string.sub_query_error_missing_value)
        Type.INVALID_RANGE -> context.getString(R.string.sub_query_error_invalid_range)
    }

}
