/*
 * Provides a clearable input field whose string value is filled by a camera text-recognition scan
 * or typed by hand. applyProperties reads the camera position, the scan mode and an optional regex
 * converter. It must run before editValue, because editValue reads the two lateinit settings.
 * editValue opens ScannerActivity with this field's id as the action name. onResult takes back
 * only results tagged with that id and stores the formatted scan text through updateValue.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.AbstractCameraScanActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fragments.scanner.ScanMode
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.RegexTextScanResultConverter
import com.pelvonia.hawking.fragments.scanner.scanners.TextRecognitionScanner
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
import org.json.JSONException
import java.util.regex.PatternSyntaxException
import kotlin.text.Regex

class TextScannerInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractClearableLabelInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult {

    /**
     * Stays null when no regex property is set or the pattern does not compile, and is passed to
     * the scanner as it is.
     */
    private var converter: RegexTextScanResultConverter? = null
    /**
     * Set in applyProperties; reading it in editValue before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scanMode: ScanMode
    private lateinit var cameraPosition: CameraPositionProperty

    override val missingMessage: String get() {
        return scene.getString(R.string.text_scanner_input_field_missing_value)
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        cameraPosition = properties.cameraPositionPropertyForKey(RecordSceneFieldPropertyKey.cameraPosition)

        // The second argument is the fallback scan mode, picked by the manual flag: true gives
        // ScanModeProperty.manual, while false or absent gives auto.
        scanMode = properties.scanModePropertyForKey(
            RecordSceneFieldPropertyKey.scanMode,
            if (properties.boolPropertyForKey(RecordSceneFieldPropertyKey.manual, false)) ScanModeProperty.manual else ScanModeProperty.auto
        ).getScanMode()

        // An invalid pattern leaves the scan result unconverted
        converter = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.regex)?.let {
            try {
                RegexTextScanResultConverter(Regex(it))
            } catch (ex: PatternSyntaxException) {
                null
            }
        }
    }

    override fun textFromValue(value: Value?, editing: Boolean): String? {
        return if (value !is StringValue) {
            null
        } else {
            value.value
        }
    }

    /**
     * Empty text maps to null, so clearing the text leaves no value rather than an empty
     * StringValue.
     */
    override fun valueFromEditingText(text: String): Value? {
        return if (text.isEmpty()) {
            null
        } else {
            StringValue(text)
        }
    }

    /**
     * The incoming value is not used. Passing the field id as the action name lets onResult tell
     * this field's scan apart from other results that carry the same request code.
     */
    override fun editValue(value: Value?) {
        ScannerActivity.presentForResult(
            scene,
            scanMode,
            fieldDef.id.stringRepresentation,
            cameraPosition.lensFacing,
            TextRecognitionScanner(R.drawable.text_scanner_field_scan_button),
            converter
        )
    }

    /**
     * Any other result, whether cancelled, from another request code, missing data, or for another
     * field's action name, is ignored and leaves the value unchanged.
     */
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == AbstractCameraScanActivity.REQUEST_CODE_SCAN && data != null && data.getStringExtra(
                "actionName"
            ) == fieldDef.id.stringRepresentation
        ) {
            // An OK result without a scanResult extra clears the value to null; an extra that is
            // not a ScanResult makes the cast throw.
            val value = if (data.hasExtra("scanResult")) {
                val result = data.getSerializableExtra("scanResult") as ScanResult
                StringValue(result.formatted)
            } else {
                null
            }
            updateValue(value)
        }
    }

    override fun editButtonImage(): Int {
        return R.drawable.text_scanner_field_camera_button
    }

    /**
     * Returning true allows typed input alongside scanning; valueFromEditingText converts that
     * text.
     */
    override fun supportEditingText(): Boolean {
        return true
    }
}
