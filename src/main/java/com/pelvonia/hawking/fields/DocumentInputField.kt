/*
 * Lets the user pick a document from the device, checks it, and stores it on the record as an
 * attachment. `editValue` starts a `DocumentResolver` and keeps it until the host forwards the
 * activity result to `onResult`. The resolver then calls back into `pickFile`. That method checks
 * the size limit first and the extension second. Only if both pass does it copy the content to a
 * file and call `updateValue`.
 */
package com.pelvonia.hawking.fields

import android.content.Intent
import android.net.Uri
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.DocumentExtensionsProperty
import com.pelvonia.hawking.model.property.documentExtensionsPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.file.FileUtils
import com.pelvonia.hawking.util.media.DocumentResolver
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.apache.commons.io.FilenameUtils

/**
 * Input field to pick a document and attach it to the record.
 */
class DocumentInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractClearableLabelInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult {

    /**
     * Non-null only while a pick is pending; `onResult` uses it to tell whether a result belongs
     * to this field.
     */
    private var documentResolver: DocumentResolver? = null
    /**
     * Supplies both the picker's MIME filter and the list of allowed extensions used in
     * `pickFile`.
     */
    private lateinit var extensionsProperty: DocumentExtensionsProperty

    override val missingMessage: String
        get() = scene.getString(R.string.document_input_missing_value)

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        extensionsProperty = properties.documentExtensionsPropertyForKey(RecordSceneFieldPropertyKey.extensions)
    }

    /**
     * The current value is not used; each edit launches a fresh picker limited to the configured
     * MIME types.
     */
    override fun editValue(value: Value?) {
        val context = scene.requireContext()
        val resolver = DocumentResolver(context) { uri: Uri, metadata: Pair<String, Long> ->
            pickFile(uri, metadata)
        }
        resolver.resolve(scene, extensionsProperty.mimeTypes().toTypedArray())
        // Stored after launching so that `onResult` can hand the result to this resolver.
        documentResolver = resolver
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result that arrives with no pending pick is ignored; the resolver is cleared after one
        // use.
        documentResolver?.let {
            it.onActivityResult(requestCode, resultCode, data)
            documentResolver = null
        }
    }

    private fun pickFile(uri: Uri, metadata: Pair<String, Long>) {
        val (filename, size) = metadata
        // For example, "report.pdf" gives ".pdf". A name without an extension gives just "." and
        // fails the check below unless "." is listed.
        val ext = "." + FilenameUtils.getExtension(filename)

        // The size check comes first, so a file that is too large gets this error even when its
        // extension is also unsupported.
        if (size > context.applicationContext.applicationDef.maxAttachmentSize) {
            scene.alertManager.presentError(
                scene.getString(R.string.field_document_title_too_large),
                scene.getString(R.string.field_document_message_too_large)
            )
        } else if (!extensionsProperty.extensions.contains(ext)) {
            // The allowed extensions are listed in the message, for example ".pdf, .docx".
            val extensionsDesc = extensionsProperty.extensions.joinToString(", ")
            val errorTitle = scene.getString(R.string.field_document_file_not_supported_title)
            val errorMessage = scene.getString(
                R.string.field_document_file_not_supported_message,
                extensionsDesc
            )
            scene.alertManager.presentAlertDialog(errorTitle, errorMessage)
        } else {
            val context = scene.requireContext()
            // The picked content is copied to a local file under the reported filename before the
            // value is updated.
            val file = FileUtils.writeToFile(context, uri, filename)
            updateValue(
                AttachmentValue(
                    filename, extensionsProperty.mimeType(ext),
                    file
                )
            )
        }
    }

    /**
     * Supplies the icon for the field's edit button.
     */
    override fun editButtonImage(): Int = R.drawable.document_input_field_button
}
