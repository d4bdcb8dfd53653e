/*
 * Feeds records from a CollectionDelegate into box cells inside a RecyclerView. Holders are built
 * by reflection from the cell definition's class, wired to the scene's Delegate and sized once at
 * creation. Binding fetches a record by position, ties the holder's swipe layout to that record's
 * id through one shared ViewBinderHelper, binds the record, then lets the collection delegate load
 * more. Attach and detach are passed on to the holder.
 */
package com.pelvonia.hawking.scenes.collection.box

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.model.CollectionSceneDef
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.collection.CollectionScene
import com.pelvonia.synkron.model.record.Record

class BoxCollectionAdapter(
    private val scene: CollectionScene,
    private val sceneDef: CollectionSceneDef,
    private val delegate: Delegate,
    private val collectionDelegate: CollectionDelegate,
    private val cellWidth: Int,
    private val maximumCellHeight: Int
) : RecyclerView.Adapter<BoxCollectionSceneCell>() {
    /**
     * Keeps open or closed swipe state per record id, so a recycled holder shows the state of the
     * record it now holds rather than the previous one.
     */
    private val viewBinderHelper = ViewBinderHelper()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxCollectionSceneCell {
        val cellClass = sceneDef.cellDef.cellClass() ?: BasicBoxCollectionSceneCell::class.java
        // The class must extend BoxCollectionSceneCell and have a constructor taking exactly one
        // ViewGroup, or the reflective call or the cast throws.
        val cellHolder = cellClass.getDeclaredConstructor(ViewGroup::class.java).newInstance(parent) as BoxCollectionSceneCell
        with(cellHolder) {
            delegate = this@BoxCollectionAdapter.delegate
            // Sizing happens once per holder, not per bind, so every record later shown in this
            // holder gets the same width and maximum height.
            setup(scene.collectionContext, sceneDef.cellDef, cellWidth, maximumCellHeight, scene)
        }
        return cellHolder
    }

    override fun onBindViewHolder(holder: BoxCollectionSceneCell, position: Int) {
        val record = collectionDelegate.recordAt(position)
        viewBinderHelper.bind(holder.swipeRevealLayout, record.id.stringRepresentation)
        holder.bind(record)
        // This runs after every bind with the bound record, so the delegate decides from the
        // record whether paging is due.
        collectionDelegate.fetchNextRecordsIfNeeded(record)
    }

    override fun onViewAttachedToWindow(holder: BoxCollectionSceneCell) {
        super.onViewAttachedToWindow(holder)
        holder.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: BoxCollectionSceneCell) {
        // The holder is told before the base call here, the reverse of the attach order.
        holder.onDetached()
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int = collectionDelegate.count()

    /**
     * recordAt must return a record for every position below count(), because getItemCount and
     * onBindViewHolder rely on both.
     */
    interface CollectionDelegate {
        fun count(): Int
        fun recordAt(position: Int): Record
        fun fetchNextRecordsIfNeeded(record: Record)
    }

    /**
     * These are the callbacks a cell needs: event permission checks, running actions, and notices
     * when its swipe opens or closes.
     */
    interface Delegate {
        fun canUseEventDef(eventDef: SceneEventDef, record: Record): Boolean

        fun invokeAction(
            actionDef: SceneActionDef,
            actionRecord: Scene.ActionRecord,
            referenceRecord: ReferenceRecord?,
            completion: ((SceneTransition.Result) -> Unit)?
        )

        fun actionsOpened(cell: BoxCollectionSceneCell)
        fun actionsClosed()
    }
}
