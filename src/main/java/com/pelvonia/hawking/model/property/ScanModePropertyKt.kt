/*
 * Converts a stored scan mode option into the scanner's ScanMode, pairing auto, manual and select
 * one to one.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.hawking.fragments.scanner.ScanMode

fun ScanModeProperty.getScanMode(): ScanMode {
    return when (this) {
        ScanModeProperty.auto -> ScanMode.AUTO
        ScanModeProperty.manual -> ScanMode.MANUAL
        ScanModeProperty.select -> ScanMode.SELECT
    }
}
