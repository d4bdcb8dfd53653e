/*
 * Each call reads the container from the application singleton again, so callers get the instance
 * that is current at call time rather than one captured earlier.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.ApplicationContainer
import com.pelvonia.hawking.HawkingApplication

/**
 * Provides the [ApplicationContainer] of the running [HawkingApplication]
 */
internal object SceneAppContainerProvider : () -> ApplicationContainer {
    override fun invoke(): ApplicationContainer {
        return HawkingApplication.instance.applicationContainer
    }
}
