/*
 * Holds whether the applications screen is in edit mode, starting false, exposed read-only as
 * LiveData.
 */
package com.pelvonia.hawking.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ApplicationsActivityViewModel : ViewModel() {

    private val _isEditing = MutableLiveData(false)
    val isEditing: LiveData<Boolean> = _isEditing

    fun setEditing(isEditing: Boolean) {
        // Setting value must happen on the main thread.
        _isEditing.value = isEditing
    }
}
