/*
 * Scan mode options, each carrying a string equal to its own name.
 */
package com.pelvonia.hawking.model.property

enum class ScanModeProperty(
    val mode: String,
) {
    auto (mode = "auto"),
    manual (mode = "manual"),
    select (mode = "select"),
}
