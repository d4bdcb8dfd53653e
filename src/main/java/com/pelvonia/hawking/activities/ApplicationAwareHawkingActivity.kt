package com.pelvonia.hawking.activities

import android.os.Bundle
import com.pelvonia.hawking.ApplicationContainer
import com.pelvonia.hawking.context.ApplicationContext

/**
 * Application aware activity.
 * Once the application is stopped it dismisses itself.
 */
abstract class ApplicationAwareHawkingActivity : HawkingActivity(),
    ApplicationContainer.OnApplicationStoppedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the removal in onDestroy, so a destroyed activity is never told to finish.
        applicationContainer.addOnApplicationStoppedListener(this)
    }

    override fun onDestroy() {
        applicationContainer.removeOnApplicationStoppedListener(this)
        super.onDestroy()
    }

    /**
     * Called when the application is stopped.
     */
    override fun onApplicationStopped(context: ApplicationContext) {
        finish()
    }
}
