/*
 * Runs a records message pushed by the server through the same queue as fetched replies, so it is
 * applied between other items. sendRequest never contacts the server and only hands the stored
 * response to the completion. processResponse reads the constructor's response, not its argument.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.client.Client
import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.MainThreadExecutor

internal class ProcessServerPushedMessagesSyncItem(
    private val response: RecordsResponse
) : RecordSyncItem() {

    override val priority: Int
        get() = 10

    override fun createWithResolver(resolver: RecordSyncItemResolver): Request =
        DummyRequest()

    override fun sendRequest(
        request: Request,
        client: Client,
        completion: (Either<Throwable, Response>) -> Unit
    ) = MainThreadExecutor().postImmediate {
        completion(Either.Right(response))
    }

    override fun processResponse(
        response: Either<Throwable, Response>,
        resolver: RecordSyncItemResolver,
        delegate: Delegate
    ): RecordSyncItem? {
        // When the server flags too many records, nothing is imported. If the collection
        // invalidates its records, the value marker is cleared and FetchNextRecordsSyncItem(true)
        // follows; otherwise FetchNewRecordsSyncItem follows.
        return if (this.response.tooManyRecords) {
            if (resolver.collection.invalidateRecords()) {
                resolver.valueMarker = null
                FetchNextRecordsSyncItem(true)
            } else {
                FetchNewRecordsSyncItem()
            }
        } else {
            val records = this.response.records
            if (records.isNotEmpty()) {
                val collection = resolver.collection
                for (record in records) {
                    // Example: with 150 live records, a record outside the value marker's range is
                    // imported with updateOnly true. With 40 live records it is imported with
                    // updateOnly false.
                    collection.importRemoteRecord(
                        record = record,
                        updateOnly = !resolver.valueForSortColumnInRange(record) &&
                                collection.liveCount() >= minimumRecordCountToIgnoreFetchedRecords
                    )
                    delegate.recordSyncItemDidProcessRecords(listOf(record))
                }
                // The timestamp marker moves only when at least one record was applied.
                collection.timestampMarker = this.response.timestampMarker
            }

            null
        }
    }
}
