/*
 * Keys for a sub-query definition's properties map, whose values are stored untyped as Any.
 */
package com.pelvonia.hawking.model

enum class SubQueryPropertyKey {
    barcodeType,
    cameraPosition,
    defaultValue,
    defaultToNow,
    defaultToSelf,
    inclusive,
    manual,
    operator,
    scanMode,
    values
}
