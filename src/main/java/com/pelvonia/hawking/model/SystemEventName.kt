/*
 * Pairs each built-in event with its raw string identifier. The identifier in rawValue differs
 * from the enum's own name().
 */
package com.pelvonia.hawking.model

enum class SystemEventName(val rawValue: String) {
    DELETE("com.pelvonia.event.Delete"),
    EDIT("com.pelvonia.event.Edit"),
    RECORD_VIDEO("com.pelvonia.event.RecordVideo"),
    SCAN_BARCODE("com.pelvonia.event.ScanBarcode"),
    TAKE_PHOTO("com.pelvonia.event.TakePhoto"),
    UPDATE("com.pelvonia.event.Update"),
    VIEW("com.pelvonia.event.View")
}
