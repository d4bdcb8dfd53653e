/*
 * Shows a currency amount input by putting a label in front of the inherited number entry. The
 * label holds the currency prefix of a default-locale DecimalFormat, and field properties can
 * replace that format's symbol or currency. valueView must run before applyProperties and
 * updateAppearance, because both read the label and only valueView creates it.
 */
package com.pelvonia.hawking.fields

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import org.json.JSONException

class CurrencyInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag,
                         scene: FieldRecordScene, context: SceneCollectionContext) : NumberInputField(fieldDef, recordId, values, flag, scene, context) {

    private val formatter = NumberFormat.getCurrencyInstance() as DecimalFormat
    private lateinit var currencyPrefixLabel: TextView

    override fun valueView(inflater: LayoutInflater): View {
        val valueView = super.valueView(inflater)

        // The guard stops a repeated call from adding a second label. Index 0 puts the label
        // before the existing children, and the cast expects the parent's view to be a ViewGroup.
        if (!this::currencyPrefixLabel.isInitialized) {
            this.currencyPrefixLabel = createPrefixTextView()
            (valueView as ViewGroup).addView(this.currencyPrefixLabel, 0)
        }

        return valueView
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        val symbols = this.formatter.decimalFormatSymbols.clone() as DecimalFormatSymbols
        properties.stringPropertyForKey(RecordSceneFieldPropertyKey.currencySymbol)?.let {
            symbols.currencySymbol = it
        }
        // This runs after the symbol step, so when both properties are given the code wins,
        // because setCurrency also resets the symbol to that currency's own symbol. An unknown
        // code makes Currency.getInstance throw IllegalArgumentException.
        properties.stringPropertyForKey(RecordSceneFieldPropertyKey.currencyCode)?.let {
            symbols.currency = Currency.getInstance(it)
        }

        this.formatter.decimalFormatSymbols = symbols
        // The prefix follows the locale's currency pattern, so it holds the symbol only where that
        // pattern puts it before the number.
        this.currencyPrefixLabel.text = this.formatter.positivePrefix
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(this.currencyPrefixLabel.decoratorHasColor)
    }

    private fun createPrefixTextView(): TextView {
        val textField = textInputField
        val tv = TextView(scene.context)
        tv.setTextColor(textField.textColors)
        tv.typeface = textField.typeface
        tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // getDimension returns pixels, which is why the PX unit is used.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.resources.getDimension(R.dimen.field_text_default_size))
        tv.gravity = Gravity.CENTER_VERTICAL
        return tv
    }
}
