/*
 * Builds a query clause from free text typed into an EditText. The field is inflated once in
 * `queryView` and reused after that. Pressing the keyboard's search action deactivates the field
 * and asks the delegate to run a search. `applyDefaultValue`, `generateInternal`, `startEditing`
 * and `deactivate` all read `etText`, so `queryView` has to be called before any of them.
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

class TextSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef)
    : AbstractSubQuery(scene, context, subQueryDef) {

    private val operator = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="

    private lateinit var containerView: View
    private lateinit var etText: EditText

    override fun queryView(inflater: LayoutInflater): View {
        if (!::containerView.isInitialized) {
            // The layout's root is cast straight to EditText, so the layout file must have an
            // EditText as its root view or the cast throws.
            containerView = inflater.inflate(R.layout.sub_query_text, contentView, false).also {
                etText = it as EditText
                etText.setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_SEARCH -> {
                            // Focus and the keyboard are released before the delegate starts the
                            // search.
                            deactivate()
                            delegate?.subQueryWantsToSearch(this)
                            // Returning true consumes the search action, and any other action
                            // returns false so the default editor handling still applies.
                            true
                        }
                        else -> false
                    }
                }
            }
        }
        return containerView
    }

    override fun applyDefaultValue() {
        // When there is no default the text is set to null, which leaves the field empty.
        etText.setText(subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.defaultValue))
    }

    override fun generateInternal(): SubQueryResult? {
        val value = etText.text.toString()
        // Empty or whitespace-only input produces no clause, but non-blank input is used as typed,
        // with no trimming.
        if (value.isBlank()) {
            return null
        }
        val query = "$${columnId.stringRepresentation}$operator\"${escape(value)}\""
        return SubQueryResult(query, value)
    }

    override fun startEditing() {
        Keyboard.showKeyboard(scene.requireActivity(), etText)
    }

    override fun deactivate() {
        // The keyboard is hidden only when the field actually had focus, and this step is skipped
        // if the scene has no activity.
        if (etText.hasFocus()) {
            etText.clearFocus()
            this.scene.activity?.let {
                Keyboard.hideKeyboard(it)
            }
        }
    }
}
