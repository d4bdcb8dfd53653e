/*
 * Edits a numeric record field as text, converting between typed text and NumberValue with a
 * default-locale number formatter and checking the result against optional minimum and maximum
 * bounds. applyProperties builds the formatter and reads the bounds, step and unit, so it must run
 * before any conversion or validation touches the lateinit formatter. When a nonzero step is set
 * and the field is editable, two image buttons move the current value up or down along a grid
 * anchored at the minimum and write the result back as formatted text. validateText picks a reason
 * code that invalidMessage turns into a bound message.
 */
package com.pelvonia.hawking.fields

import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.model.property.numberValueForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value
import java.text.NumberFormat
import java.text.ParseException
import kotlin.math.floor
import org.json.JSONException

open class NumberInputField(
    fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues,
    flag: Flag, scene: FieldRecordScene, context: SceneCollectionContext
) : AbstractTextInputField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Shared by formatting, parsing and validation; it is only created in applyProperties, so any
     * earlier use throws.
     */
    private lateinit var formatter: NumberFormat

    private var minimum: Number? = null
    private var maximum: Number? = null

    /**
     * Null means no spin buttons are shown; it is never 0 because adjustValue divides by it.
     */
    private var step: Double? = null
    private var unitSuffix: String? = null

    companion object {
        private const val TAG = "NumberInputField"

        /**
         * Added before flooring in adjustValue so that float error, such as a quotient of
         * 2.9999999999999996 where 3 is meant, does not drop a grid position.
         */
        private const val epsilon = 1e-10

        /**
         * These codes travel inside InputFieldValidity.Invalid and are read back in
         * invalidMessage; an Invalid without one of them falls through to the superclass message.
         */
        private const val INVALID_REASON_LESS_THAN = 1
        private const val INVALID_REASON_GREATER_THAN = 2
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        formatter = NumberFormat.getNumberInstance()
        // Grouping is off, so 1234.5 formats without a thousands separator and the text reads back
        // through parse as the same number.
        formatter.maximumFractionDigits = 10
        formatter.isGroupingUsed = false

        minimum = properties.numberValueForKey(RecordSceneFieldPropertyKey.minimum)
        maximum = properties.numberValueForKey(RecordSceneFieldPropertyKey.maximum)

        unitSuffix = properties.nonEmptyStringPropertyForKey(RecordSceneFieldPropertyKey.unit)

        // A step of 0 is treated as absent, which avoids a division by zero in adjustValue and
        // hides the spin buttons.
        properties.numberValueForKey(RecordSceneFieldPropertyKey.step)?.toDouble()?.takeIf { it != 0.0 }?.let {
            step = it
        }
    }

    /**
     * Only finite numbers become a default; a non-Number default, NaN or infinity gives no default
     * value.
     */
    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        val number = defaultValue as? Number ?: return null
        val doubleValue = number.toDouble()
        if (doubleValue.isInfinite() || doubleValue.isNaN()) {
            return null
        }

        return NumberValue(number)
    }

    override fun configureTextField(textField: EditText) {
        // Numeric keyboard that also allows a decimal separator and a minus sign.
        textField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
    }

    override fun textFromValue(value: Value?): String? {
        return if (value is NumberValue)  formatter.format(value.value) else null
    }

    override fun valueFromText(value: String?): Value? {
        // Parsed text is always stored as a Double, so typing "3" yields NumberValue(3.0).
        return parseStringValue(value)?.let { NumberValue(it.toDouble()) }
    }

    override fun validateText(text: String): InputFieldValidity {
        // Bounds are compared as doubles and the minimum is checked first; text that does not
        // parse, empty text included, gives an Invalid with no reason code.
        val value = parseStringValue(text)?.toDouble()
        if (value != null) {
            if (minimum != null && value < minimum!!.toDouble()) {
                return InputFieldValidity.Invalid(INVALID_REASON_LESS_THAN)
            }
            if (maximum != null && value > maximum!!.toDouble()) {
                return InputFieldValidity.Invalid(INVALID_REASON_GREATER_THAN)
            }
            return InputFieldValidity.Valid
        }

        return InputFieldValidity.Invalid()
    }

    override fun invalidMessage(validity: InputFieldValidity): String {
        return when (validity) {
            is InputFieldValidity.Invalid ->
                when (validity.reason) {
                    // The bound is inserted with Number.toString, so an Int minimum of 5 shows as
                    // "5" while a Double 5.0 shows as "5.0".
                    INVALID_REASON_LESS_THAN ->
                        scene.getString(R.string.number_input_field_invalid_greater_than, minimum.toString())
                    INVALID_REASON_GREATER_THAN ->
                        scene.getString(R.string.number_input_field_invalid_less_than, maximum.toString())
                    else -> super.invalidMessage(validity)
                }
            else -> super.invalidMessage(validity)
        }
    }

    override val supportSuggestions: Boolean
        get() = false

    /**
     * The buttons are built once on first access and then reused, so their click lambdas keep the
     * step in effect at that moment; read-only fields and fields without a step get no buttons.
     */
    override val actionButtons: List<View>
        get() {
            if (step == null || readonly) {
                return emptyList()
            }

            val step = step!!
            if (spinButtons == null) {
                spinButtons = listOf(
                    createSpinButton(R.drawable.number_field_decrease_button) { adjustValue(-step) },
                    createSpinButton(R.drawable.number_field_increase_button) { adjustValue(step) }
                )
            }

            return spinButtons!!
        }

    private var spinButtons: List<View>? = null

    /**
     * Each button fills its slot, stretches its image with no padding or background, and runs the
     * given adjustment on click.
     */
    private fun createSpinButton(imageResourceId: Int, action: () -> Unit): View {
        val button = ImageButton(scene.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setPadding(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.FIT_XY
            background = null
            setImageResource(imageResourceId)

            setOnClickListener { action() }
        }

        return button
    }

    /**
     * Moves to the next grid point min + k·step in the direction of step, with min taken as 0 when
     * no minimum is set.
     */
    private fun adjustValue(step: Double) {
        val currentValue: Double? = (value as? NumberValue)?.value?.toDouble()
        val min: Double = minimum?.toDouble() ?: 0.0

        var newValue: Double
        if (currentValue != null) {
            // Example with step 0.5 and value 1.2: up gives floor(1.7 / 0.5) = 3, so 1.5; down
            // with -0.5 gives floor(0.7 / -0.5) = floor(-1.4) = -2, so 1.0.
            newValue = floor((currentValue + step - min) / step + epsilon) * step + min
        } else {
            // Example with step 1 and minimum 3: floor(-2) * 1 + 3 = 1, which the clamp below
            // raises to 3; with no minimum, the buttons give 1 or -1.
            newValue = floor((step - min) / step + epsilon) * step + min

            // Without a current value, clamp the first step into the allowed range
            val lower: Double? = minimum?.toDouble()
            val max: Double? = maximum?.toDouble()
            if (lower != null && newValue < lower) {
                newValue = lower
            } else if (max != null && newValue > max) {
                newValue = max
            }
        }

        // A step past either bound is dropped and the text stays as it was; for example, value 10,
        // maximum 10 and step 1 give 11, so nothing happens.
        if (maximum != null && newValue > maximum!!.toDouble()) {
            return
        }
        if (minimum != null && newValue < minimum!!.toDouble()) {
            return
        }

        // Turns -0.0 into 0.0
        if (newValue == 0.0) {
            newValue = 0.0
        }

        // The result is written as formatted text rather than set directly as a value.
        text = textFromValue(NumberValue(newValue))
        delegate?.fieldDidBecomeActive(this)
    }

    /**
     * Null or empty text gives null without calling the formatter; otherwise NumberFormat.parse
     * reads from the start and returns a Long or Double, stopping at the first character it cannot
     * use, so "12abc" gives 12, and text it cannot begin to parse gives null.
     */
    private fun parseStringValue(stringValue: String?): Number? {
        return if (stringValue.isNullOrEmpty()) {
            null
        } else {
            try {
                formatter.parse(stringValue)
            } catch (e: ParseException) {
                null
            }
        }
    }

    /**
     * The unit read from the properties, shown after the number; null when no unit is set.
     */
    override val suffix: String?
        get() = unitSuffix
}
