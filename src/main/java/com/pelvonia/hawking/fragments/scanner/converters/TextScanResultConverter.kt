/*
 * Passes any non-blank text through unchanged as every field of the ScanResult. Blank text gives
 * null.
 */
package com.pelvonia.hawking.fragments.scanner.converters

import com.pelvonia.hawking.fragments.scanner.ScanResult

class TextScanResultConverter : ScanResultConverter {
    override fun convert(text: String): ScanResult? {
        if (text.isBlank()) return null
        return ScanResult(text, text, text)
    }
}
