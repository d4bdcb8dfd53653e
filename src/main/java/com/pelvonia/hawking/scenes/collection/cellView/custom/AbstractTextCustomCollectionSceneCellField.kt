/*
 * Builds a text label for a collection cell field and styles it from the field definition's
 * properties, leaving each subclass to decide only how the label gets its text. The init block
 * sets the line mode, gravity, ellipsizing and colour, then calls updateLayout, which sets layout
 * params, font size and weight. update hands the same label to the abstract updateLabel on every
 * call. getMargin reads the horizontal and vertical margins from dimension resources.
 */
package com.pelvonia.hawking.scenes.collection.cellView.custom

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.model.CollectionSceneCellFieldPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.colorPropertyForKey
import com.pelvonia.hawking.model.property.fontSize
import com.pelvonia.hawking.model.property.fontSizePropertyForKey
import com.pelvonia.hawking.model.property.fontWeightPropertyForKey
import com.pelvonia.hawking.model.property.gravity
import com.pelvonia.hawking.model.property.textAlignPropertyForKey
import com.pelvonia.hawking.model.property.typeFace
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView

abstract class AbstractTextCustomCollectionSceneCellField(context: Context, cellFieldDef: CollectionSceneCellFieldDef, backgroundImageExists: Boolean) : CustomCollectionSceneCellField(context, cellFieldDef, backgroundImageExists) {
    protected val label = TextView(context)

    /**
     * Runs after label is created because label is declared above it. An override of updateLayout
     * runs here, inside the base constructor, before the subclass's own property initializers, so
     * it sees those properties unset.
     */
    init {
        // Multiline labels stick to the top, single-line labels are centered vertically
        val verticalGravity = if (cellFieldDef.properties.boolPropertyForKey(CollectionSceneCellFieldPropertyKey.multiline, false)) {
            // Multiline text is capped at three lines, and the END ellipsize set below cuts
            // anything longer with an ellipsis.
            label.maxLines = 3
            Gravity.TOP
        } else {
            label.isSingleLine = true
            Gravity.CENTER_VERTICAL
        }
        // Vertical and horizontal gravity are separate bit flags, so OR-ing them keeps both; a
        // multiline field gets TOP plus whatever horizontal gravity the align property maps to.
        label.gravity = verticalGravity or cellFieldDef.properties.textAlignPropertyForKey(CollectionSceneCellFieldPropertyKey.align).gravity()
        label.ellipsize = TextUtils.TruncateAt.END
        // The default colour contrasts with the cell: white when a background image exists, black
        // otherwise.
        label.setTextColor(cellFieldDef.properties.colorPropertyForKey(
            CollectionSceneCellFieldPropertyKey.color, if (backgroundImageExists)
                ContextCompat.getColor(context, android.R.color.white)
            else
                ContextCompat.getColor(context, android.R.color.black)))

        updateLayout()
    }

    override fun getView(): View = label

    override fun update(name: BindingName?, cellView: CustomCollectionSceneCellView) = updateLabel(label, name, cellView)

    protected open fun updateLayout() {
        // Fills the parent's width so the horizontal gravity has room to align text, and wraps its
        // height to the text; the params are LinearLayout ones, so the label expects a
        // LinearLayout parent.
        label.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Drops the font's extra top and bottom padding so the text sits tight inside the vertical
        // margins from getMargin.
        label.includeFontPadding = false
        // Uses sp units, so a fontSize of 14 becomes 14sp and follows the user's font scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, cellFieldDef.properties.fontSizePropertyForKey(CollectionSceneCellFieldPropertyKey.fontSize).fontSize.toFloat())
        // Keeps the current typeface family and changes only its style to the one the weight
        // property maps to.
        label.setTypeface(label.typeface, cellFieldDef.properties.fontWeightPropertyForKey(CollectionSceneCellFieldPropertyKey.fontWeight).typeFace())
    }

    override fun getMargin(): Margin {
        // getDimension returns pixels as a float, and toInt truncates it; the same h and v values
        // are used on both sides, giving symmetric margins.
        val h = context.resources.getDimension(R.dimen.cell_field_horizontal_margin).toInt()
        val v = context.resources.getDimension(R.dimen.cell_field_vertical_margin).toInt()
        return Margin(h, v, h, v)
    }

    /**
     * Called on every update with the same label, which subclasses fill in.
     */
    abstract fun updateLabel(label: TextView, name: BindingName?, cellView: CustomCollectionSceneCellView)
}
