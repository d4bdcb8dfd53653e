/*
 * Runs queued sync items one at a time against a WebAPI and reacts to each CompletionResult from
 * the delegate. Enqueueing schedules processItem on the executor, which hands one item to the
 * delegate. Its completion then continues with the next item, schedules a delayed retry, or calls
 * handleError. A non-retry error creates a Connectivity watcher, and processing stays paused while
 * that watcher exists. The queue doubles as the running flag: start creates it, and stop drops it.
 */
package com.pelvonia.synkron.sync.api

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.sync.Connectivity
import com.pelvonia.synkron.sync.NETWORK_DID_BECOME_INACTIVE
import com.pelvonia.synkron.sync.NETWORK_DID_RESUME
import com.pelvonia.synkron.sync.NETWORK_WILL_BECOME_ACTIVE
import com.pelvonia.synkron.sync.NETWORK_WILL_PAUSE
import com.pelvonia.synkron.sync.defaultConnectivityFactory
import com.pelvonia.synkron.util.Executor
import com.pelvonia.synkron.util.MainThreadExecutor
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIErrorType
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.defaultWebAPIFactory

class DefaultAPISynchronizer constructor(
    config: ConnectionConfig,
    credential: Credential,
    authentication: ProxyAuthentication?,
    webAPIFactory: (config: ConnectionConfig, credential: Credential, authentication: ProxyAuthentication?) -> WebAPI,
    private val executor: Executor,
    private val connectivityFactory: (Int, () -> Unit) -> Connectivity?
) : APISynchronizer {
    constructor(
        config: ConnectionConfig,
        credential: Credential,
        authentication: ProxyAuthentication?
    ) : this(
        config,
        credential,
        authentication,
        defaultWebAPIFactory,
        MainThreadExecutor(),
        defaultConnectivityFactory
    )

    override var delegate: APISynchronizer.Delegate? = null

    private var connectivity: Connectivity? = null
    /**
     * Consecutive non-retry failures; any success or retry result resets it to 0.
     */
    private var errorCount = 0
    private var queue: APISyncQueue? = null
    private var webAPI = webAPIFactory(config, credential, authentication)
    /**
     * Item most recently handed to the delegate, kept so stop can cancel it.
     */
    private var processingItem: APISyncItem? = null

    /**
     * Busy processing queue; prevents us from processing another item
     */
    @Volatile
    private var processing = false
    /**
     * Posts the active or inactive notification before updating the flag, and only when the value
     * actually changes.
     */
    private fun setProcessing(value: Boolean) {
        if (processing != value) {
            dispatchNetworkStateChange(value)
            processing = value
        }
    }

    private fun dispatchNetworkStateChange(active: Boolean) {
        if (active) {
            NotificationCenter.defaultCenter.postNotification(Notification.Name.NETWORK_WILL_BECOME_ACTIVE, this)
        } else {
            NotificationCenter.defaultCenter.postNotification(Notification.Name.NETWORK_DID_BECOME_INACTIVE, this)
        }
    }

    /**
     * Calling start again replaces the queue, discarding any items still waiting.
     */
    override fun start() {
        queue = APISyncQueue()
        processNextItem()
    }

    /**
     * Clearing queue makes running false, so completions or timed retries arriving after stop do
     * not re-enqueue their item.
     */
    override fun stop() {
        if (queue != null) {
            stopConnectivity()
            executor.stop()
            processingItem?.cancel()
            processingItem = null
            queue = null
            setProcessing(false)
        }
    }

    override fun enqueueSyncItem(item: APISyncItem, immediate: Boolean) {
        // Throws before start or after stop, because queue is null then. An immediate item also
        // ends any pause.
        queue!!.enqueueItem(item, immediate)
        if (immediate) {
            poke()
        } else {
            processNextItem()
        }
    }

    private fun poke() {
        stopConnectivity()
        processNextItem()
    }

    private fun processNextItem() {
        // The same checks run again in processItem, because stop, a pause or another item may
        // happen between posting and running.
        if (!pausing() && !processing) {
            executor.postImmediate { processItem() }
        }
    }

    private fun processItem() {
        if (queue == null) return
        if (!pausing() && !processing) {
            // Marked busy before dequeuing; if the queue is empty, the elvis branch below clears
            // the flag again.
            setProcessing(true)
            queue?.dequeueItem()?.let { item ->
                processingItem = item
                delegate?.apiSynchronizerProcessAPIItem(item, webAPI) { result ->
                    setProcessing(false)
                    val exception = result?.exception
                    if (exception == null) {
                        // Successfull action
                        errorCount = 0

                        // Continue with next item
                        processNextItem()
                    } else {
                        if (result.retry) {
                            // Reset error count
                            errorCount = 0

                            // Prevent too aggressive retries through increased delay
                            item.incrementRetryCount()
                            // Delay grows linearly with retries: the first retry waits 3 executor
                            // delay units, the second 5, the third 7.
                            val delay = (item.retryCount * 2 + 1)
                            executor.post({
                                // Re-enqueue
                                if (running) {
                                    enqueueSyncItem(item)
                                }
                            }, delay)
                        } else {
                            // A non-retry failure pauses processing. The item goes to the back of
                            // the queue and waits there until the connectivity watcher resumes
                            // work.
                            handleError(exception)

                            // Re-enqueue
                            if (running) {
                                enqueueSyncItem(item)
                            }
                        }
                    }
                }
            } ?: setProcessing(false)
        }
    }

    private fun handleError(e: Exception) {
        e.printStackTrace()

        // Runs before errorCount is incremented, so the watcher receives the earlier count. The
        // first failure passes 0, and a failure right after resuming passes 1.
        startConnectivity()

        errorCount++

        when (e) {
            is WebAPIException -> {
                if (e.isAuthenticationError()) {
                    delegate?.apiSynchronizerDidFailWithAuthenticationError(e)
                } else {
                    when (e.type) {
                        is WebAPIErrorType.ErrorResponse,
                        is WebAPIErrorType.InvalidResponse,
                        is WebAPIErrorType.UnknownError ->
                            delegate?.apiSynchronizerDidFailWithServerError(e)

                        is WebAPIErrorType.ServerError ->
                            delegate?.apiSynchronizerDidFailWithUnknownError(e)
                    }
                }
            }
            else -> {
                delegate?.apiSynchronizerDidFailWithUnknownError(e)
            }
        }
    }

    /**
     * Does nothing while a watcher exists, so NETWORK_WILL_PAUSE is posted once per pause.
     */
    private fun startConnectivity() {
        if (connectivity != null) {
            return // already started
        }

        NotificationCenter.defaultCenter.postNotification(Notification.Name.NETWORK_WILL_PAUSE, this)
        // The watcher's callback ends the pause and resumes processing.
        connectivity = connectivityFactory(errorCount) {
            stopConnectivity()
            processNextItem()
        }
        connectivity?.start()
    }

    /**
     * Posts NETWORK_DID_RESUME only when a watcher was actually running, matching each
     * NETWORK_WILL_PAUSE.
     */
    private fun stopConnectivity() {
        connectivity?.let {
            it.stop()
            connectivity = null

            NotificationCenter.defaultCenter.postNotification(Notification.Name.NETWORK_DID_RESUME, this)
        }
    }

    private fun pausing() = connectivity != null

    override val running: Boolean
        get() = queue != null
}
