/*
 * Enumerates the keys allowed in a scene definition's properties map. The suppression keeps the
 * lowerCamelCase entry names.
 */
package com.pelvonia.hawking.model

@Suppress("EnumEntryName")
enum class ScenePropertyKey {
    axes,
    barcodeType,
    cameraPosition,
    columnWidth,
    defaultRange,
    filter,
    initialLocation,
    line,
    lineColor,
    manual,
    mapType,
    maximumRange,
    minimumRange,
    regex,
    resolution,
    scaleLevel,
    scanMode,
    width,
    zoomLevel,
}
