/*
 * Stores the top system window inset for observers; it has no value until applyTopWindowsInset is
 * first called, so observers receive nothing before then.
 */
package com.pelvonia.hawking.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HawkingActivityBaseViewModel : ViewModel() {

    private val _systemWindowInsetTop = MutableLiveData<Int>()
    val systemWindowInsetTop: LiveData<Int> = _systemWindowInsetTop

    fun applyTopWindowsInset(systemWindowInsetTop: Int) {
        _systemWindowInsetTop.value = systemWindowInsetTop
    }
}
