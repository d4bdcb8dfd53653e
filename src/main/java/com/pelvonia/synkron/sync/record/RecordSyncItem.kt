/*
 * Defines the steps every queued sync item follows. createWithResolver builds a request, or
 * returns null to skip. sendRequest delivers the request, processResponse applies the reply and
 * may return a follow-up item, and cancelWithResolver runs if the synchronizer stops while the
 * item is in flight.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.client.Client
import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.Either

internal sealed class RecordSyncItem {

    interface Delegate {
        fun recordSyncItemDidProcessRecords(records: List<Record>)
    }

    open val priority: Int = 0

    abstract fun createWithResolver(resolver: RecordSyncItemResolver): Request?

    open fun sendRequest(
        request: Request,
        client: Client,
        completion: (Either<Throwable, Response>) -> Unit
    ) = client.sendRequest(request, completion)

    abstract fun processResponse(
        response: Either<Throwable, Response>,
        resolver: RecordSyncItemResolver,
        delegate: Delegate
    ): RecordSyncItem?

    open fun cancelWithResolver(resolver: RecordSyncItemResolver) = Unit

    companion object {
        /**
         * Pushed records outside the sort range are imported update-only once the live count
         * reaches this number.
         */
        const val minimumRecordCountToIgnoreFetchedRecords = 100
    }
}
