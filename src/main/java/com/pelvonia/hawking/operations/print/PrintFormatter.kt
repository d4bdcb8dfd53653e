/*
 * Builds a self-contained HTML page for printing one record. format renders the body in one of two
 * ways: from a scene's field list through formatBody, or from every column through formatFields.
 * Both paths send each field through formatField and formatValue. The body is repeated once per
 * copy between the header and footer, and the record and any referring records are embedded as
 * JSON in a base64 script. Referring collections are fetched from, or registered with, the
 * Delegate, so the same field reuses them on later calls.
 */
package com.pelvonia.hawking.operations.print

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.context.ReferringCollectionContext
import com.pelvonia.hawking.fields.Field
import com.pelvonia.hawking.formatters.Formatter
import com.pelvonia.hawking.model.ColumnDef
import com.pelvonia.hawking.model.RecordSceneDef
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.toPNGBytes
import org.json.JSONObject

/**
 * header, footer and style are inserted as raw HTML and CSS without escaping; the custom style
 * sheet comes after the built-in one, so its rules win ties. formatters are looked up by column
 * id.
 */
class PrintFormatter(
    val header: String?,
    val footer: String?,
    val style: String?,
    val formatters: Map<LocalId, Formatter>?,
    val delegate: Delegate
) {
    /**
     * Supplies attachment thumbnails and keeps referring collections alive between format calls.
     */
    interface Delegate {
        data class ReferringCollection(val context: ReferringCollectionContext, val view: CollectionView) {
            /**
             * Nothing in PrintFormatter calls dispose, so whoever owns the delegate must release
             * these.
             */
            fun dispose() {
                context.dispose()
                view.dispose()
            }
        }

        suspend fun thumbnailForAttachmentId(attachmentId: GlobalId, context: CollectionContext): Bitmap?
        fun addReferringCollection(context: ReferringCollectionContext, view: CollectionView, fieldId: LocalId)
        fun referringCollection(fieldId: LocalId): ReferringCollection?
    }

    /**
     * Each copy's header after the first starts a new page through the page-break rule.
     * numberOfCopies of 0 yields an empty body, and a negative count makes repeat throw.
     */
    suspend fun format(values: Values, record: Record, context: BundleCollectionContext, sceneDef: RecordSceneDef?, fieldDefs: List<Pair<RecordSceneFieldDef, Field.Visibility>>?, numberOfCopies: Int): String {
        // The scene path runs only when both sceneDef and fieldDefs are given; otherwise every
        // column is shown as visible and there are no referring records.
        val (formattedBody, referringRecords) = if (sceneDef != null && fieldDefs != null) {
            formatBody(values, record, sceneDef, fieldDefs, context)
        } else {
            Pair(formatFields(values, context as CollectionContext), emptyList())
        }
        // Produces {collectionId: {columnId: [record JSON]}}. If two entries share a collection
        // and column, only the first entry's records are kept.
        val referringRecordsMap = referringRecords.groupBy { it.collectionId.stringRepresentation }.mapValues { recordsMap -> recordsMap.value.groupBy { it.columnId.stringRepresentation }.mapValues { it.value.first().records.map { it.jsonObject } } }
        // When nothing refers to the record, the second script is empty, so the page script never
        // declares referringRecords.
        val jsonScripts = listOf("const record = ${record.jsonObject};", if (referringRecordsMap.isEmpty()) "" else "const referringRecords = ${JSONObject(referringRecordsMap)};")

        // One header/body/footer block per copy
        val copies = """
            <header>${header ?: ""}</header>
            $formattedBody
            <footer>${footer ?: ""}</footer>
        """.trimIndent().repeat(numberOfCopies)
        // Base64 in a data URL keeps quotes or tag-like text in the JSON from ending the script
        // element early; NO_WRAP keeps the URL on one line.
        val encodedScripts = Base64.encodeToString(jsonScripts.joinToString("\n").toByteArray(), Base64.NO_WRAP)

        // The nested dl rules style referring records, which are dl lists inside a dd, and put a
        // marker before each nested record's first label.
        return """
            <!DOCTYPE html>
            <html>
                <head>
                    <meta name="viewport" content="width=device-width, initial-scale=1, user-scalable=no">
                    <style type="text/css">
                    body {
                        font: ${12}px -apple-system;
                    }
                    body > header:not(:first-child) {
                        page-break-before: always;
                    }
                    dt {
                        font-size: ${12}px;
                        font-weight: bold;
                    }
                    dd {
                        font-size: ${14}px;
                        margin-bottom: 8px;
                    }
                    dl dl dt:first-child {
                        text-indent: -1.2em;
                    }
                    dl dl dt:first-child:before {
                        content: '\25C6';
                        display: block;
                        float: left;
                        width: 1.2em;
                    }
                    .hidden {
                        display: none;
                    }
                    </style>
                    <style type="text/css">
                    $style
                    </style>
                    <script type="text/javascript" src="data:text/javascript;base64,$encodedScripts"></script>
                </head>
                <body>
                    $copies
                </body>
            </html>
        """.trimIndent()
    }

    /**
     * Lists every column in collection order, always visible and labelled with the column name,
     * since no scene field is passed.
     */
    private suspend fun formatFields(values: Values, context: CollectionContext): String {
        val formattedFields = context.collectionDef.columnDefs.map { columnDef ->
            formatField(values.valueForColumnId(columnDef.id), columnDef, null, true, context)
        }.joinToString("")
        return "<dl>$formattedFields</dl>"
    }

    /**
     * Returns the body HTML together with one ReferringRecords per referrer field that resolved.
     * Fields that have neither a column nor the referrer type render as nothing.
     */
    private suspend fun formatBody(values: Values, record: Record, sceneDef: RecordSceneDef, fieldDefs: List<Pair<RecordSceneFieldDef, Field.Visibility>>, context: BundleCollectionContext): Pair<String, List<ReferringRecords>> {
        val formattedFieldsAndReferringRecords = fieldDefs.map { (fieldDef, visibility) ->
            if (fieldDef.columnDef != null) {
                val value = values.valueForColumnId(fieldDef.columnDef.id)
                Pair(formatField(value, fieldDef.columnDef, fieldDef, visibility.isVisible(), context), null)
            } else if (fieldDef.type == "com.pelvonia.field.ReferrerViewField") {
                val referringCollection = getReferringCollection(record, fieldDef, sceneDef, context)
                val referringCollectionContext = referringCollection?.first
                val referringCollectionView = referringCollection?.second
                if (referringCollectionContext != null && referringCollectionView != null) {
                    // Loads every record in the view up front, in view order.
                    val referringRecords = (0 until referringCollectionView.count())
                            .map { referringCollectionView.recordAt(it) }
                    val formattedReferringRecords = referringRecords
                            .map { record -> formatFields(record.values, referringCollectionContext as CollectionContext) }
                            .joinToString("")
                    val formattedField = """
                        <dt class="label referrer ${fieldDef.id.stringRepresentation}">${TextUtils.htmlEncode(fieldDef.label)}</dt>
                        <dd class="referrer ${fieldDef.id.stringRepresentation}">$formattedReferringRecords</dd>
                        """
                    Pair(formattedField, ReferringRecords(referringCollectionContext.referringCollectionId, referringCollectionContext.referringColumnId, referringRecords))
                } else {
                    // A referrer field whose collection could not be built is left out entirely,
                    // not shown as empty.
                    Pair("", null)
                }
            } else {
                Pair("", null)
            }
        }
        val formattedFields = formattedFieldsAndReferringRecords.joinToString("") { it.first }
        // mapNotNull drops the null partner of ordinary and skipped fields, keeping only resolved
        // referrer fields.
        val referringRecords = formattedFieldsAndReferringRecords.mapNotNull { it.second }
        return Pair("<dl>$formattedFields</dl>", referringRecords)
    }

    /**
     * The label is escaped here; the caption is not, because formatValue already escapes text or
     * returns an img tag.
     */
    private suspend fun formatField(value: Value?, columnDef: ColumnDef, fieldDef: RecordSceneFieldDef?, visible: Boolean, context: CollectionContext): String {
        val formatter: Formatter? = formatters?.get(columnDef.id)
        val formattedValue = if (value != null) formatValue(value, formatter, context) else null
        // A null or empty result shows a non-breaking space and gets the empty class, so the row
        // keeps its height and can be styled.
        val (caption, specialStyle) = if (formattedValue != null && formattedValue.isNotEmpty()) {
            Pair(formattedValue, "")
        } else {
            Pair("&nbsp;", "empty")
        }
        val visibilityStyle = if (visible) "" else "hidden"
        return """
            <dt class="label ${columnDef.id.stringRepresentation} $specialStyle $visibilityStyle">${TextUtils.htmlEncode(fieldDef?.label ?: columnDef.name)}</dt>
            <dd class="value ${columnDef.id.stringRepresentation} $specialStyle $visibilityStyle">$caption</dd>
        """.trimIndent()
    }

    /**
     * Returns escaped text, or an inline PNG img for an image or video attachment when the
     * delegate supplies a thumbnail.
     */
    private suspend fun formatValue(value: Value, formatter: Formatter?, context: CollectionContext): String {
        if (value is AttachmentValue) {
            if (value.hasThumbnail()) {
                // A null thumbnail falls through to the text path below.
                delegate.thumbnailForAttachmentId(value.id, context)?.let {
                    return "<img src=\"data:image/png;base64," + Base64.encodeToString(it.toPNGBytes(), Base64.NO_WRAP) + "\">"
                }
            }
        }

        // A formatter returning null gives an empty string, which formatField then marks as empty.
        // Escaping happens before newlines are replaced, so the inserted br tags stay as markup.
        val text = (if (formatter != null) formatter.formatValue(value)?.formattedValue ?: "" else value.stringValue)
        // Convert newlines to HTML <br> tags
        return TextUtils.htmlEncode(text).replace("\n", "<br>")
    }

    /**
     * Returns null when no ReferringCollectionContext can be made for this record and field.
     */
    private fun getReferringCollection(record: Record, fieldDef: RecordSceneFieldDef, sceneDef: RecordSceneDef, context: BundleCollectionContext): Pair<ReferringCollectionContext, CollectionView>? {
        // Reuse a referring collection the delegate already holds for this field
        delegate.referringCollection(fieldDef.id)?.let { referringCollection ->
            return Pair(referringCollection.context, referringCollection.view)
        }

        // Otherwise try loading the referring collection
        val referringCollectionContext = ReferringCollectionContext.newInstance(context, sceneDef, fieldDef, record) ?: return null
        val referringCollectionView = referringCollectionContext.collectionView()
        // Registering the pair lets the next call for the same field id reuse it, and leaves its
        // lifetime with the delegate.
        delegate.addReferringCollection(referringCollectionContext, referringCollectionView, fieldDef.id)
        return Pair(referringCollectionContext, referringCollectionView)
    }

    private fun AttachmentValue.hasThumbnail() =
            contentType.startsWith("image/") || contentType.startsWith("video/")

    /**
     * Carries the ids used as keys in the referringRecords JSON together with the records
     * themselves.
     */
    private data class ReferringRecords(val collectionId: LocalId, val columnId: LocalId, val records: List<Record>)
}
