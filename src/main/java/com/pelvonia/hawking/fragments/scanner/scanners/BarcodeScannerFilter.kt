/*
 * Debounces barcode results by keeping the detections of recent frames and returning only barcodes
 * that this history confirms.
 */
package com.pelvonia.hawking.fragments.scanner.scanners

import com.google.mlkit.vision.barcode.common.Barcode

class BarcodeScannerFilter {
    companion object {
        private const val SIZE = 5
        /**
         * Integer division: 5 / 5 * 3 gives 3.
         */
        private const val THRESHOLD = SIZE / 5 * 3
    }

    private val _barcodesList = mutableListOf<List<Barcode>>()

    // Keeps only barcodes whose value appeared in at least THRESHOLD of the last SIZE frames
    fun apply(barcodes: List<Barcode>): List<Barcode> {
        // Until five frames are stored every call returns empty; the current frame is added only
        // after filtering, so it never counts toward its own threshold.
        val result = if (_barcodesList.size < SIZE) {
            listOf()
        } else {
            barcodes
                .filter { barcode ->
                    _barcodesList.count { list ->
                        list.any { it.displayValue == barcode.displayValue }
                    } >= THRESHOLD
                }
        }

        if (_barcodesList.size >= SIZE) {
            _barcodesList.removeFirst()
        }
        _barcodesList.add(barcodes)

        return result
    }
}
