/*
 * Diffs (user, selected) lists by user id, so a row whose selected flag changes still counts as
 * the same item; content comparison is inherited from DefaultDiffCallback.
 */
package com.pelvonia.hawking.dialogs.selection.user

import com.pelvonia.hawking.dialogs.selection.DefaultDiffCallback
import com.pelvonia.synkron.model.User

class UsersDiffCallback(
    oldItems: List<Pair<User, Boolean>>,
    newItems: List<Pair<User, Boolean>>
) : DefaultDiffCallback<Pair<User, Boolean>>(oldItems, newItems) {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].first.id == newList[newItemPosition].first.id

}
