package com.pelvonia.hawking.dialogs.selection

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff over two plain lists; contents are the same when the items are equal. Subclasses say when
 * two positions hold the same item.
 */
abstract class DefaultDiffCallback<T>(
    protected val oldList: List<T>,
    protected val newList: List<T>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
