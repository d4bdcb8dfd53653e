/*
 * A barcode input field that limits the scanned formats to those of its barcodeType property.
 * Scanning and editing are left to AbstractBarcodeInputField, with this class supplying the button
 * images.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.BarcodeTypeProperty
import com.pelvonia.hawking.model.property.barcodeTypePropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class BarcodeInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag,
                        scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractBarcodeInputField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var barcodeType: BarcodeTypeProperty

    override val scanButtonId: Int
        get() = R.drawable.button_barcode_scan

    /**
     * The lazy value reads barcodeType on first access, which must come after applyProperties. It
     * is computed once, so later property changes do not update it.
     */
    override val barcodeTypes: IntArray by lazy {
        barcodeType.barcodeType.formats()
    }

    override fun editButtonImage(): Int = R.drawable.barcode_field_camera_button

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Uses BarcodeTypeProperty.barcode when the key is absent; the !! throws if the lookup
        // still yields null.
        barcodeType = properties.barcodeTypePropertyForKey(RecordSceneFieldPropertyKey.barcodeType, BarcodeTypeProperty.barcode)!!
    }
}
