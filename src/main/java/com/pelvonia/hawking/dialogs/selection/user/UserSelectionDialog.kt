/*
 * Keeps the candidate users and the current selection for a selection dialog, and turns them into
 * (user, selected) pairs for display. One of the set overloads must run first to fill the
 * candidates, and any selected user that is not among them is dropped. Presses arrive at
 * didSelectCell, which replaces the selection in single mode or toggles the pressed user
 * otherwise. values then filters by name, sorts and marks each user.
 */
package com.pelvonia.hawking.dialogs.selection.user

import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.Users

class UserSelectionDialog(
    private val users: Users
) : AbstractSelectionDialog<User>() {

    private var selectedUsers = mutableListOf<User>()
    /**
     * Candidate users in their given order; set appends with addAll, so a second call keeps the
     * earlier users as well.
     */
    private val _users = mutableListOf<User>()
    override val supportOriginalSort = false

    fun set(
        title: String,
        users: List<User>,
        selectedUser: User?,
        allowNull: Boolean,
        readonly: Boolean,
        delegate: Delegate<User>
    ) {
        this.setTitle(title, true, allowNull, readonly, delegate)
        _users.addAll(users)
        if (selectedUser != null && _users.contains(selectedUser)) {
            selectedUsers.add(selectedUser)
        }
    }

    fun set(
        title: String,
        strings: List<User>,
        selectedStrings: List<User>,
        allowNull: Boolean,
        readonly: Boolean,
        delegate: Delegate<User>
    ) {
        this.setTitle(title, false, allowNull, readonly, delegate)
        this._users.addAll(strings)
        this.selectedUsers.addAll(selectedStrings.filter { strings.contains(it) })
    }

    override fun didSelectCell(position: Int, values: List<Pair<User, Boolean>>, singleValue: Boolean) {
        val user = values[position].first
        if (singleValue) {
            this.selectedUsers = mutableListOf(user)
        } else {
            // A user already in the selection is removed; otherwise the user is added.
            var indexToBeDeleted = -1
            for ((index, item) in selectedUsers.withIndex()) {
                if (item == user) {
                    indexToBeDeleted = index
                    break
                }
            }
            if (indexToBeDeleted != -1) {
                this.selectedUsers.removeAt(indexToBeDeleted)
            } else {
                // Keep the selection in the order of the original list
                val newSelectedUsers = this.selectedUsers + listOf(user)
                // Rebuilding from _users gives candidate order. For example, with candidates [A,
                // B, C], selection [C] and a press on A, the result is [A, C], not [C, A].
                this.selectedUsers = _users
                    .filter { newSelectedUsers.contains(it) }
                    .toMutableList()
            }
        }
    }

    override fun buildAdapter(): AbstractSelectionAdapter<Pair<User, Boolean>, *> =
        UserSelectionAdapter(users, this, readonly)

    override fun values(query: String?, sort: Sort): List<Pair<User, Boolean>> {
        var filteredUsers: List<User> = _users
        if (query != null) {
            filteredUsers = filteredUsers.filter {
                // Case-insensitive substring match on the name; a null query keeps every user.
                it.name.contains(query, true)
            }
        }
        filteredUsers = when(sort) {
            Sort.DESCENDING ->
                filteredUsers.sortedByDescending {
                    it.name
                }
            Sort.ASCENDING ->
                filteredUsers.sortedBy {
                    it.name
                }
            Sort.ORIGINAL -> filteredUsers
        }
        return filteredUsers.map { Pair(it, selectedUsers.contains(it)) }
    }

    override fun selectedIndexes(): Collection<Int> {
        // Indexes refer to the unfiltered, unsorted candidate list, not to the order on screen.
        return selectedUsers.map { _users.indexOf(it) }
    }

}
