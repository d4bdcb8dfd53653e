/*
 * Shows the users held in a record field's array value as a short list, and opens a user picker
 * when a row is tapped. valueView inflates the binding and creates the adapter once. applyValue
 * then rebuilds the shared users list from the value and hands display rows to the adapter, so
 * valueView must run before the first applyValue because adapter is lateinit. Tapping any row
 * opens a UserSelectionDialog seeded with the current users, and both dialog callbacks dismiss it.
 */
package com.pelvonia.hawking.fields

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldMultipleUserViewBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.user.UserSelectionDialog
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.fields.multipleUser.MultipleUserViewAdapter
import com.pelvonia.hawking.fields.multipleUser.MutipleUserItem
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.NotScrollableLayoutManager
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value

@SuppressLint("ViewConstructor")
class MultipleUserViewField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues,
                            flag: Flag, scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractField(fieldDef, recordId, values, flag, scene, context), MultipleUserViewAdapter.Delegate, AbstractSelectionDialog.Delegate<User> {

    companion object {
        /**
         * Past this many users the list is cut to four user rows plus a "more" row, so at most
         * five rows are ever shown.
         */
        private const val MAX_ITEMS = 5
    }

    private lateinit var binding: FieldMultipleUserViewBinding

    private lateinit var adapter: MultipleUserViewAdapter

    private val users: MutableList<User> = mutableListOf()

    override fun valueView(inflater: LayoutInflater): View {
        // The guard keeps one binding and adapter across repeated calls, so the same view is
        // returned each time.
        if (!::binding.isInitialized) {
            binding = FieldMultipleUserViewBinding.inflate(inflater, contentView as ViewGroup, false)
            adapter = MultipleUserViewAdapter(this, context.users)
            binding.rvSelection.layoutManager = NotScrollableLayoutManager(scene.requireContext())
            binding.rvSelection.adapter = adapter
        }
        return binding.root
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        setUsers(value)
    }

    private fun setUsers(value: Value?) {
        // The list is cleared first so a null or non-array value leaves it empty instead of
        // keeping the previous users.
        users.clear()
        if (value is ArrayValue) {
            // Array entries that are not UserValue are dropped without notice.
            val arr = value.value.filterIsInstance<UserValue>().map { v -> v.user }
            users += arr
        }
        bindAdapter()
    }

    private fun bindAdapter() {
        val items = users.map { user -> MutipleUserItem(user) }
        // An empty field still gets one default item so there is a row to tap.
        if (items.isEmpty()) {
            adapter.setData(listOf(MutipleUserItem()))
        } else {
            // Example: 7 users give 4 user rows plus one "more" row, while exactly 5 users are all
            // shown as they are.
            if (items.size > MAX_ITEMS) {
                // Show the first four users followed by a "more" item
                val last4 = items.subList(0, 4).toMutableList().apply {
                    add(MutipleUserItem(isMore = true))
                }
                adapter.setData(last4)
            } else {
                adapter.setData(items)
            }
        }
    }

    override fun onItemPressed(item: MutipleUserItem) {
        handleTap()
    }

    private fun handleTap() {
        val dlg = UserSelectionDialog(context.users)
        // The current users list is passed so the picker opens with the field's existing
        // selection.
        dlg.set(fieldDef.label, users, null, !required, true, this)
        presentPicker(dlg)
    }

    // AbstractSelectionDialog.Delegate
    override fun didSelect(values: List<User>, dialog: AbstractSelectionDialog<User>) { dialog.dismiss() }
    override fun didCancel(dialog: AbstractSelectionDialog<User>) { dialog.dismiss() }

    /**
     * Wrap content lets the value area grow to fit up to five rows.
     */
    override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
