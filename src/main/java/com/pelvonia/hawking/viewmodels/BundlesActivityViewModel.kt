/*
 * Keeps the logout dialog's visibility as LiveData held across configuration changes, starting
 * hidden; show and dismiss set it true and false.
 */
package com.pelvonia.hawking.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BundlesActivityViewModel : ViewModel() {

    private val _logoutDialogVisible = MutableLiveData(false)
    val logoutDialogVisible: LiveData<Boolean> = _logoutDialogVisible

    fun showLogoutDialog() {
        _logoutDialogVisible.value = true
    }

    fun dismissLogoutDialog() {
        _logoutDialogVisible.value = false
    }
}
