/*
 * Holds the current Scanner and ScanResultConverter as separate LiveData, each null until its
 * setter runs; observers receive each update on its own, so no order between the two setters is
 * enforced.
 */
package com.pelvonia.hawking.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvonia.hawking.fragments.scanner.converters.ScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.Scanner

class ScannerViewModel : ViewModel() {

    private val _scanner = MutableLiveData<Scanner?>()
    val scanner: LiveData<Scanner?> = _scanner

    private val _converter = MutableLiveData<ScanResultConverter?>()
    val converter: LiveData<ScanResultConverter?> = _converter

    /**
     * Both setters use value assignment, so they must be called on the main thread.
     */
    fun setScanner(scanner: Scanner) {
        _scanner.value = scanner
    }

    fun setConverter(converter: ScanResultConverter) {
        _converter.value = converter
    }
}
