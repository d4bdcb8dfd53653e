/*
 * Backs a single-record scene with a value set that is rebuilt whenever the observed record
 * changes. Record changes reach recordObserver, which is subscribed at construction and calls
 * didSetRecord. That method refreshes the deleted state, then the title, then the values. Between
 * onCreate and onDestroy the scene also observes collection change notifications. Such a note
 * replaces the record only when its old record has the same revision as the shown one, and it
 * marks the record deleted when the new record is null or deleted. With no record, the values come
 * from one-shot initial values plus a reference value built from the context's reference record.
 */
package com.pelvonia.hawking.scenes.record

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.pelvonia.hawking.activities.bundle.VerticalBar
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.ColumnDef.Scheme
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_RECORD
import com.pelvonia.synkron.model.collection.COLLECTION_NEW_RECORD_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_OLD_RECORD_USER_INFO_KEY
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceValueType
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.PublishSubject

/**
 * A [Scene] for a single [Record].
 */
abstract class RecordScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) :
    Scene(sceneDef, collectionContext, flag) {

    /**
     * The \@Record Values backing the scene.
     */
    override val recordValues: Values
        get() = mutableValues

    /**
     * The RecordSceneDef defining the scene.
     */
    fun recordSceneDef() = sceneDef as RecordSceneDef

    /** Initial Values provided for new record. `null` if no initial Values. */
    protected var initialValues: Values? = null

    /**
     * Token for the collection change observer. It is set in onCreate and removed and cleared in
     * onDestroy, so a repeated onDestroy does nothing with it.
     */
    private var collectionChangeRecord: NotificationCenter.Observer? = null

    /** The \@Record Values backing the scene. */
    private var mutableValues: MutableValues = MutableValues()

    /**
     * Returns the instance held now. updateRecordValues replaces it on every record change, so a
     * reference kept across a change no longer backs recordValues.
     */
    protected fun mutableRecordValues(): MutableValues = mutableValues

    /**
     * Don't allow bottom search or sort.
     */
    override fun configureVerticalBar(verticalBar: VerticalBar) {
        super.configureVerticalBar(verticalBar)
        // Passing null removes the search and sort handlers the superclass may have set, so a
        // single-record scene offers neither.
        verticalBar.setSearchButtonHandler(null)
        verticalBar.setSortButtonHandler(null)
    }

    /**
     * Runs for each record that reaches recordObserver. setRecordDeleted comes first so subclasses
     * know the deleted state before the title and values are rebuilt. A null record counts as not
     * deleted.
     */
    protected open fun didSetRecord(record: Record?) {
        setRecordDeleted(record?.deleted ?: false)
        updateTitle()
        updateRecordValues()
    }

    /**
     * Called with the deleted state of the record; subclasses may override to reflect it.
     */
    protected open fun setRecordDeleted(deleted: Boolean) {}

    /** Subscriber handling \@Record changes. */
    private val recordObserver: PublishSubject.Subscriber<Record?> = object : PublishSubject.Subscriber<Record?> {
        override fun didChange(newValue: Record?) {
            didSetRecord(newValue)
        }
    }

    init {
        // Subscribing in init means a record assigned right after construction, as newInstance
        // does in the video scene, already goes through didSetRecord.
        record.subscribe(recordObserver, false)
    }

    // --
    // Lifecycle overrides
    // ----------------------------------------------------------------------------------------------------

    /**
     * Starts observing record changes in the collection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observes only changes posted for this scene's collection. onDestroy needs the returned
        // token to remove the observer.
        collectionChangeRecord = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.COLLECTION_CHANGE_RECORD,
            collectionContext.collection
        ) { note ->
            collectionChangeRecordNotification(note)
        }
    }

    override fun onDestroy() {
        collectionChangeRecord?.let {
            NotificationCenter.defaultCenter.removeObserver(it)
            this.collectionChangeRecord = null
        }

        // Unsubscribing before super.onDestroy stops record changes from calling didSetRecord on a
        // torn-down scene.
        record.unSubscribe(recordObserver)

        super.onDestroy()
    }

    override fun onDetach() {
        // Drops every pending callback and message on the main-looper handler, so none of them
        // runs after detaching.
        handler.removeCallbacksAndMessages(null)
        super.onDetach()
    }

    override fun prepareForReuse() {
        super.prepareForReuse()
        // Assigns the current record to itself through record's setter, so the refresh in
        // didSetRecord can run again for the reused scene.
        record.value = record.value
    }


    /**
     * Handle updates to the record for the [RecordScene]. Compare Revisions to ensure we're dealing
     * with changes to the original record the [Scene] was presented with.
     */
    private fun collectionChangeRecordNotification(note: Notification) {
        // Example of the revision check: if the shown record has revision r5, a note whose old
        // record has r5 is applied. A note with r4 is ignored, and so is one where the old or the
        // current record is missing.
        val oldRecord = note.params?.get(Notification.ParamKey.COLLECTION_OLD_RECORD_USER_INFO_KEY) as Record?
        val currentRecord = record.value

        if (oldRecord == null || currentRecord == null || oldRecord.revision != currentRecord.revision) {
            return
        }

        val newRecord = note.params?.get(Notification.ParamKey.COLLECTION_NEW_RECORD_USER_INFO_KEY) as Record?

        if (newRecord == null || newRecord.deleted) {
            // A deletion only reports the deleted state; record.value keeps the last record and is
            // not cleared.
            setRecordDeleted(true)
        } else {
            record.value = newRecord
        }
    }

    // --
    // Utilities
    // ----------------------------------------------------------------------------------------------------

    private val handler: Handler = Handler(Looper.getMainLooper())

    private fun updateTitle() {
        // The title is built from the current record, which may be null, and the context's
        // reference record.
        title.value = sceneDef.title(record.value, collectionContext.referenceRecord)
    }

    /**
     * Update [recordValues] based on the current \@Record, initial Values and reference Values.
     */
    private fun updateRecordValues() {
        val currentRecord = record.value

        if (currentRecord != null) {
            // An existing record wins: its values become a fresh MutableValues, and the initial
            // and reference values are not used.
            mutableValues = currentRecord.values.toMutableValues()
            return
        }

        // Falls back to an empty value set when no initial values were given.
        val values: MutableValues = this.initialValues?.copy()?.toMutableValues() ?: MutableValues()
        val ref = collectionContext.referenceRecord

        if (ref != null) {
            // The reference record must belong to this same collection, because its columnId is
            // looked up in this collection's definition.
            assert(collectionContext.collectionDef.id == ref.collectionId)

            val fromColumnDef = collectionContext.collectionDef.columnDefById(ref.columnId)
            val scheme = fromColumnDef?.scheme

            // Only a reference-scheme column gets a value. The value points at the scheme's
            // collection and column and at the reference record, and it is stored under the
            // reference's own columnId.
            if (fromColumnDef != null && scheme is Scheme.Reference) {
                val toColumnDef = (fromColumnDef.type as ReferenceValueType)

                values.setValue(
                    toColumnDef.createValue(
                        scheme.collectionId,
                        scheme.columnId,
                        ref.record
                    ),
                    ref.columnId
                )
            }
        }
        mutableValues = values
        // Clearing makes the initial values one-shot. A later rebuild with no record gets only the
        // reference value.
        initialValues = null
    }

}
