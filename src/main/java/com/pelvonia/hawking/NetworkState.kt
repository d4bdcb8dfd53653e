/*
 * Turns network activity and pause notifications from NotificationCenter into two observable
 * flags, isActive and isPaused. Each flag has a counter that rises on a begin notification and
 * falls on an end notification. A flag turns on when its counter first reaches one, and turns off
 * only if the counter stays at zero for 100 ms. This delay keeps the flag from flickering between
 * back-to-back operations. The delay uses cancellable main-looper Handler callbacks.
 */
package com.pelvonia.hawking

import android.os.Handler
import android.os.Looper
import com.pelvonia.synkron.sync.NETWORK_DID_BECOME_INACTIVE
import com.pelvonia.synkron.sync.NETWORK_DID_RESUME
import com.pelvonia.synkron.sync.NETWORK_WILL_BECOME_ACTIVE
import com.pelvonia.synkron.sync.NETWORK_WILL_PAUSE
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.PublishSubject

class NetworkState {

    companion object {

        /**
         * Lazily created shared instance; its init registers the four observers once, and each new
         * NetworkState would register its own set.
         */
        val default: NetworkState by lazy {
            NetworkState()
        }
    }

    val isActive = PublishSubject(false)

    val isPaused = PublishSubject(false)

    /**
     * Begin-notifications minus end-notifications for activity; isActive follows whether it is
     * above zero.
     */
    private var activityCount = 0

    private var pauseCount = 0

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Posted by startResumeTimer and run on the main thread after the delay.
     */
    private val resumeTimerFiredRunnable = Runnable {
        isPaused.value = false
    }

    private val deactivateTimerFiredRunnable = Runnable {
        isActive.value = false
    }

    init {
        NotificationCenter.defaultCenter.addObserver(
            name = Notification.Name.NETWORK_WILL_BECOME_ACTIVE,
            sender = null,
            handler = ::networkWillBecomeActive
        )
        NotificationCenter.defaultCenter.addObserver(
            name = Notification.Name.NETWORK_DID_BECOME_INACTIVE,
            sender = null,
            handler = ::networkDidBecomeInactive
        )
        NotificationCenter.defaultCenter.addObserver(
            name = Notification.Name.NETWORK_WILL_PAUSE,
            sender = null,
            handler = ::networkWillPause
        )
        NotificationCenter.defaultCenter.addObserver(
            name = Notification.Name.NETWORK_DID_RESUME,
            sender = null,
            handler = ::networkDidResume
        )
    }


    //===========================================================
    // Observe network state
    //===========================================================
    private fun networkWillBecomeActive(notification: Notification) {
        // Cancelling a pending deactivation first means activity that restarts within 100 ms
        // leaves isActive true with no false emitted in between.
        invalidateDeactivateTimer()

        activityCount++
        if (activityCount == 1 && isActive.value == false) {
            isActive.value = true
        }
    }

    private fun networkDidBecomeInactive(notification: Notification) {
        invalidateDeactivateTimer()

        activityCount--
        if (activityCount == 0) {
            startDeactivateTimer()
        }
    }

    private fun networkWillPause(notification: Notification) {
        invalidateResumeTimer()

        pauseCount++
        if (pauseCount == 1 && isPaused.value == false) {
            isPaused.value = true
        }
    }

    private fun networkDidResume(notification: Notification) {
        invalidateResumeTimer()

        pauseCount--
        if (pauseCount == 0) {
            // isPaused becomes false only if no new pause arrives within 100 ms of the count
            // reaching zero.
            startResumeTimer()
        }
    }
    //===========================================================


    //===========================================================
    // Timers
    //===========================================================
    private fun startDeactivateTimer() {
        // A 100 ms delay on the main looper; a begin notification arriving before it fires cancels
        // it.
        handler.postDelayed(deactivateTimerFiredRunnable, 100)
    }

    private fun invalidateDeactivateTimer() {
        // Removes every pending post of this runnable and does nothing if none is queued.
        handler.removeCallbacks(deactivateTimerFiredRunnable)
    }

    private fun startResumeTimer() {
        handler.postDelayed(resumeTimerFiredRunnable, 100)
    }

    private fun invalidateResumeTimer() {
        handler.removeCallbacks(resumeTimerFiredRunnable)
    }
    //===========================================================
}
