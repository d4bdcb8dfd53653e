/*
 * A field whose value refers to a record in another collection, which the user sets by picking
 * from a list dialog, by scanning a barcode, or which is resolved from a default or last value.
 * applyProperties stores the configuration, and editValue and auxiliaryEditValue read it. A pick
 * ends in didSelectRecord or didCancel. A scan comes back through onResult to didScanResult, which
 * resolves the scanned text with valueForValue. Every lookup runs through the one recordRetriever
 * field: it is replaced on each new lookup, cleared when the lookup completes and disposed in
 * dispose. Subclasses build the stored value in referenceValueFromCollectionId and may override
 * queryForValue and textFromReferredValue.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.fragment.app.DialogFragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.AbstractCameraScanActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.selection.reference.ReferenceCollectionDialog
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.ScanModeProperty
import com.pelvonia.hawking.model.property.barcodeTypePropertyForKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.columnIdValueForKey
import com.pelvonia.hawking.model.property.getScanMode
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.scanModePropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.BarcodeType
import com.pelvonia.hawking.util.RecordRetriever
import com.pelvonia.hawking.util.RecordRetrieverError
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.ColumnDef
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortColumn
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either

abstract class AbstractReferenceInputField(
    fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues,
    flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext
) : AbstractLabelInputField(fieldDef, recordId, values, flag, scene, context),
    ReferenceCollectionDialog.Delegate, OnActivityResult {
    /**
     * Only applyProperties assigns this and scanMode, and auxiliaryEditValue reads them only when
     * barcodeTypes is non-null, which is also set there.
     */
    private lateinit var cameraPosition: CameraPositionProperty
    /**
     * When null, scanning is off: auxiliaryIconImage returns null and auxiliaryEditValue does
     * nothing.
     */
    private var barcodeTypes: BarcodeType? = null
    private lateinit var scanMode: ScanMode

    /**
     * Evaluated each time editValue opens the picker; a result that is not a String means no
     * filter.
     */
    private var query: Property? = null
    private var sortColumnId: LocalId? = null
    private var queryOnAllColumns: Boolean = false

    /**
     * Builds the stored value from a record chosen in the dialog or found by a lookup, using the
     * ids from the field's Reference scheme.
     */
    abstract fun referenceValueFromCollectionId(collectionId: LocalId, columnId: LocalId, record: Record): ReferenceValue

    override val missingMessage: String
        get() = scene.getString(R.string.reference_input_missing_value)

    /**
     * The default of null makes valueForValue return Right(null) at once, so no lookup runs unless
     * a subclass supplies a query.
     */
    protected open fun queryForValue(value: Any?, collectionId: LocalId, columnId: LocalId) = null as Query?

    protected open fun textFromReferredValue(referredValue: Value?): String? =
        referredValue?.stringValue

    /**
     * Right means the result is known now and completion is never called. Left(Unit) means a
     * lookup started and completion will get the outcome. Throws IllegalStateException if the
     * field's column is not a Reference scheme.
     */
    private fun valueForValue(
        value: Any?,
        completion: (Either<Exception, ReferenceValue?>) -> Unit
    ): Either<Unit, ReferenceValue?> {
        val def = fieldDef.columnDef
        val scheme = def?.scheme
        val (collectionId, columnId) =
            if (scheme is ColumnDef.Scheme.Reference) scheme else throw IllegalStateException()

        // Any retriever already held is cancelled and dropped first, so the field keeps at most
        // one.
        recordRetriever?.cancel()
        recordRetriever = null

        // A value prefixed with "`query`:" carries the query text itself
        val query = if (value is String && value.startsWith("`query`:")) {
            // 8 is the length of the prefix, so "`query`:name = 'A'" becomes the query "name =
            // 'A'".
            Query(value.substring(8))
        } else {
            // No query for this value gives a synchronous Right(null) and starts no lookup.
            queryForValue(
                value,
                collectionId,
                columnId
            ) ?: return Either.Right(null)
        }

        recordRetriever = RecordRetriever(
            context as BundleCollectionContext,
            collectionId,
            query,
            true
        ) { result ->
            when (result) {
                is Either.Right -> completion(
                    Either.Right(referenceValueFromCollectionId(collectionId, columnId, result.right))
                )
                is Either.Left -> {
                    // Only Disconnected and Timeout reach the caller as errors. Any other failure,
                    // including an exception that is not a RecordRetrieverError, is reported as
                    // Right(null), the same as no match.
                    val e = result.left as? RecordRetrieverError
                    if (e != null && (e == RecordRetrieverError.Disconnected || e == RecordRetrieverError.Timeout)) {
                        completion(Either.Left(e))
                    } else {
                        completion(Either.Right(null))
                    }
                }
            }
            // Cleared after completion so that dispose and the next lookup do not act on a
            // finished retriever.
            recordRetriever = null
        }

        return Either.Left(Unit)
    }

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        query = properties.propertyForKey(RecordSceneFieldPropertyKey.query)
        // A missing barcodeType property gives null, which turns scanning off.
        barcodeTypes = properties.barcodeTypePropertyForKey(RecordSceneFieldPropertyKey.barcodeType, null)?.barcodeType
        cameraPosition = properties.cameraPositionPropertyForKey(RecordSceneFieldPropertyKey.cameraPosition)
        // An explicit scanMode property wins. Otherwise the manual flag picks the default, and
        // since it defaults to false an unconfigured field scans in auto mode.
        scanMode = properties.scanModePropertyForKey(
            RecordSceneFieldPropertyKey.scanMode,
            if (properties.boolPropertyForKey(
                    RecordSceneFieldPropertyKey.manual,
                    false
                )
            ) ScanModeProperty.manual else ScanModeProperty.auto
        ).getScanMode()
        sortColumnId = properties.columnIdValueForKey(RecordSceneFieldPropertyKey.sortColumnId)
        queryOnAllColumns = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.queryOnAllColumns, false)
    }

    /**
     * Widens the ReferenceValue result to Value and keeps the pending state as it is; completion
     * is passed through unchanged.
     */
    override fun valueForDefaultValue(
        defaultValue: Any?,
        completion: (Either<Exception, Value?>) -> Unit
    ): Either<Unit, Value?> {
        val either = valueForValue(defaultValue, completion)
        return if (either is Either.Right) Either.Right(either.right) else Either.Left(Unit)
    }

    /**
     * The last value's native value is resolved as if it were a default, so it goes through the
     * same query lookup.
     */
    override fun valueForDefaultToLastValue(
        lastValue: Value,
        completion: (Either<Exception, Value?>) -> Unit
    ): Either<Unit, Value?> = valueForDefaultValue(
        lastValue.nativeValue,
        completion
    )

    override fun editValue(value: Value?, special: Boolean) {
        val def = fieldDef.columnDef
        val (collectionId, columnId) = (def?.scheme as? ColumnDef.Scheme.Reference)
            ?: throw IllegalStateException()

        delegate?.fieldDidBecomeActive(this)

        // Both lookups throw NullPointerException if the referenced collection or column is
        // unknown to the context.
        val collectionDef = context.anotherCollectionDefById(collectionId)!!
        val columnDef = collectionDef.columnDefById(columnId)!!
        // If sortColumnId is unset, or names a column not in the collection, columnDefById gives
        // null and the referenced column is used instead.
        val sortColumnDef = sortColumnId?.let(collectionDef::columnDefById) ?: columnDef

        // Sorting needs an index on the sort column; without one, the newest updated records come
        // first.
        val index =
            collectionDef.synkronCollectionDef().mostSignificantSortableIndexDef(sortColumnDef.id)
        val sortAttribute: SortAttribute = if (index == null) {
            // No sortable index, so sort by record update time
            SortAttribute(SortKey.UpdatedAt, SortOrder.descending)
        } else {
            // The secondary column keeps the index's reverse flag, while the primary order is
            // always ascending.
            val secondarySortColumn =
                index.secondaryColumn?.run { SortColumn.SecondaryColumn(this.columnDef.id, reverse) }
            SortAttribute(
                SortKey.Column(SortColumn(index.columnDef.id, secondarySortColumn)),
                SortOrder.ascending
            )
        }

        val queryValue = query?.let { evaluateProperty(it) as? String }?.let { Query(it) }

        val referenceContext = BundleCollectionContext(
            context as BundleCollectionContext,
            collectionDef,
            true,
            sortAttribute,
            queryValue
        )

        val dialog = ReferenceCollectionDialog()
        // The current reference's record id is passed along with the negation of required.
        dialog.setContext(
            referenceContext, columnDef, !required, queryOnAllColumns,
            (this.value as? ReferenceValue)?.recordId
        )
        dialog.delegate = this
        presentPicker(dialog)
    }

    override fun selectionIconImage() = BitmapFactory.decodeResource(
        scene.requireContext().resources, R.drawable.input_field_selectable_icon
    )

    /**
     * The barcode button appears only when barcode types are configured.
     */
    override fun auxiliaryIconImage() = barcodeTypes?.let {
        BitmapFactory.decodeResource(
            scene.requireContext().resources, R.drawable.reference_input_field_barcode_button
        )
    }

    /**
     * A lookup that finishes later applies a found record; a later Right(null) shows a "not found"
     * alert naming the scanned text. A Left from the lookup shows nothing.
     */
    private fun didScanResult(result: String) {
        // Becomes true only after valueForValue returns pending, which tells the later callback
        // that it must apply the value itself.
        var async = false
        val value = valueForValue(result) {
            if (it is Either.Right) {
                val referredValue = it.right
                if (async && referredValue != null) {
                    setValue(referredValue)
                    return@valueForValue
                }
                val title =
                    scene.requireContext()
                        .getString(R.string.title_reference_record_not_found)
                val message =
                    scene.requireContext()
                        .getString(R.string.message_reference_record_not_found, result)
                scene.alertManager.presentAlertDialog(title, message)
            }
        }

        // A synchronous result is applied directly, even null, and no alert is shown.
        if (value is Either.Right) {
            setValue(value.right)
        } else {
            async = true
        }
    }

    override fun auxiliaryEditValue(value: Value?) {
        barcodeTypes?.let {
            // The field id is sent as the action name so that onResult can tell which field
            // started the scan; the QR button is used when the types include QR.
            ScannerActivity.presentForResult(
                scene,
                scanMode,
                fieldDef.id.stringRepresentation,
                cameraPosition.lensFacing,
                BarcodeScanner(
                    it.formats(),
                    if (it.contains(BarcodeType.QR)) R.drawable.button_qr_code_scan else R.drawable.button_barcode_scan
                )
            )
        }
    }

    /**
     * Results that are not OK, that carry another request code or no data, or whose actionName
     * extra is not this field's id are ignored, so the scan reaches only the field that started
     * it.
     */
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || requestCode != AbstractCameraScanActivity.REQUEST_CODE_SCAN || data == null) {
            return
        }

        val fieldId = data.getStringExtra("actionName")
        if (fieldId != fieldDef.id.stringRepresentation) {
            return
        }

        // These casts throw if the extra is missing, is not a ScanResult, or has a converted value
        // that is not a String.
        val scanResult = data.getSerializableExtra("scanResult") as ScanResult
        val result = scanResult.converted as String
        didScanResult(result)
    }

    override fun didSelectRecord(dialog: DialogFragment, record: Record?) {
        // A null record clears the value; the dialog is dismissed in both cases.
        if (record == null) {
            setValue(null as ReferenceValue?)
        } else {
            // The non-null assertion and the cast throw if the field has no Reference scheme.
            val columnDef = fieldDef.columnDef!!
            val scheme = columnDef.scheme
            val (collectionId, columnId) = scheme as ColumnDef.Scheme.Reference

            setValue(referenceValueFromCollectionId(collectionId, columnId, record))
        }

        dialog.dismiss()
    }

    override fun didCancel(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun formatValue(value: Value?): String? = textFromReferredValue(value)

    override fun dispose() {
        super.dispose()
        // Disposes any lookup still held, so its retriever is not kept after the field is gone.
        recordRetriever?.dispose()
        recordRetriever = null
    }

    /**
     * Stores the value, then shows its text in the label, or hides the label when textFromValue
     * gives null.
     */
    private fun setValue(value: ReferenceValue?) {
        setValue(value as Value?)
        val text = textFromValue(value)
        if (text == null) {
            tvLabel.setVisible(false)
        } else {
            tvLabel.text = text
            tvLabel.setVisible(true)
        }
    }

    /**
     * The single lookup in progress: valueForValue sets it, and its completion or dispose clears
     * it.
     */
    private var recordRetriever: RecordRetriever? = null
}
