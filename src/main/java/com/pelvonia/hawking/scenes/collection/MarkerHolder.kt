/*
 * Pairs a map marker with its render disposer; remove runs the disposer first, then removes the
 * marker.
 */
package com.pelvonia.hawking.scenes.collection

import com.google.android.gms.maps.model.Marker

internal data class MarkerHolder(
    val marker: Marker,
) {
    var dispose: (() -> Unit)? = null

    fun remove() {
        dispose?.invoke()
        marker.remove()
    }
}
