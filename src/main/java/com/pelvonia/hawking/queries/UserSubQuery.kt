package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryAbstractDateBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.user.UserSelectionDialog
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.User

class UserSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef)
    : AbstractSubQuery(scene, context, subQueryDef), AbstractSelectionDialog.Delegate<User> {

    /**
     * Read once at construction. Only when defaultToSelf is true, with false if absent, does the
     * default become the signed-in user.
     */
    private val defaultUser: AuthenticatedUser? =
        if (subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.defaultToSelf, false)) context.user else null
    private val operator = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="

    /**
     * Reuses the date sub query layout. tvDateLabel holds the user name.
     */
    private lateinit var binding: SubQueryAbstractDateBinding
    /**
     * The setter writes to binding, so assigning before queryView throws.
     */
    private var user: User? = null
        set(value) {
            field = value
            updateUI()
        }

    override fun applyDefaultValue() {
        this.user = defaultUser
    }

    override fun generateInternal(): SubQueryResult? {
        val user = user ?: return null
        // Matches on the user's name, not an id. Same shape as the text sub queries: $, column,
        // operator, quoted escaped name.
        val query = "$${columnId.stringRepresentation}$operator\"${escape(user.name)}\""
        val displayValue = user.name
        return SubQueryResult(query, displayValue)
    }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryAbstractDateBinding.inflate(inflater, contentView, false)
                .also {
                    it.root.setOnClickListener { presentPicker() }
                    it.ibPickerTrigger.setOnClickListener { presentPicker() }
                }
        }
        return binding.root
    }

    override fun didSelect(values: List<User>, dialog: AbstractSelectionDialog<User>) {
        // An empty selection clears the user, so generateInternal returns null.
        this.user = values.firstOrNull()
        dialog.dismiss()
    }

    override fun didCancel(dialog: AbstractSelectionDialog<User>) {
        dialog.dismiss()
    }

    private fun presentPicker() {
        val picker = UserSelectionDialog(context.users).also {
            // The current user is passed so the picker opens with it preselected.
            it.set(label, context.users.users, user, !required, false, this)
        }
        presentDialog(picker)
    }

    private fun updateUI() {
        binding.tvDateLabel.text = user?.name
    }
}
