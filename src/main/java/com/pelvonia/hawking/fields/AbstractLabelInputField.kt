/*
 * Shows the field's value as text in a label and routes taps and long presses to edit hooks that
 * subclasses implement. valueView inflates the layout once and must run before attachListeners,
 * viewActions, applyProperties, postApplyProperties, updateAppearance or
 * applyValueWithDefaultValue, since these use the lateinit binding or label. Tapping the label or
 * the select icon calls editValue(value, false), a long press calls it with true, and the
 * auxiliary icon calls auxiliaryEditValue; each of these is ignored when the field is readonly.
 */
package com.pelvonia.hawking.fields

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldAbstractLabelInputBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.ViewAction
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

import org.json.JSONException

abstract class AbstractLabelInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context) {
    private lateinit var binding: FieldAbstractLabelInputBinding
    protected lateinit var tvLabel: TextView

    open fun configureLabel(label: TextView) {}
    /**
     * Returning null hides the label instead of showing empty text.
     */
    open fun textFromValue(value: Value?): String? {
        return value?.stringValue
    }

    // View

    open fun selectionIconImage(): Bitmap? {
        return null
    }

    open fun auxiliaryIconImage(): Bitmap? {
        return null
    }

    // Edit value

    private fun editValue() {
        // Guarded here as well, because startEditing reaches this without any tap.
        if (readonly) return

        editValue(value, false)
        // The delegate is told only after the edit hook has run.
        delegate?.fieldDidBecomeActive(this)
    }

    override fun startEditing(ui: Boolean) {
        if (ui) {
            editValue()
        }
    }

    open fun editValue(value: Value?, special: Boolean) { }

    /**
     * Returns false when readonly, so the long press is not consumed.
     */
    private fun handleLongPress(): Boolean {
        if (this.readonly) return false

        editValue(value, true)
        delegate?.fieldDidBecomeActive(this)
        return true
    }

    private fun auxiliaryIconClicked() {
        if (this.readonly) return

        auxiliaryEditValue(value)
    }

    open fun auxiliaryEditValue(value: Value?) { }

    // UI

    override fun valueView(inflater: LayoutInflater): View {

        // Inflated only on the first call; later calls return the same root view.
        if (!::binding.isInitialized) {

            // attachToRoot is false, so the caller has to add the returned view itself.
            binding = FieldAbstractLabelInputBinding.inflate(inflater, contentView as ViewGroup?, false)
            tvLabel = binding.tvLabel
            configureLabel(tvLabel)
        }

        return binding.root
    }

    override fun attachListeners() {
        super.attachListeners()

        binding.root.setOnLongClickListener {
            handleLongPress()
        }
    }

    override val viewActions: Array<ViewAction>
        get() {

            val ibSelectIcon = binding.ibSelectIcon
            val ivAuxiliaryIcon = binding.ivAuxiliaryIcon

            // Adds the three tap targets to the base actions; the label and the select icon both
            // open the normal editor.
            return arrayOf(*super.viewActions, ViewAction(tvLabel) {
                editValue()
            }, ViewAction(ibSelectIcon) {
                editValue()
            }, ViewAction(ivAuxiliaryIcon) {
                auxiliaryIconClicked()
            }
            )
        }

    override fun updateAppearance() {
        super.updateAppearance()

        val text = tvLabel.decoratorHasColor
        decorate(text)
    }

    // Applying value

    override fun applyValueWithDefaultValue(value: Value?) {

        val text = textFromValue(value)

        if (text == null) {
            tvLabel.setVisible(false)
        } else {
            tvLabel.setText(text)
            tvLabel.setVisible(true)
        }
    }

    // Applying properties

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // The select icon is hidden for readonly fields, whose taps are ignored anyway.
        binding.ibSelectIcon.setVisible(!readonly)
    }

    override fun postApplyProperties() {
        super.postApplyProperties()

        // Read after all properties are applied, so an override can base the image on them; null
        // hides the icon.
        val image = auxiliaryIconImage()
        if (image == null) {
            binding.ivAuxiliaryIcon.visibility = View.GONE
        } else {
            binding.ivAuxiliaryIcon.visibility = View.VISIBLE
            binding.ivAuxiliaryIcon.setImageBitmap(image)
        }
    }
}
