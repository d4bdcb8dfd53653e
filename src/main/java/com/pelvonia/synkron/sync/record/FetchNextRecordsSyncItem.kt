/*
 * Fetches the page of records after the resolver's value marker, imports it and moves the marker
 * to the page's last record. The resolver supplies the query, marker, limit and batch mode, and
 * each response also fills the collection's timestamp marker if it has none. While fetchAllRecords
 * holds, paging continues until a page comes back empty. A chain started with first set then hands
 * off to FetchNewRecordsSyncItem.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.client.ValueMarker
import com.pelvonia.synkron.client.request.FetchNextRecordsRequest
import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.util.Either

internal class FetchNextRecordsSyncItem(val first: Boolean) : RecordSyncItem() {

  override fun createWithResolver(resolver: RecordSyncItemResolver): Request {
    return FetchNextRecordsRequest(resolver.query, resolver.valueMarker,
      resolver.fetchRecordsLimit, resolver.batch)
  }

  override val priority: Int
    get() = 20

  override fun processResponse(response: Either<Throwable, Response>,
                               resolver: RecordSyncItemResolver,
                               delegate: Delegate): RecordSyncItem? {
    when (response) {
      is Either.Right -> {
        val recordsResponse = response.right as RecordsResponse
        val collection = resolver.collection

        val remoteRecords = recordsResponse.records
        if (remoteRecords.any()) {
          // The next request of this kind pages after the marker built here from the last record
          // and the sort attribute.
          resolver.valueMarker = ValueMarker(remoteRecords.last(), resolver.sortAttribute)
          if (resolver.batch) {
            collection.importRemoteRecords(remoteRecords)
            delegate.recordSyncItemDidProcessRecords(remoteRecords)
          }
          else {
            remoteRecords.forEach { remoteRecord ->
              collection.importRemoteRecord(remoteRecord)
              delegate.recordSyncItemDidProcessRecords(listOf(remoteRecord))
            }
          }
        }
        else {
          resolver.token?.let {
            // For an empty page in non-batch mode, the resolver's token, when present, is reported
            // to the collection.
            if (!resolver.batch) {
              collection.noRemoteRecordsImported(it)
            }
          }
        }

        if (collection.timestampMarker == null) {
          if (recordsResponse.timestampMarker != null) {
            collection.timestampMarker = recordsResponse.timestampMarker
          }
        }
        if (resolver.fetchAllRecords && remoteRecords.any()) {
          return FetchNextRecordsSyncItem(this.first)
        }
        else if (this.first) {
          return FetchNewRecordsSyncItem()
        }
        return null
      }

      is Either.Left -> {
        throw response.left
      }
    }
  }
}
