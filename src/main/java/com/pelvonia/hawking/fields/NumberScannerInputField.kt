/*
 * Lets a user fill a number field either by typing or by scanning text with the camera. Properties
 * are read once in applyProperties, which sets up a locale-based formatter for typed text, the
 * camera position, the scan mode and a NumberScanResultConverter. textFromValue and
 * valueFromEditingText convert between stored NumberValues and typed text. editValue opens
 * ScannerActivity, tagging the request with this field's id. onResult then accepts only the
 * matching scan result and stores its number, or clears the value.
 */
package com.pelvonia.hawking.fields

import android.app.Activity.RESULT_OK
import android.content.Intent

import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.AbstractCameraScanActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.NumberScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.TextRecognitionScanner
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.ScanModeProperty
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.getScanMode
import com.pelvonia.hawking.model.property.scanModePropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value

import java.text.NumberFormat
import java.text.ParseException

class NumberScannerInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?, values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractClearableLabelInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult {

    /**
     * Used only for typed text, both to show and to parse it; display outside editing goes through
     * the converter's formatter instead.
     */
    private lateinit var editingTextFormatter: NumberFormat

    private lateinit var cameraPosition: CameraPositionProperty
    private lateinit var scanMode: ScanMode
    private lateinit var converter: NumberScanResultConverter

    override val missingMessage: String get() = scene.getString(R.string.number_scanner_input_missing_value)
    override fun editButtonImage() = R.drawable.number_scanner_field_camera_button
    override fun supportEditingText() = true

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        editingTextFormatter = NumberFormat.getNumberInstance()
        // Grouping is turned off so editing text has no separators such as "1,234.5" and reads
        // back as 1234.5. Up to ten fraction digits keep most doubles from being rounded while
        // editing.
        editingTextFormatter.maximumFractionDigits = 10
        editingTextFormatter.isGroupingUsed = false

        cameraPosition = properties.cameraPositionPropertyForKey(RecordSceneFieldPropertyKey.cameraPosition)
        // The second argument is chosen from the manual flag: true gives ScanModeProperty.manual,
        // and false or an absent flag gives auto.
        scanMode = properties.scanModePropertyForKey(
            RecordSceneFieldPropertyKey.scanMode,
            if (properties.boolPropertyForKey(RecordSceneFieldPropertyKey.manual, false)) ScanModeProperty.manual else ScanModeProperty.auto
        ).getScanMode()

        // The same converter instance is handed to the scanner in editValue and also formats
        // values for display in textFromValue.
        converter = NumberScanResultConverter(properties, exprEnvironment())
    }

    override fun textFromValue(value: Value?, editing: Boolean): String? {
        // While editing, only a NumberValue gets text; any other value type gives null. Outside
        // editing, null is returned when the converter's formatter returns no result.
        return if (editing) {
            (value as? NumberValue)?.let { editingTextFormatter.format(it.value) }
        } else {
            value?.let { converter.formatter.formatValue(it)?.formattedValue }
        }
    }

    override fun valueFromEditingText(text: String): Value? {
        // Empty text clears the value rather than failing to parse.
        if (text.isEmpty()) return null

        return try {
            // NumberFormat.parse reads from the start of the text and may stop early, so "12abc"
            // gives 12. Text that cannot start a number throws ParseException, which is turned
            // into null.
            editingTextFormatter.parse(text)?.let { NumberValue(it.toDouble()) }
        } catch (_: ParseException) {
            null
        }
    }

    override fun editValue(value: Value?) {
        // actionName carries this field's id. onResult compares it against the returned extra to
        // tell this field's scan apart from others.
        ScannerActivity.presentForResult(
            fragment = scene,
            mode = scanMode,
            actionName = fieldDef.id.stringRepresentation,
            lensFacing = cameraPosition.lensFacing,
            scanner = TextRecognitionScanner(R.drawable.number_scanner_field_scan_button),
            converter = converter)
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All four checks must pass before the value changes. A cancelled scan, another request
        // code, missing data or another field's actionName all leave the value as it was.
        if (resultCode != RESULT_OK) return
        if (requestCode != AbstractCameraScanActivity.REQUEST_CODE_SCAN) return
        if (data == null) return
        if (data.getStringExtra("actionName") != fieldDef.id.stringRepresentation) return

        // A successful result without a scanResult extra clears the field.
        if (data.hasExtra("scanResult")) {
            val scanResult = data.getSerializableExtra("scanResult") as ScanResult
            val number = scanResult.converted as Number
            updateValue(NumberValue(number))
        } else {
            // no result
            updateValue(null)
        }
    }
}
