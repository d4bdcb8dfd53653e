/*
 * Maps recognised text to a ScanResult, or to null to reject it. Implementations are Serializable.
 */
package com.pelvonia.hawking.fragments.scanner.converters

import com.pelvonia.hawking.fragments.scanner.ScanResult
import java.io.Serializable

interface ScanResultConverter : Serializable {
    fun convert(text: String): ScanResult?
}
