/*
 * Keeps only the first regex match from the text, using it as both display and value. Blank or
 * unmatched text gives null.
 */
package com.pelvonia.hawking.fragments.scanner.converters

import com.pelvonia.hawking.fragments.scanner.ScanResult

class RegexTextScanResultConverter(private val regex: Regex) : ScanResultConverter {
    override fun convert(text: String): ScanResult? {
        if (text.isBlank()) return null
        val matchText = regex.find(text)?.value ?: return null
        return ScanResult(text, matchText, matchText)
    }
}
