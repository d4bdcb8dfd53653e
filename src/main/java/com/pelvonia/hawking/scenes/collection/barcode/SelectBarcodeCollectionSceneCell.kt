/*
 * Turns scanned text into a query on the query binding's column and lets the user pick a match in
 * a ReferenceCollectionDialog. invokeAction builds that query, a sort and a new
 * BundleCollectionContext, then asks the delegate to present the dialog. The dialog answers
 * through didSelectRecord or didCancel, each of which dismisses it before reporting to the
 * delegate.
 */
package com.pelvonia.hawking.scenes.collection.barcode

import androidx.fragment.app.DialogFragment
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.dialogs.selection.reference.ReferenceCollectionDialog
import com.pelvonia.hawking.formatters.Formatter
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.ColumnDef
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortColumn
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.Value

class SelectBarcodeCollectionSceneCell(
    cellDef: CollectionSceneCellDef,
    delegate: BarcodeCollectionSceneCellDelegate,
) : BarcodeCollectionSceneCell(cellDef, delegate), ReferenceCollectionDialog.Delegate {

    override val shouldShowProgressBar: Boolean = false

    private val selectFormatter: Formatter? =
        cellDef.bindingDefs[BindingName.System(SystemBindingName.select)]?.formatterDef?.createFormatter()

    override fun invokeAction(text: String, context: BundleCollectionContext) {
        // A query binding is required; without one this throws.
        val bindingDef = cellDef.bindingDefs[BindingName.System(SystemBindingName.query)]!!

        val query = context.combineQuery(Query(bindingDef.columnDef.id, text, QueryOperator.EQ))

        // Column shown in the dialog: the select binding's column, otherwise the query column.
        val selectColumnDef = cellDef.bindingDefs[BindingName.System(SystemBindingName.select)]?.columnDef ?: bindingDef.columnDef

        val indexDef = context.collectionDef.synkronCollectionDef()
            .mostSignificantSortableIndexDef(selectColumnDef.id)

        // Sorts ascending by the most significant sortable index on that column, keeping its
        // secondary column and reverse flag. Without such an index, the most recently updated
        // records come first.
        val sortColumn = indexDef?.let {
            SortAttribute(
                SortKey.Column(
                    SortColumn(
                        columnId = it.columnDef.id,
                        secondaryColumn = it.secondaryColumn?.let { secondaryColumn ->
                            SortColumn.SecondaryColumn(
                                id = secondaryColumn.columnDef.id,
                                reverse = secondaryColumn.reverse,
                            )
                        },
                    ),
                ),
                SortOrder.ascending,
            )
        } ?: SortAttribute(SortKey.UpdatedAt, SortOrder.descending)

        // The query is used, so the matching records are also fetched from the server.
        val collectionContext = BundleCollectionContext(
            context, context.collectionDef, useQuery = true, sortColumn, query,
        )

        // The dialog is read-only, searches only the select column and starts with no current
        // value.
        presentReferenceDialog(selectColumnDef, context = collectionContext)
    }

    private fun presentReferenceDialog(selectColumnDef: ColumnDef, context: BundleCollectionContext) {
        val dialog = ReferenceCollectionDialog()
        dialog.delegate = this
        dialog.setContext(context, selectColumnDef, mutable = false, queryOnAllColumns = false, currentValue = null)
        delegate.presentDialog(this, dialog)
    }

    override fun didSelectRecord(dialog: DialogFragment, record: Record?) {
        dialog.dismiss()
        // A null record is passed to ActionRecord.build unchanged.
        delegate.fireEventWithRecord(this, Scene.ActionRecord.build(record))
    }

    override fun didCancel(dialog: DialogFragment) {
        dialog.dismiss()
        // Unlike BasicBarcodeCollectionSceneCell's ignore, isCancelled is true here.
        delegate.ignoreWithResult(this, SceneTransition.Result.KEEP_CURRENT_SCENE, true)
    }

    override fun formatValue(value: Value?): String? =
        selectFormatter.let { formatter ->
            if (formatter != null) {
                // When the formatter returns null for a value, nothing is shown, with no fallback
                // to the plain string.
                value?.let { value -> formatter.formatValue(value)?.formattedValue }
            } else {
                value?.stringValue
            }
        }
}
