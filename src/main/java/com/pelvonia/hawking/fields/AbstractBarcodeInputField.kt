/*
 * Turns a clearable label field into barcode entry: the edit action opens the scanner activity,
 * configured from the field's properties, and the scan comes back through onResult, which stores
 * the converted text as a StringValue. applyProperties has to run before editValue, because it
 * sets the lateinit scan mode and camera position that the launch reads. Subclasses supply the
 * barcode types and scan button id given to BarcodeScanner. The field definition's id string is
 * passed to the launch and compared with the returned actionName extra, so a result is applied
 * only when the two match.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.AbstractCameraScanActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.RegexMatchTextScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.ScanModeProperty
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.getScanMode
import com.pelvonia.hawking.model.property.scanModePropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value

import java.util.regex.PatternSyntaxException

abstract class AbstractBarcodeInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractClearableLabelInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult {

    /**
     * Set in applyProperties; reading this or cameraPosition before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scanMode: ScanMode
    private lateinit var cameraPosition: CameraPositionProperty
    /**
     * Null means no RegexMatchTextScanResultConverter is passed, either because no pattern was
     * configured or because it failed to compile.
     */
    private var regex: Regex? = null

    override fun editValue(value: Value?) {
        // The scene is cast to Fragment here, so a scene that is not a Fragment throws
        // ClassCastException when editing starts.
        ScannerActivity.presentForResult(
            scene as Fragment,
            scanMode,
            fieldDef.id.stringRepresentation,
            cameraPosition.lensFacing,
            BarcodeScanner(barcodeTypes, scanButtonId),
            regex?.let { RegexMatchTextScanResultConverter(it) }
        )
    }

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        cameraPosition = properties.cameraPositionPropertyForKey(RecordSceneFieldPropertyKey.cameraPosition)
        // The second argument comes from the manual flag, which is false when absent: manual=true
        // gives ScanModeProperty.manual, and otherwise it is auto.
        scanMode = properties.scanModePropertyForKey(
            RecordSceneFieldPropertyKey.scanMode,
            if (properties.boolPropertyForKey(RecordSceneFieldPropertyKey.manual, false)) ScanModeProperty.manual else ScanModeProperty.auto
        ).getScanMode()

        // An invalid pattern disables the regex conversion instead of failing.
        regex = try {
            properties.stringPropertyForKey(RecordSceneFieldPropertyKey.regex)?.toRegex()
        } catch (e: PatternSyntaxException) {
            null
        }
    }

    /**
     * Only StringValue is shown; any other value type, or null, gives null text and an empty
     * label.
     */
    override fun textFromValue(value: Value?, editing: Boolean): String? = (value as? StringValue)?.value

    override val missingMessage: String get() = scene.getString(R.string.barcode_input_missing_value)

    abstract val barcodeTypes: IntArray

    abstract val scanButtonId: Int

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled scans, other request codes and intents without extras are all ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == AbstractCameraScanActivity.REQUEST_CODE_SCAN && data != null) {
            val actionName = data.getStringExtra("actionName")
            if (actionName == fieldDef.id.stringRepresentation) {
                // Assumes the extra holds a ScanResult whose converted value is a String, which is
                // what the regex converter or scanner placed there.
                val scanResult = data.getSerializableExtra("scanResult") as ScanResult
                // Goes through updateValue so the label, the text field and the clear icon are
                // refreshed along with the stored value.
                updateValue(StringValue(scanResult.converted as String))
            }
        }
    }
}
