/*
 * Passes typed reads, writes and removals through to a SavedStateHandle, so values can be restored
 * after process death.
 */
package com.pelvonia.hawking.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class HawkingActivitySavedStateViewModel(private val handle: SavedStateHandle) : ViewModel() {

    fun <T> get(key: String): T? = handle.get(key)

    fun <T> set(key: String, value: T) {
        handle.set(key, value)
    }

    fun <T> remove(key: String) {
        handle.remove<T>(key)
    }
}
