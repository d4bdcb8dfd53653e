/*
 * Keeps the shared Users model filled by turning request notifications for that model into
 * throttled sync items on an APISynchronizer. Construction creates and starts the synchronizer and
 * subscribes to user-list and avatar notifications, so dispose() is needed to stop it and
 * unsubscribe. Each queued item comes back through apiSynchronizerProcessAPIItem and runs against
 * the same Users instance. Authentication and server failures go to the optional delegate.
 */
package com.pelvonia.synkron.sync.user

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.USERS_AVATAR_REQUESTED
import com.pelvonia.synkron.model.USERS_ETAG
import com.pelvonia.synkron.model.USERS_REQUESTED
import com.pelvonia.synkron.model.USERS_USER_ID
import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.sync.api.APISyncItem
import com.pelvonia.synkron.sync.api.APISynchronizer
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.sync.api.defaultAPISynchronizerFactory
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.util.timePassed
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIException
import java.util.Date

/**
 * Both intervals are 10 * 1000L = 10000, the value passed to timePassed when deciding whether to
 * skip a repeat request.
 */
private const val avatarFetchInterval = 10 * 1000L
private const val usersFetchInterval = 10 * 1000L

internal class UserSynchronizer internal constructor(
    private val users: Users,
    config: ConnectionConfig,
    credential: Credential,
    authentication: ProxyAuthentication?,
    apiSynchronizerFactory: (ConnectionConfig, Credential, ProxyAuthentication?) -> APISynchronizer,
): APISynchronizer.Delegate {

    constructor(
        users: Users,
        config: ConnectionConfig,
        credential: Credential,
        authentication: ProxyAuthentication?,
    ) : this(users, config, credential, authentication, defaultAPISynchronizerFactory)

    interface Delegate {
        fun userSynchronizerDidFailWithAuthenticationError(exception: WebAPIException)
        fun userSynchronizerDidFailWithServerError(exception: WebAPIException)
    }
    var delegate: Delegate? = null

    /**
     * Holds, for each user id, the time its last avatar fetch was enqueued. Entries are only ever
     * added or overwritten.
     */
    private var lastFetchAvatarDates: MutableMap<LocalId, Date> = mutableMapOf()
    /**
     * Only usersRequestedNotification sets this. start() enqueues a fetch without touching it, so
     * a notification right after start() still queues a second fetch.
     */
    private var lastFetchUsersDate: Date? = null

    private val apiSynchronizer: APISynchronizer
    private val usersObserver: NotificationCenter.Observer
    private val avatarsObserver: NotificationCenter.Observer

    var running: Boolean = false
        private set

    init {
        apiSynchronizer = apiSynchronizerFactory(config, credential, authentication)
        apiSynchronizer.delegate = this
        apiSynchronizer.start()
        // Both observers are registered with this Users instance as the object and stay registered
        // until dispose().
        usersObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.USERS_REQUESTED,
            users,
            ::usersRequestedNotification,
        )
        avatarsObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.USERS_AVATAR_REQUESTED,
            users,
            ::userAvatarRequestedNotification,
        )
    }

    fun start() {
        running = true
        apiSynchronizer.enqueueSyncItem(FetchUsersSyncItem())
    }

    fun stop() {
        running = false
    }

    fun dispose() {
        apiSynchronizer.stop()
        NotificationCenter.defaultCenter.removeObserver(usersObserver)
        NotificationCenter.defaultCenter.removeObserver(avatarsObserver)
    }

    private fun userAvatarRequestedNotification(notification: Notification) {
        // The user id is required: a null params map or a missing id makes this cast throw. A
        // missing or non-string eTag just becomes null.
        val userId = notification.params?.get(Notification.ParamKey.USERS_USER_ID) as LocalId
        val eTag = notification.params!![Notification.ParamKey.USERS_ETAG] as? String
        val lastFetchAvatarDate = lastFetchAvatarDates[userId]
        // Throttle repeated avatar requests for the same user
        if (lastFetchAvatarDate != null && !lastFetchAvatarDate.timePassed(avatarFetchInterval)) {
            // For example, a second request for the same user inside the interval returns here
            // without refreshing the stored date, so the interval counts from the last fetch that
            // was actually enqueued.
            return
        }
        val syncItem = FetchAvatarSyncItem(userId, eTag)
        apiSynchronizer.enqueueSyncItem(syncItem)
        lastFetchAvatarDates[userId] = Date()
    }

    private fun usersRequestedNotification(notification: Notification) {
        val lastFetchUsersDate = lastFetchUsersDate
        // Throttle repeated user list requests
        if (lastFetchUsersDate != null && !lastFetchUsersDate.timePassed(usersFetchInterval)) {
            return
        }

        val syncItem = FetchUsersSyncItem()
        apiSynchronizer.enqueueSyncItem(syncItem)
        this.lastFetchUsersDate = Date()
    }

    /**
     * This class only enqueues FetchUsersSyncItem and FetchAvatarSyncItem, so the cast to
     * UserSyncItem holds. Any other item type would throw ClassCastException.
     */
    override fun apiSynchronizerProcessAPIItem(
        processItem: APISyncItem,
        withWebAPI: WebAPI,
        completion: (CompletionResult?) -> Unit,
    ) {
        (processItem as UserSyncItem).processWithUsers(users, withWebAPI, completion)
    }

    override fun apiSynchronizerDidFailWithAuthenticationError(exception: WebAPIException) {
        delegate?.userSynchronizerDidFailWithAuthenticationError(exception)
    }

    override fun apiSynchronizerDidFailWithServerError(exception: WebAPIException) {
        delegate?.userSynchronizerDidFailWithServerError(exception)
    }

    /**
     * Unknown errors reach no delegate, because Delegate has no method for them.
     */
    override fun apiSynchronizerDidFailWithUnknownError(throwable: Throwable) = Unit
}
