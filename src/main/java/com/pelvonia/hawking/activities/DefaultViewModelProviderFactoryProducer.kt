/*
 * Gives the activity's default ViewModel factory when invoked, so it can be passed wherever a
 * factory-producing function is expected.
 */
package com.pelvonia.hawking.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelProviderFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        return this.activity.defaultViewModelProviderFactory
    }
}
