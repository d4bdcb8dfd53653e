/*
 * Serializable value holding scanned text as read, formatted and converted.
 */
package com.pelvonia.hawking.fragments.scanner

import java.io.Serializable

data class ScanResult(val original: String, val formatted: String, val converted: Serializable) :
    Serializable
