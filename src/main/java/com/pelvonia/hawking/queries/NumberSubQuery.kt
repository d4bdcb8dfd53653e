/*
 * Turns the text of a single number field into one comparison clause on the column, using a
 * configured operator that defaults to "=". The field is created lazily in queryView, and whether
 * containerView is initialized serves as the guard, so the other methods need queryView to have
 * run first. Pressing the keyboard's search action clears focus and asks the delegate to run the
 * search.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.Keyboard

class NumberSubQuery(
    scene: Scene,
    context: SceneCollectionContext,
    subQueryDef: SubQueryDef
) : AbstractSubQuery(scene, context, subQueryDef) {

    private lateinit var etNumber: EditText

    private val operator: String = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="

    override fun generateInternal(): SubQueryResult? {
        val inputTxt = etNumber.text.toString()
        // The text goes into the query unparsed and untrimmed, exactly as typed; empty or
        // whitespace-only input gives no result.
        if (inputTxt.isBlank()) return null

        // Build query
        val query = "\$${columnId.stringRepresentation}$operator\"$inputTxt\""
        return SubQueryResult(query, inputTxt)
    }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::containerView.isInitialized) {
            // The layout's root view is the EditText itself
            val view = inflater.inflate(R.layout.sub_query_number, contentView, false)
            containerView = view
            etNumber = (view as EditText).apply {
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        deactivate()
                        delegate?.subQueryWantsToSearch(this@NumberSubQuery)
                        true
                    }
                    else false
                }
            }
        }

        return containerView
    }

    override fun applyDefaultValue() {
        // The default is read from the properties on each call rather than cached.
        val defaultValue = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.defaultValue)
        etNumber.setText(defaultValue)
    }

    override fun startEditing() {
        val activity = scene.requireActivity()
        Keyboard.showKeyboard(activity, etNumber)
    }

    override fun deactivate() {
        if (etNumber.hasFocus()) {
            etNumber.clearFocus()
            scene.activity?.let { Keyboard.hideKeyboard(it) }
        }
    }

    // region Boilerplate
    private lateinit var containerView: View
    // endregion Boilerplate

}
