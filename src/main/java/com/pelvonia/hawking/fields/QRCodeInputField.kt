/*
 * Barcode input limited to QR codes. It gives the shared barcode field QR-specific camera and scan
 * button images and its own missing-value message.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class QRCodeInputField(fieldDef: RecordSceneFieldDef,
                       recordId: GlobalId?,
                       values: MutableValues,
                       flag: Field.Flag,
                       scene: FieldRecordScene,
                       context: SceneCollectionContext) : AbstractBarcodeInputField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * editButtonImage and scanButtonId both return drawable resources, so the two buttons can show
     * different QR artwork.
     */
    override fun editButtonImage(): Int = R.drawable.qr_code_field_camera_button

    override val missingMessage: String
        get() = scene.getString(R.string.qr_code_input_field_missing_value)

    override val scanButtonId: Int
        get() = R.drawable.button_qr_code_scan


    // QR code barcode format
    override val barcodeTypes = intArrayOf(256)
}
