/*
 * Edits a field holding several users, shown as a list of at most five rows with a "more" row when
 * there are more. The field value is an ArrayValue of UserValue entries; setUsers copies those
 * users into the local list and bindAdapter turns that list into rows. Tapping the list opens a
 * UserSelectionDialog over all known users, preselected with the current ones; its result is
 * stored through setValue and read back into the list. Default values are ids or "_self", resolved
 * against the context's users.
 */
package com.pelvonia.hawking.fields

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldMultipleUserInputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.user.UserSelectionDialog
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.fields.multipleUser.MultipleUserInputAdapter
import com.pelvonia.hawking.fields.multipleUser.MutipleUserItem
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.NotScrollableLayoutManager
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value

class MultipleUserInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext,
) : AbstractInputField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context,
), AbstractSelectionDialog.Delegate<User> {

    companion object {
        private const val MAX_ITEMS = 5
    }

    private lateinit var binding: FieldMultipleUserInputBinding
    /**
     * Mirror of the users in the current value; cleared and refilled by setUsers, and handed to
     * the dialog as the preselection.
     */
    private val users: MutableList<User> = mutableListOf()
    private lateinit var adapter: MultipleUserInputAdapter

    override fun preferredValueHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override val missingMessage: String get() {
        return scene.getString(R.string.selection_input_field_missing_value)
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        setUsers(value)
    }

    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        if (defaultValue is String) {
            // "_self" maps to the current context user; any other string is looked up as an id,
            // and an unknown id makes the whole default null.
            val value = (if (defaultValue == "_self") {
                UserValue(context.user)
            } else {
                context.users.user(defaultValue)?.let { UserValue(it) }
            }) ?: return null
            return ArrayValue(listOf(value))
        } else if (defaultValue is Iterable<*>) {
            (defaultValue.firstOrNull() as? String) ?: return null
            @Suppress("UNCHECKED_CAST")
            val stringDefaultValue = defaultValue as Iterable<String>
            // Ids that do not resolve are dropped, so ["a", "unknown"] gives one UserValue if "a"
            // exists; if none resolve, the result is null instead of an empty array.
            val users = stringDefaultValue.mapNotNull { id -> context.users.user(id) }
            val userValues = users.map { UserValue(it) }
            return userValues.takeIf { it.isNotEmpty() }?.let { ArrayValue(it) }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun valueView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = FieldMultipleUserInputBinding.inflate(inflater, contentView as ViewGroup, false)
            // Adapter gets the user directory from the context.
            adapter = MultipleUserInputAdapter(context.users)
            binding.rvSelection.layoutManager = NotScrollableLayoutManager(scene.requireContext())
            binding.rvSelection.adapter = adapter
            // Only this overlay starts editing, through a single-click listener.
            binding.touchableArea.setSingleClickListener { editValue() }
        }
        return binding.root
    }

    private fun editValue() {
        // No picker opens when there are no users to choose from or the field is read-only.
        if ((context.users.users.isEmpty()) || readonly) return
        presentPicker(
            UserSelectionDialog(context.users).apply {
                set(
                    fieldDef.label,
                    this@MultipleUserInputField.context.users.users,
                    users,
                    !required,
                    false,
                    this@MultipleUserInputField
                )
            }
        )
    }

    override fun startEditing(ui: Boolean) {
        // With ui false nothing happens; there is no non-UI way to edit.
        if (ui) editValue()
    }

    private fun setUsers(value: Value?) {
        users.clear()
        // A null or non-array value leaves the list empty; entries that are not UserValue are
        // skipped.
        if (value is ArrayValue) {
            users.addAll(value.value.filterIsInstance<UserValue>().map { it.user })
        }
        bindAdapter()
    }

    private fun bindAdapter() {
        val list = users.map {
            MutipleUserItem(
                value = it,
                readOnly = readonly
            )
        }
        if (list.isEmpty()) {
            // Empty list still gets one placeholder row, carrying the current readonly flag.
            adapter.setData(listOf(MutipleUserItem(readOnly = readonly)))
        } else {
            if (list.size > MAX_ITEMS) {
                // With more than five users, four are shown and a fifth "more" row, e.g. 6 users
                // give rows 1–4 plus "more".
                adapter.setData(list.subList(0, MAX_ITEMS - 1).toMutableList().also {
                    it.add(
                        MutipleUserItem(
                            readOnly = readonly,
                            isMore = true
                        )
                    )
                })
            } else {
                adapter.setData(list)
            }
        }
    }

    override fun didSelect(values: List<User>, dialog: AbstractSelectionDialog<User>) {
        dialog.dismiss()
        // An empty pick clears the value to null instead of storing an empty array.
        if (values.isEmpty()) {
            setValue(null)
        } else {
            setValue(ArrayValue(values.map { UserValue(it) }))
        }
        // The list is rebuilt from value after setValue, so the rows follow what the field now
        // holds.
        setUsers(value)
    }

    override fun didCancel(dialog: AbstractSelectionDialog<User>) {
        dialog.dismiss()
    }
}
