/*
 * Keys for a field label's properties: color, description, hidden flag and image.
 */
package com.pelvonia.hawking.model

enum class RecordSceneFieldLabelPropertyKey {
    color,
    description,
    hidden,
    image
}
