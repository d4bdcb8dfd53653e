/*
 * Checks DefaultConnectivity together with Reachability on Robolectric's shadow
 * ConnectivityManager, advancing time by idling the main looper's shadow. A connectivity created
 * with 0 on an unreachable network calls its retry callback only once the network becomes
 * reachable. One created with 2 on a reachable network waits about fifteen seconds before
 * retrying.
 */
package com.pelvonia.synkron.sync

import android.net.ConnectivityManager
import android.os.Looper
import com.pelvonia.synkron.TestHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DefaultConnectivityTest {

    @Test
    fun waitsForTheNetworkThenBacksOffWhileItIsThere() {
        val application = RuntimeEnvironment.getApplication()
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivityManager.activeNetwork!!
        val system = shadowOf(connectivityManager)
        // Empty capabilities make the active network count as unreachable.
        system.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        Reachability.initialize(application)
        val reachability = Reachability.instance()
        val reports = mutableListOf<Boolean>()
        reachability.addCallback { reports += it }
        val looper = shadowOf(Looper.getMainLooper())
        var retries = 0

        assertFalse(reachability.isReachable())
        val waiting = DefaultConnectivity(0, { retries++ }, reachability)
        waiting.start()
        // Five minutes without a network bring no retry.
        looper.idleFor(Duration.ofMinutes(5))
        assertEquals(0, retries)
        // Online capabilities make the network reachable, and idling the looper delivers that
        // change, so the waiting retry fires once.
        system.setNetworkCapabilities(network, TestHost.onlineCapabilities())
        looper.idle()
        assertEquals(1, retries)
        // Losing the network reports false after the true reported when it came online.
        system.networkCallbacks.forEach { it.onLost(network) }
        assertEquals(listOf(true, false), reports)
        waiting.stop()

        assertTrue(reachability.isReachable())
        DefaultConnectivity(2, { retries++ }, reachability).start()
        // With 2 and the network up, no retry happens within 14 seconds; one more second brings
        // it.
        looper.idleFor(Duration.ofSeconds(14))
        assertEquals(1, retries)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(2, retries)
    }
}
