/*
 * Shares the chosen ScanMode between screens through LiveData; it stays null until setMode is
 * called, and callers cannot set it back to null.
 */
package com.pelvonia.hawking.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvonia.hawking.fragments.scanner.ScanMode

class ScanSharedViewModel : ViewModel() {

    private val _mode = MutableLiveData<ScanMode?>()
    val mode: LiveData<ScanMode?> = _mode

    fun setMode(mode: ScanMode) {
        _mode.value = mode
    }
}
