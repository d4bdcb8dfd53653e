/*
 * Keeps the whole recognised text unchanged when the regex matches anywhere in it, and returns
 * null for blank or unmatched text.
 */
package com.pelvonia.hawking.fragments.scanner.converters

import com.pelvonia.hawking.fragments.scanner.ScanResult

class RegexMatchTextScanResultConverter(private val regex: Regex) : ScanResultConverter {
    override fun convert(text: String): ScanResult? {
        if (text.isBlank()) return null
        regex.find(text) ?: return null
        return ScanResult(text, text, text)
    }
}
