/*
 * A vertical LinearLayoutManager that never reports vertical scrolling, so the list cannot scroll
 * itself.
 */
package com.pelvonia.hawking.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NotScrollableLayoutManager(context: Context): LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
