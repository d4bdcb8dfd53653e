/*
 * Map display styles, each with a string name and a mapping to the GoogleMap map type constant
 * used to set up a map.
 */
package com.pelvonia.hawking.model.property

import com.google.android.gms.maps.GoogleMap

enum class MapTypeProperty(val type: String) {
    standard("standard"),
    hybrid("hybrid")
}

fun MapTypeProperty.getMapType(): Int {
    return when (this) {
        MapTypeProperty.standard -> GoogleMap.MAP_TYPE_NORMAL
        MapTypeProperty.hybrid -> GoogleMap.MAP_TYPE_HYBRID
    }
}
