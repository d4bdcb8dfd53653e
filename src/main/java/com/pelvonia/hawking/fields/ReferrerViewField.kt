/*
 * Shows how many records in another collection refer to the current record through a given column,
 * and runs a configured scene action when tapped. applyProperties reads the collection, column and
 * optional event, valueView inflates the layout once, and applyValue then starts observing. The
 * field builds a filtered collection view and shows its local count at once, then asks the web API
 * for a count that overwrites the label when it succeeds. Later count changes are debounced
 * through a main-thread handler before the same refresh runs again. dispose cancels the pending
 * request, the view and any queued refresh.
 */
package com.pelvonia.hawking.fields

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldReferrerViewBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.model.property.collectionIdValueForKey
import com.pelvonia.hawking.model.property.columnIdValueForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.PublishSubject
import com.pelvonia.synkron.webAPI.WebAPIAsync
import org.json.JSONException
import java.text.DecimalFormat

class ReferrerViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context,
) {
    /**
     * applyValue ignores the value it is given, because the field only displays a count derived
     * from another collection.
     */
    override val copyable = false

    /**
     * Both ids are lateinit and set only in applyProperties, so any observation or tap before that
     * throws.
     */
    private lateinit var collectionId: LocalId
    private lateinit var columnId: LocalId
    /**
     * Stays null when no event property is configured, and then handleTap returns without doing
     * anything.
     */
    private var eventDef: SceneEventDef? = null

    private var referringCollectionView: CollectionView? = null
    /**
     * Only enqueueUpdatingReferringRecordsCount posts to this handler, so
     * removeCallbacksAndMessages(null) cancels exactly the pending refresh.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the in-flight web API count request so a newer refresh or dispose can cancel it.
     */
    private var referringCollectionRecordsCountSync: WebAPIAsync? = null

    private lateinit var binding: FieldReferrerViewBinding

    // MARK: - Observation methods

    private fun startObservingReferringRecordsCount() {
        // Disposing the previous view first keeps repeated applyValue calls from leaving old views
        // and subscriptions alive.
        referringCollectionView?.dispose()
        referringCollectionView = null

        val referringCollection = context.anotherCollectionById(collectionId)
        val record = scene.record.value
        if (referringCollection != null && record != null) {
            val sortAttribute = SortAttribute(SortKey.UpdatedAt, SortOrder.descending)
            // Selects the records whose columnId column holds this record's id, with the most
            // recently updated first.
            val query = Query(columnId, record.id)
            referringCollectionView = referringCollection.view(sortAttribute, query)
        }

        // If the collection or record is missing, no view exists, nothing is subscribed, and the
        // count below falls back to 0.
        referringCollectionView?.count?.subscribe(countSubscriber)

        updateReferringRecordsCount()
    }

    private val countSubscriber = object : PublishSubject.Subscriber<Int> {
        override fun didChange(newValue: Int?) {
            enqueueUpdatingReferringRecordsCount()
        }
    }

    /**
     * Shows the local count straight away, then replaces it with the count from the web API's
     * numberOfRecords when the callback gets a Right; a Left leaves the local count on screen.
     */
    private fun updateReferringRecordsCount() {
        val count = referringCollectionView?.count() ?: 0
        updateReferringRecordsCount(count)

        // Cancelling the earlier request keeps a stale response from overwriting the label after a
        // newer refresh.
        referringCollectionRecordsCountSync?.cancel()
        referringCollectionRecordsCountSync = null
        referringCollectionView?.let { referringCollectionView ->
            referringCollectionRecordsCountSync = context.synchronizerManager.webAPI().numberOfRecords(
                collectionId,
                referringCollectionView.query!!
            ) {
                if (it is Either.Right)
                    updateReferringRecordsCount(it.right.toInt())
            }
        }
    }

    private fun enqueueUpdatingReferringRecordsCount() {
        // Debounces the refresh: three count changes 300 ms apart give a single refresh 1000 ms
        // after the last one.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            updateReferringRecordsCount()
        }, 1 * 1000L)
    }

    private fun updateReferringRecordsCount(count: Int) {
        updateLabel(count)
        // Runs for both the local count and the server count, so the delegate may hear about one
        // refresh twice.
        delegate?.fieldDidChangeValue(this)
    }

    private fun updateLabel(count: Int) {
        // No fraction digits, with the locale's default grouping, so 12345 shows as 12,345 in an
        // English locale.
        val numberFormatter = DecimalFormat().apply {
            maximumFractionDigits = 0
        }
        val userDefinedLabel = fieldDef.label
        binding.tvLabel.text = scene.getString(R.string.referrer_view_field_count, numberFormatter.format(count), userDefinedLabel)
    }

    // MARK: - Action handling

    private fun handleTap() {
        // Needs both a configured event and a loaded record; without either the tap is ignored.
        val eventDef =
            this.eventDef
                ?: return
        val record = scene.record.value
            ?: return
        val referenceRecord =
            ReferenceRecord(collectionId, columnId, record)
        // No string record id is passed; the action gets the referring collection, column and
        // record through referenceRecord instead.
        val stringId = null
        scene.invokeAction(
            eventDef.actionDef,
            Scene.ActionRecord.NoRecord(stringId),
            referenceRecord
        )
    }

    // MARK: - AbstractField

    override fun valueView(inflater: LayoutInflater): View {
        // Inflates only once and reuses the binding; applyValue and updateAppearance touch the
        // binding, so this must run before them.
        if (!this::binding.isInitialized) {
            binding = FieldReferrerViewBinding.inflate(inflater, contentView as ViewGroup, false)
            binding.root.setSingleClickListener { handleTap() }
        }
        return binding.root
    }

    override fun preferredValueHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        startObservingReferringRecordsCount()
        // The tap icon is shown only when a record exists, which matches the early return in
        // handleTap.
        binding.ivInteractiveIcon.setVisible(scene.record.value != null)
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // Both ids are required, and a missing property throws NullPointerException through !!.
        collectionId = properties.collectionIdValueForKey(RecordSceneFieldPropertyKey.collectionId)!!
        columnId = properties.columnIdValueForKey(RecordSceneFieldPropertyKey.columnId)!!
        // The event is optional and names a custom event, which is looked up in the scene
        // definition.
        properties.stringPropertyForKey(RecordSceneFieldPropertyKey.event)?.let { event ->
            eventDef = scene.sceneDef.eventDefForName(EventName.Custom(event))
        }
    }

    override fun updateAppearance() {
        super.updateAppearance()

        val decorator = binding.tvLabel.decoratorHasColor
        decorate(decorator)
    }

    override fun dispose() {
        super.dispose()

        stopObservingReferringRecordsCount()
    }

    private fun stopObservingReferringRecordsCount() {
        referringCollectionRecordsCountSync?.cancel()
        referringCollectionRecordsCountSync = null

        referringCollectionView?.dispose()
        referringCollectionView = null

        handler.removeCallbacksAndMessages(null)
    }
}
