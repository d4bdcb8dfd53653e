/*
 * Returns the activity's ViewModelStore on each call, so ViewModels created through it are held by
 * that activity's store.
 */
package com.pelvonia.hawking.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return this.activity.viewModelStore
    }
}
