package com.pelvonia.synkron.webAPI

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.client.ClientConfig
import com.pelvonia.synkron.model.AppToken
import com.pelvonia.synkron.model.Application
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.NotificationEndpoint
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.RemoteAttachment
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.util.Either

import java.io.File

/**
 * Remote calls of the client. Every member except urlForAttachment starts an asynchronous request
 * and returns a WebAPIAsync handle at once. The outcome goes to the completion as an Either: an
 * Exception on failure, the result on success. authenticate and verifySAML give the user together
 * with an AppToken. avatar takes an etag that may be null and yields the image bytes with the
 * returned etag, if any. urlForAttachment is synchronous and only builds a String from the collection and
 * attachment ids. Calls that return nothing useful complete with Unit.
 */
interface WebAPI {

    /**
     * Connection settings that every request of this instance uses.
     */
    val config: ConnectionConfig

    /**
     * Performs the login with the supplied credentials.
     * Also contacts the server to get information about the account.
     */
    fun authenticate(
        username: String,
        password: String,
        completion: CompletionOnCurrentThread<Either<Exception, Pair<AuthenticatedUser, AppToken>>>
    ): WebAPIAsync

    /**
     * Performs a cancelable SAML login verification for the supplied login id.
     */
    fun verifySAML(
        loginId: String,
        completion: CompletionOnCurrentThread<Either<Exception, Pair<AuthenticatedUser, AppToken>>>
    ): WebAPIAsync

    /**
     * Fetches the definition of the current application.
     */
    fun application(completion: CompletionOnCurrentThread<Either<Exception, Application>>): WebAPIAsync

    /**
     * Fetches the package of the current application.
     */
    fun applicationPackage(completion: CompletionOnCurrentThread<Either<Exception, ByteArray>>): WebAPIAsync

    /**
     * Fetches user information based on current authentication.
     */
    fun currentUser(completion: CompletionOnCurrentThread<Either<Exception, AuthenticatedUser>>): WebAPIAsync

    /**
     * Fetches the list of users.
     */
    fun users(completion: CompletionOnCurrentThread<Either<Exception, List<User>>>): WebAPIAsync

    /**
     * Fetches the number of records in a collection.
     */
    fun numberOfRecords(
        collectionId: LocalId,
        query: Query,
        completion: CompletionOnCurrentThread<Either<Exception, Int>>
    ): WebAPIAsync

    /**
     * Fetches a reduced version of an attachment from the server.
     */
    fun thumbnail(
        collectionId: LocalId,
        attachmentId: GlobalId,
        size: ThumbnailSize,
        completion: CompletionOnCurrentThread<Either<Exception, ByteArray>>
    ): WebAPIAsync

    /**
     * Fetches a full version of an attachment from the server.
     */
    fun attachment(
        collectionId: LocalId, attachmentId: GlobalId,
        completion: CompletionOnCurrentThread<Either<Exception, Pair<RemoteAttachment, ByteArray>>>
    ): WebAPIAsync

    /**
     * Fetches an avatar from the server.
     */
    fun avatar(
        user: LocalId,
        etag: String?,
        completion: CompletionOnCurrentThread<Either<Exception, Pair<ByteArray, String?>>>
    ): WebAPIAsync

    /**
     * Fetches the logo from the server.
     */
    fun logo(completion: CompletionOnCurrentThread<Either<Exception, ByteArray>>): WebAPIAsync

    /**
     * Sets the password on the server.
     */
    fun setPassword(
        password: String,
        currentPassword: String,
        completion: CompletionOnCurrentThread<Either<Exception, Unit>>
    ): WebAPIAsync

    /**
     * Submit a message to be delivered to end-users.
     */
    fun sendMessage(
        recipients: List<User>,
        subject: String,
        messageBody: String,
        sendCopyToSelf: Boolean,
        completion: CompletionOnCurrentThread<Either<Exception, Unit>>
    ): WebAPIAsync

    /**
     * Fetches the client configuration of the application endpoint from the server.
     */
    fun applicationEndpoint(completion: CompletionOnCurrentThread<Either<Exception, ClientConfig>>): WebAPIAsync

    /**
     * Pre-uploads an attachment to be added to a record.
     */
    fun insertAttachment(
        collectionId: LocalId, attachmentId: GlobalId, name: String, contentType: String,
        file: File, completion: CompletionOnCurrentThread<Either<Exception, RemoteAttachment>>
    ): WebAPIAsync

    /**
     * Returns a URL to an attachment in a collection.
     */
    fun urlForAttachment(
        collectionId: LocalId,
        attachmentId: GlobalId
    ): String

    /**
     * Begin the reset password mail process on the server identified by email address.
     */
    fun resetPassword(
        email: String,
        completion: CompletionOnCurrentThread<Either<Exception, Unit>>
    ): WebAPIAsync

    /**
     * Registers a notification token with the backend server.
     */
    fun createNotificationEndpoint(
        token: String,
        completion: CompletionOnCurrentThread<Either<Exception, NotificationEndpoint>>
    ): WebAPIAsync

    /**
     * Updates the notification token associated with an existing registration.
     */
    fun updateNotificationEndpoint(
        id: String,
        token: String,
        completion: CompletionOnCurrentThread<Either<Exception, NotificationEndpoint>>
    ): WebAPIAsync

    /**
     * Removes a registration from the backend server.
     */
    fun deleteNotificationEndpoint(
        id: String,
        completion: CompletionOnCurrentThread<Either<Exception, Unit>>
    ): WebAPIAsync
}
