/*
 * Shows SettingsItem rows in a RecyclerView with one holder class per row kind: getItemViewType
 * gives each item's ItemType number, onCreateViewHolder maps that number back through ItemType and
 * builds the holder by reflection, and onBindViewHolder passes the item to the holder's bind.
 */
package com.pelvonia.hawking.activities.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SettingsAdapter(private val context: Context) :
    RecyclerView.Adapter<SettingsItemViewHolder<*>>() {

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    val items: MutableList<SettingsItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsItemViewHolder<*> {

        // Each holder class in ItemType needs a public constructor taking exactly (LayoutInflater,
        // ViewGroup), or getConstructor throws NoSuchMethodException.
        return ItemType.getItemTypeByViewType(viewType)
            .viewHolderClass
            .getConstructor(LayoutInflater::class.java, ViewGroup::class.java)
            .newInstance(inflater, parent) as SettingsItemViewHolder<*>
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.viewType

    override fun onBindViewHolder(holder: SettingsItemViewHolder<*>, position: Int) {
        (holder as SettingsItemViewHolder<SettingsItem>).bind(items[position])
    }

    /**
     * Editing items directly does not notify the view, so setData clears, refills and redraws
     * every row.
     */
    fun setData(settingsList: List<SettingsItem>) {
        items.clear()
        items.addAll(settingsList)
        notifyDataSetChanged()
    }

    enum class ItemType(val viewType: Int, val viewHolderClass: Class<out SettingsItemViewHolder<*>>) {
        TITLE(0, TitleViewHolder::class.java),
        LABEL(1, LabelViewHolder::class.java),
        CHEVRON(2, ChevronViewHolder::class.java),
        TOGGLE(3, ToggleViewHolder::class.java);
        companion object {
            fun getItemTypeByViewType(viewType: Int): ItemType {
                // first throws NoSuchElementException when no entry has this number, so viewType
                // values must stay unique.
                return values().first { it -> it.viewType == viewType }
            }
        }
    }
}
