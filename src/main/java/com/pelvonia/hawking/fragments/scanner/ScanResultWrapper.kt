/*
 * Pairs a converted scan result with the scanned object it came from.
 */
package com.pelvonia.hawking.fragments.scanner

internal data class ScanResultWrapper(val result: ScanResult, val scannedObject: ScannedObject)
