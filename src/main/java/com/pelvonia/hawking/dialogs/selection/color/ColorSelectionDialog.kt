/*
 * Holds a color picker's state: the offered colors and the currently selected ones. set must run
 * first to fill both lists. values then builds the rows for the adapter by filtering, sorting and
 * tagging each color with whether it is selected, and didSelectCell changes the selection when a
 * row is tapped. selectedIndexes maps the selection back to positions in the original color list.
 */
package com.pelvonia.hawking.dialogs.selection.color

import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.model.property.ColorSelectionValue

class ColorSelectionDialog : AbstractSelectionDialog<ColorSelectionValue>() {

    private val colors = mutableListOf<ColorSelectionValue>()
    private var selectedColors = mutableListOf<ColorSelectionValue>()

    fun set(
        title: String,
        colors: List<ColorSelectionValue>,
        selectedColor: ColorSelectionValue?,
        allowNull: Boolean,
        readonly: Boolean,
        delegate: Delegate<ColorSelectionValue>
    ) {
        setTitle(title, true, allowNull, readonly, delegate)
        this.colors.addAll(colors)
        // A preselected color that is not among the offered colors is dropped, so the selection
        // starts empty.
        if (selectedColor != null && colors.contains(selectedColor)) {
            selectedColors.add(selectedColor)
        }
    }

    override fun didSelectCell(
        position: Int,
        values: List<Pair<ColorSelectionValue, Boolean>>,
        isSingleValueField: Boolean
    ) {
        val (item, _) = values[position] as Pair<ColorSelectionValue, Boolean>
        // Single-value fields replace the whole selection, while multi-value fields toggle the
        // tapped color.
        if (isSingleValueField) {
            selectedColors = mutableListOf(item)
        } else {
            val multipleValueIndex = selectedColors.indexOfFirst { it == item }
            if (multipleValueIndex != -1) {
                selectedColors.remove(item)
            } else {
                // For example, with colors [red, green, blue] and selection [blue], tapping green
                // gives [green, blue] rather than [blue, green].
                val unsortedSet = (selectedColors + item)
                // keep the selection in the order of the original color list
                selectedColors = colors.filter {
                    unsortedSet.contains(it)
                }.toMutableList()
            }
        }
    }

    override fun buildAdapter(): AbstractSelectionAdapter<Pair<ColorSelectionValue, Boolean>, *> {
        return ColorSelectionAdapter(this, readonly)
    }

    override fun values(
        query: String?,
        sort: Sort
    ): List<Pair<ColorSelectionValue, Boolean>> {
        val filtered = if (query != null) {
            colors.filter {
                // This is a case-sensitive substring match on the label.
                it.label.contains(query)
            }
        } else {
            colors
        }

        val sorted = when (sort) {
            Sort.ASCENDING -> {
                filtered.sortedBy { it.label }
            }
            Sort.DESCENDING -> {
                filtered.sortedByDescending { it.label }
            }
            Sort.ORIGINAL -> {
                filtered
            }
        }

        return sorted.map { it to selectedColors.contains(it) }
    }

    override fun selectedIndexes(): Collection<Int> = selectedColors.map {
        colors.indexOf(it)
    }

}
