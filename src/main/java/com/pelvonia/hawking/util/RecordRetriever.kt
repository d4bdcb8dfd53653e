/*
 * Looks up the newest record matching a query, sorted by UpdatedBy descending, and reports it or a
 * RecordRetrieverError through the callback. The constructor picks the collection and posts a
 * runnable to the main looper. If the record is already local and forceFetch is off, that runnable
 * delivers it at once. Otherwise startRetrieval opens a TemporaryCollectionContext, registers four
 * notification observers and starts a timeout timer. Change and keep-remote notifications lead to
 * success, while pause, timeout, cancel and no-remote-records notifications go through
 * returnFailure. Both processNotification and returnFailure call dispose after calling the
 * callback.
 */
package com.pelvonia.hawking.util

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.context.TemporaryCollectionContext
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_RECORD
import com.pelvonia.synkron.model.collection.COLLECTION_KEEP_REMOTE_RECORD
import com.pelvonia.synkron.model.collection.COLLECTION_NO_REMOTE_RECORDS_IMPORTED
import com.pelvonia.synkron.model.collection.COLLECTION_NEW_RECORD_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_TOKEN_USER_INFO_KEY
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.COLLECTION_SYNCHRONIZER_DID_PAUSE
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter

class RecordRetriever(
  private val context: BundleCollectionContext,
  private val collectionId: LocalId,
  private val query: Query,
  private val forceFetch: Boolean = false,
  private val callback: (Either<Exception, Record>) -> Unit
) {

  companion object {
    private const val INTERVAL = 1000L
    /**
     * Milliseconds from startRetrieval until the timer reports Timeout; INTERVAL only spaces the
     * ticks, and onTick does nothing.
     */
    private const val TIMEOUT = 3000L
  }

  /**
   * The collection that record() queries and that three of the observers use as the sender filter.
   */
  private val collection: Collection

  private var changeRecordObserver: NotificationCenter.Observer? = null
  private var keepRemoteRecordObserver: NotificationCenter.Observer? = null
  private var noRemoteRecordsImportedObserver: NotificationCenter.Observer? = null
  private var synchronizerDidPauseObserver: NotificationCenter.Observer? = null
  /**
   * Kept only so dispose can dispose the temporary context that startRetrieval created.
   */
  private var collectionContext: CollectionContext? = null
  private var countDownTimer: CountDownTimer? = null

  /**
   * Posting through this handler defers the result until after the constructor returns, so the
   * caller already holds the instance (for cancel or dispose) when the callback runs.
   */
  private val handler = Handler(Looper.getMainLooper())
  private var runnable: Runnable? = null

  init {
    // A matching id uses the bundle's own collection and def; any other id is looked up, and an
    // unknown id throws IllegalStateException from the constructor.
    val isSameCollection = collectionId == context.collectionDef.id
    collection = if (isSameCollection) context.collection else context.anotherCollectionById(collectionId) ?: throw IllegalStateException()
    val record = record()
    val runnable = if (!forceFetch && record != null) {
      //ローカルに確実にあることが確定しているレコードが見つかった場合、何もせずにすぐに返す
      Runnable {
        callback(Either.Right(record))
      }
    } else {
      Runnable {
        startRetrieval(isSameCollection)
      }
    }
    // The runnable is stored so dispose can remove it if it is still waiting in the queue.
    handler.post(runnable)
    this.runnable = runnable
  }

  private fun startRetrieval(isSameCollection: Boolean) {
    val collectionDef = if (isSameCollection) context.collectionDef else context.anotherCollectionDefById(collectionId)!!
    // The context receives this instance, and noRemoteRecordsImportedNotification only acts on
    // notifications whose token is this instance.
    val collectionContext = TemporaryCollectionContext(context.applicationContext, collectionDef, query, this)
    this.collectionContext = collectionContext
    changeRecordObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_RECORD, collection, ::changeRecordNotification)
    keepRemoteRecordObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_KEEP_REMOTE_RECORD, collection, ::keepRemoteRecordNotification)
    noRemoteRecordsImportedObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_NO_REMOTE_RECORDS_IMPORTED, collection, ::noRemoteRecordsImportedNotification)
    // Pause is observed on this temporary context's synchronizer rather than on the collection.
    synchronizerDidPauseObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_SYNCHRONIZER_DID_PAUSE, collectionContext.synchronizer, ::collectionSynchronizerDidPause)
    countDownTimer = object : CountDownTimer(TIMEOUT, INTERVAL) {
      override fun onFinish() {
        returnFailure(RecordRetrieverError.Timeout)
      }

      override fun onTick(millisUntilFinished: Long) {
      }
    }.start()
  }

  fun cancel() {
    returnFailure(RecordRetrieverError.Cancelled)
  }

  @SuppressWarnings("UNUSED_PARAMETER")
  internal fun collectionSynchronizerDidPause(notification: Notification) {
    returnFailure(RecordRetrieverError.Disconnected)
  }

  internal fun changeRecordNotification(notification: Notification) {
    processNotification(notification)
  }

  internal fun keepRemoteRecordNotification(notification: Notification) {
    processNotification(notification)
  }

  /**
   * The token check ignores no-records notifications meant for other retrievers on the same
   * collection; params!! throws if the notification has none.
   */
  internal fun noRemoteRecordsImportedNotification(notification: Notification) {
    val userInfo = notification.params!!
    val token = userInfo[Notification.ParamKey.COLLECTION_TOKEN_USER_INFO_KEY] as? RecordRetriever
    if (token == this) {
      returnFailure(RecordRetrieverError.NotFound)
    }
  }

  /**
   * Opens a sorted view filtered by the query and takes index 0, or null when the view is empty;
   * use closes the view either way.
   */
  private fun record(): Record? {
    val record = collection.view(SortAttribute(SortKey.UpdatedBy, SortOrder.descending), query).use { collectionView ->
      if (collectionView.count() != 0) collectionView.recordAt(0) else null
    }
    return record
  }

  /**
   * Re-reads the local store rather than trusting the notification and keeps waiting while nothing
   * matches. With forceFetch, the notification's new record must share the local top record's id:
   * local top A with notification record B is ignored until another event or the timeout.
   */
  private fun processNotification(notification: Notification) {
    val record = record() ?: return
    val userInfo = notification.params!!
    val newRecord = userInfo[Notification.ParamKey.COLLECTION_NEW_RECORD_USER_INFO_KEY] as? Record
    if (!forceFetch || record.id == newRecord?.id) {
      callback(Either.Right(record))
      dispose()
    }
  }

  /**
   * With forceFetch, a local record present when failure arrives is still delivered as success;
   * for example, a timeout after 3000 ms with a match stored locally yields Right(record).
   */
  internal fun returnFailure(error: RecordRetrieverError) {
    val record = record()
    if (forceFetch && record != null) {
      callback(Either.Right(record))
    } else {
      callback(Either.Left(error))
    }
    dispose()
  }

  /**
   * Each resource is released and its field nulled, so repeated calls do nothing further.
   */
  fun dispose() {
    collectionContext?.dispose()
    collectionContext = null
    changeRecordObserver?.let {
      NotificationCenter.defaultCenter.removeObserver(it)
    }
    changeRecordObserver = null
    keepRemoteRecordObserver?.let {
      NotificationCenter.defaultCenter.removeObserver(it)
    }
    keepRemoteRecordObserver = null
    noRemoteRecordsImportedObserver?.let {
      NotificationCenter.defaultCenter.removeObserver(it)
    }
    noRemoteRecordsImportedObserver = null
    synchronizerDidPauseObserver?.let {
      NotificationCenter.defaultCenter.removeObserver(it)
    }
    synchronizerDidPauseObserver = null
    countDownTimer?.cancel()
    countDownTimer = null
    runnable?.let {
      handler.removeCallbacks(it)
    }
    runnable = null
  }

}
