/*
 * Manages a collection scene's current collection view and rebuilds it when the context's query or
 * sort attribute publishers fire. The view's count publisher drives animated reloads, which
 * concrete subclasses implement. Search text becomes the context's query, and a sort dialog
 * anchored at the sort button writes the chosen sort attribute back to the context. Subscriptions
 * are added in setupUI and removed in onDestroyView, so the two must be called as a pair.
 */
package com.pelvonia.hawking.scenes.collection

import android.widget.ImageButton
import com.pelvonia.hawking.activities.bundle.VerticalBar
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.sortDialog.SortDialog
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.util.PublishSubject

abstract class AbstractCollectionScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag
) : CollectionScene(sceneDef, collectionContext, flag), SortDialog.Delegate {
    /**
     * Any count change, null included, triggers an animated reload of the current records.
     */
    private val countSubscriber = object : PublishSubject.Subscriber<Int> {
        override fun didChange(newValue: Int?) {
            reloadRecordsAnimated(true)
        }
    }

    /**
     * Both the query and sort subscribers ignore the new value and rebuild the view from the
     * context's current state.
     */
    private val querySubscriber = object : PublishSubject.Subscriber<Query?> {
        override fun didChange(newValue: Query?) {
            updateCollectionView()
        }
    }

    private val sortSubscriber = object : PublishSubject.Subscriber<SortAttribute?> {
        override fun didChange(newValue: SortAttribute?) {
            updateCollectionView()
        }
    }

    /**
     * Stays null until the first query or sort change reaches updateCollectionView.
     */
    protected var collectionView: CollectionView? = null
    private var sortButton: ImageButton? = null

    /**
     * A null, empty or whitespace-only string clears the query, so "  " behaves like no search at
     * all.
     */
    override fun search(query: String?) {
        if (query == null || query.isBlank()) {
            collectionContext.query = null
        } else {
            collectionContext.query = Query(query)
        }
    }

    override fun onSceneResume() {
        super.onSceneResume()
        title.value = sceneDef.title(null, collectionContext.referenceRecord)
    }

    /**
     * If valueMarker() returns null, the safe call yields null, and null != true is true, so a
     * fetch runs. Both !! operators throw if the synchronizer or collection view is missing.
     */
    fun fetchNextRecordsIfNeeded(record: Record) {
        // Fetch more unless the record lies within the range already covered by the value marker
        if (collectionContext.synchronizer!!
                .valueMarker()
                ?.isRecordInRange(record, collectionView!!.sortAttribute) != true
        ) {
            collectionContext.synchronizer!!.fetchNextRecords()
        }
    }

    /**
     * An action that does not need write access is always allowed; otherwise the result depends on
     * canModifyRecord for this record.
     */
    fun canUseEventDef(eventDef: SceneEventDef, record: Record): Boolean {
        return !eventDef.actionDef
            .flag.contains(SceneActionDef.Flag.needsWriteAccess) || collectionContext.canModifyRecord(
            record
        )
    }

    override fun setupUI() {
        super.setupUI()
        collectionContext.queryPublisher.subscribe(querySubscriber)
        collectionContext.sortAttributePublisher.subscribe(sortSubscriber)
    }

    /**
     * The sort button is created only when sort definitions exist; otherwise sortButton stays
     * null.
     */
    override fun configureVerticalBar(verticalBar: VerticalBar) {
        super.configureVerticalBar(verticalBar)
        if (!collectionSceneDef.sortDefs.isEmpty()) {
            sortButton = verticalBar.setSortButtonHandler { sort() }
        }
    }

    override fun onDestroyView() {
        if (collectionView != null) {
            collectionView!!.dispose()
            collectionView!!.count?.unSubscribe(countSubscriber)
        }
        collectionContext.queryPublisher.unSubscribe(querySubscriber)
        collectionContext.sortAttributePublisher.unSubscribe(sortSubscriber)
        super.onDestroyView()
    }

    private fun sort() {
        // Returns early when no sort button was created, so the dialog never opens without sort
        // definitions.
        val sortButton = if (sortButton == null) return else sortButton

        // The button's screen y is passed to the dialog to position it.
        val y = sortButton!!.locationOnScreen().y

        val sortDialog = SortDialog.newInstance(y)
        sortDialog.setSortDefs(
            collectionSceneDef.sortDefs,
            collectionContext.sortAttribute
        )
        sortDialog.delegate = this
        sortDialog.show(childFragmentManager, "SortDialog")
    }

    override fun didSelectSortAttribute(sortAttribute: SortAttribute) {
        collectionContext.sortAttribute = sortAttribute
    }

    /**
     * The countSubscriber is taken off the old view before the swap, so the discarded view cannot
     * trigger reloads.
     */
    private fun updateCollectionView() {
        if (collectionView != null) {
            collectionView!!.count?.unSubscribe(countSubscriber)
            collectionView!!.dispose()
        }

        // The reload below runs even when this returns null.
        collectionView = collectionContext.collectionView()

        if (collectionView != null) {
            collectionView!!.count?.subscribe(countSubscriber)
        }

        reloadRecordsAnimated(true)
    }

    protected abstract fun reloadRecordsAnimated(animated: Boolean)
}
