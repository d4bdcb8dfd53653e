/*
 * Named zoom presets, each holding a numeric zoom level that rises from 0 at smallest to 17 at
 * largest.
 */
package com.pelvonia.hawking.model.property

enum class ZoomLevelProperty(
    val zoomLevel: Float,
) {
    smallest (zoomLevel = 0.toFloat()),
    smaller (zoomLevel = 5.toFloat()),
    small (zoomLevel = 9.toFloat()),
    medium (zoomLevel = 13.toFloat()),
    large (zoomLevel = 15.toFloat()),
    larger (zoomLevel = 16.toFloat()),
    largest (zoomLevel = 17.toFloat()),
}
