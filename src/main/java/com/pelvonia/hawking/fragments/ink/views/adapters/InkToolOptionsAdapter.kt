/*
 * Shows a fixed list of ink tool options and highlights at most one of them with an indicator
 * background. When a holder reports a tap, the listener receives the tapped option first, and then
 * the highlight moves to that index. setActiveOptionIndex is public, so callers can also set the
 * highlight directly, or clear it with RecyclerView.NO_POSITION.
 */
package com.pelvonia.hawking.fragments.ink.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.ink.models.InkToolOption

/**
 * An [RecyclerView.Adapter] for painting tool options.
 */
class InkToolOptionsAdapter(
    private val toolOptions: List<InkToolOption<*>>,
    private val listener: Listener)
    : RecyclerView.Adapter<InkToolOptionViewHolder>(), InkToolOptionViewHolder.Delegate {

    /**
     * -1 equals RecyclerView.NO_POSITION and means that no option is highlighted.
     */
    private var activeOptionIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InkToolOptionViewHolder =
        InkToolOptionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_ink_tool_option,
                parent,
                false),
            this)

    override fun getItemCount(): Int = toolOptions.size

    override fun onToolOptionSelected(optionIndex: Int) {
        // The listener is notified before the highlight changes, and it is notified even when the
        // option is already active.
        listener.onToolOptionSelected(toolOptions[optionIndex])
        setActiveOptionIndex(optionIndex)
    }

    override fun onBindViewHolder(holder: InkToolOptionViewHolder, position: Int) {
        holder.bind(toolOptions[position])
        // The else branch is needed because holders are recycled. Without it, a reused view would
        // keep the indicator from its previous position.
        if (position == activeOptionIndex) {
            holder.itemView.setBackgroundResource(R.drawable.ink_tool_option_active_indicator)
        } else {
            holder.itemView.background = null
        }
    }

    fun setActiveOptionIndex(newIndex: Int) {
        val oldIndex = activeOptionIndex
        // For example, moving from index 2 to index 4 rebinds rows 2 and 4. Choosing the current
        // index again rebinds nothing.
        when (newIndex) {
            RecyclerView.NO_POSITION -> {
                if (oldIndex != RecyclerView.NO_POSITION) {
                    activeOptionIndex = RecyclerView.NO_POSITION
                    notifyItemChanged(oldIndex)
                }
            }
            oldIndex -> {
                // Already active.
            }
            else -> {
                activeOptionIndex = newIndex
                notifyItemChanged(oldIndex)
                notifyItemChanged(newIndex)
            }
        }
    }

    interface Listener {

        fun onToolOptionSelected(toolOption: InkToolOption<*>)
    }
}
