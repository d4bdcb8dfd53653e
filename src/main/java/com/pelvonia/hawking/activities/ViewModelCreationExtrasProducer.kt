/*
 * Provides ViewModel creation extras, using the caller-supplied producer when one exists and the
 * activity's defaults otherwise.
 */
package com.pelvonia.hawking.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override operator fun invoke(): CreationExtras {
        val extras =
            if (this.extrasProducer != null) this.extrasProducer.invoke() as CreationExtras else null
        // Because the producer returns non-null extras, the activity defaults apply only when no
        // producer was given.
        return extras ?: this.activity.defaultViewModelCreationExtras
    }
}
