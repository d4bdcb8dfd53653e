@file:JvmName("LabelViewFieldKt")

package com.pelvonia.hawking.fields

import android.widget.TextView

/**
 * Returns true if the TextView's text has more lines than fit in its height
 */
internal fun TextView.truncated(): Boolean {
    val metrics = paint.fontMetrics
    val lineHeight = metrics.bottom - metrics.top + metrics.leading
    // Float division, so a partial line counts. A height of 100 with a line height of 40 gives
    // 2.5, so 3 lines report truncated.
    val linesVisible = height / lineHeight
    return lineCount > linesVisible
}
