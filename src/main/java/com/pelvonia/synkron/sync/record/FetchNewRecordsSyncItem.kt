/*
 * Fetches records changed since the collection's timestamp marker, imports them and returns the
 * sync item that follows. The request carries the marker, the resolver's record limit and, when
 * all records are wanted, a saved count. The response either restarts paging after an
 * invalidation, chains another fetch of this kind while the server reports more, or ends the chain
 * with null. Errors are rethrown to the caller.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.client.request.FetchNewRecordsRequest
import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.util.Either

internal class FetchNewRecordsSyncItem : RecordSyncItem() {

  override fun createWithResolver(resolver: RecordSyncItemResolver): Request {
    val collection = resolver.collection
    // Integer division halves the collection count, so 51 records give 25. Without fetchAllRecords
    // no count is sent.
    val savedCount = if (resolver.fetchAllRecords) collection.count() / 2 else null

    return FetchNewRecordsRequest(collection.timestampMarker, resolver.fetchRecordsLimit, savedCount)
  }

  override val priority: Int
    get() = 10

  override fun processResponse(response: Either<Throwable, Response>,
                               resolver: RecordSyncItemResolver,
                               delegate: Delegate): RecordSyncItem? {
    when (response) {
      is Either.Right -> {
        val recordsResponse = response.right as RecordsResponse
        if (recordsResponse.tooManyRecords) {
          // The value marker is cleared and paging restarted with a first-page item only when
          // invalidateRecords returns true. Otherwise the records below are imported as usual.
          if (resolver.collection.invalidateRecords()) {
            resolver.valueMarker = null
            return FetchNextRecordsSyncItem(true)
          }
        }

        val collection = resolver.collection
        val remoteRecords = recordsResponse.records
        if (remoteRecords.any()) {
          if (resolver.batch) {
            collection.importRemoteRecords(remoteRecords)
            delegate.recordSyncItemDidProcessRecords(remoteRecords)
          }
          else {
            remoteRecords.forEach { remoteRecord ->
              // Records outside the sort range are only kept while fewer than 100 records are live.
              val cancellationToken = resolver.valueForSortColumnInRange(remoteRecord)
                || collection.liveCount() < 100
              // The second argument is the negation of that check, so an out-of-range record with
              // 120 live records is imported with true.
              collection.importRemoteRecord(remoteRecord, !cancellationToken)
              delegate.recordSyncItemDidProcessRecords(listOf(remoteRecord))
            }
          }

          collection.timestampMarker = recordsResponse.timestampMarker
          if (recordsResponse.moreRecords) {
            return FetchNewRecordsSyncItem()
          }
        }
        else {
          if (recordsResponse.timestampMarker != null) {
            collection.timestampMarker = recordsResponse.timestampMarker
          }
        }
        return null
      }

      is Either.Left -> {
        throw response.left
      }
    }
  }
}
