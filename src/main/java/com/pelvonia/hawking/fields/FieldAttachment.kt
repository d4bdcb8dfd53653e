/*
 * Renames the attachment held by a field, based on a filename property, while keeping the
 * attachment's original extension.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.Value
import kotlin.Pair

fun <T : AbstractField> T.updateFilename(filename : Property?, defaultFilename : String) {
    // find the file extension
    if (filename != null) {
        (this.value as? AttachmentValue)?.let {
            // "photo.jpg" gives "jpg". A name with no dot gives an empty extension.
            val originalExtension = it.name.substringAfterLast(".", "")

            // AttachmentUtil builds the new name from the property, evaluated in the field's
            // propertyContext, the default name and the kept extension.
            val newFilename = AttachmentUtil.filename(
                Pair(filename, propertyContext),
                defaultFilename,
                originalExtension
            )

            // The value is replaced only when the new name differs from the current one.
            if (newFilename != it.name) {
                value = it.attachmentValue(newFilename)
            }
        }
    }
}
