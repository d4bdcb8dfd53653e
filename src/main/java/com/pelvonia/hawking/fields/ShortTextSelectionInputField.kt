/*
 * Presents a short list of text options as a row of segmented radio buttons and stores the chosen
 * option as a StringValue. valueView must inflate the radio group before applyProperties runs,
 * because applyProperties reads the options and rebuilds one button per option. The button ids are
 * kept in _viewIds in the same order as the options, so an index links a view id, an option and a
 * radio group child. Clicks go through selectValue, which sets, toggles off or clears the value.
 * applyValueWithDefaultValue maps a stored value back to a checked button.
 */
package com.pelvonia.hawking.fields

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dpToPx
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class ShortTextSelectionInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var containerView : View
    private lateinit var radioGroup: RadioGroup

    /**
     * Its values list, _viewIds and the children of radioGroup share indexes, because all three
     * are filled in the same loop.
     */
    private lateinit var _values: TextSelectionValues
    private val _viewIds = mutableListOf<Int>()

    override fun valueView(inflater: LayoutInflater): View {
        if (!this::containerView.isInitialized) {
            // Inflated once; applyProperties and every later method use radioGroup, so this must
            // run first.
            containerView = inflater.inflate(R.layout.field_short_text_selection, contentView as ViewGroup, false)
            radioGroup = containerView.findViewById(R.id.rgRadioGroup)
        }
        return containerView
    }

    /**
     * Tapping a new option stores its text. Tapping the already selected option clears it when the
     * field is optional and keeps it when required. A viewId of -1 clears the value.
     */
    private fun selectValue(viewId: Int) {
        if (viewId != -1) {
            val selectedIndex = _viewIds.indexOf(viewId)
            val selectedValue = _values.values(this)[selectedIndex]
            val newValue = StringValue(selectedValue.value)
            if (value != newValue) {
                setValue(newValue)
            } else if (!required) {
                setValue(null)
                radioGroup.clearCheck()
            }
        } else {
            setValue(null)
        }
        // Reported after every click, including when the value did not change.
        delegate?.fieldDidBecomeActive(this)
    }

    private fun setRadioGroupOnClickListener() {
        _viewIds.forEachIndexed { i, viewId ->
            radioGroup[i].setOnClickListener {
                selectValue(viewId)
            }
        }
    }

    /**
     * Only a String default that exactly matches one option's value is accepted; anything else
     * gives null.
     */
    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        if (defaultValue is String) {
            val values = _values.values(this)
            val selectedIndex = values.indexOfFirst { it.value == defaultValue }
            if (selectedIndex != -1)
                return StringValue(values[selectedIndex].value)
        }
        return null
    }

    // MARK: - AbstractField overrides
    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>){
        super.applyProperties(properties)
        _values = TextSelectionValues(properties, false)

        val context = contentView.context
        val staticTextSelectionValues = _values.values(this)
        val readonly = readonly

        // A fresh Paint with default text size measures the labels; the widths serve only as
        // relative layout weights.
        val paint = Paint()
        val horizontalPaddingPixel = 12.dpToPx(context)
        val verticalPaddingPixel = 8.dpToPx(context)

        // Clearing both lists first means that applying properties again rebuilds the buttons
        // instead of appending duplicates.
        radioGroup.removeAllViews()
        _viewIds.clear()
        var weightSum = 0f
        for (i in staticTextSelectionValues.indices) {
            val (radioButton, buttonWidth) = createRadioButton(
                paint,
                this,
                readonly,
                context,
                staticTextSelectionValues,
                horizontalPaddingPixel,
                verticalPaddingPixel,
                i,
                staticTextSelectionValues[i].value
            )
            radioGroup.addView(radioButton)
            _viewIds.add(radioButton.id)
            weightSum += buttonWidth
        }

        // Weights equal the text widths and weightSum is their total, so widths of 30 and 60 give
        // the buttons one third and two thirds of the row.
        radioGroup.weightSum = weightSum

        setRadioGroupOnClickListener()
    }

    private fun createRadioButton(
        paint: Paint, field: ShortTextSelectionInputField, readonly: Boolean,
        context: Context, staticTextSelectionValues: List<TextSelectionValue>,
        horizontalPaddingPixel: Int, verticalPaddingPixel: Int, index: Int, buttonText: String
    ): Pair<AppCompatRadioButton, Float> {
        val buttonWidth = paint.measureText(buttonText)
        val radioButton = AppCompatRadioButton(field.contentView.context)

        // A generated id lets RadioGroup.check and findViewById target this button.
        radioButton.id = View.generateViewId()
        radioButton.text = buttonText
        radioButton.isEnabled = !readonly

        radioButton.background = ContextCompat.getDrawable(
            context,
            when (index) {
                // With a single option, index 0 matches first, so the lone button gets the left
                // segment background.
                0 -> R.drawable.segmented_left
                (staticTextSelectionValues.size - 1) -> R.drawable.segmented_right
                else -> R.drawable.segmented_center
            }
        )

        // A transparent button drawable hides the radio circle, so only the segment background and
        // text show.
        radioButton.setButtonDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        radioButton.setPadding(horizontalPaddingPixel, verticalPaddingPixel, horizontalPaddingPixel, verticalPaddingPixel)
        radioButton.layoutParams = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            weight = buttonWidth
        }
        radioButton.ellipsize = TextUtils.TruncateAt.END
        radioButton.isSingleLine = true
        radioButton.gravity = Gravity.CENTER

        val colorStateList = ContextCompat.getColorStateList(context, R.color.segmented_text)
        radioButton.setTextColor(colorStateList)

        return Pair(radioButton, buttonWidth)
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        when (value) {
            is StringValue -> {
                val selectedIndex = _values.values(this).indexOfFirst { it.value == value.value }
                if (selectedIndex != -1) {
                    // The index of the matching option picks the view id to check; a value that
                    // matches no option unchecks every button.
                    radioGroup.check(_viewIds[selectedIndex])
                } else {
                    radioGroup.clearCheck()
                }
            }

            else -> {
                radioGroup.clearCheck()
            }
        }
    }

    override fun updateAppearance() {
        super.updateAppearance()

        // Each button is looked up by its stored id and decorated separately, since every segment
        // has its own text colour.
        _viewIds.forEach { viewId ->
            val button: AppCompatRadioButton = radioGroup.findViewById(viewId)
            val decorator = button.decoratorHasColor
            decorate(decorator)
        }
    }

    override fun preferredValueHeight() = ViewGroup.LayoutParams.WRAP_CONTENT
}
