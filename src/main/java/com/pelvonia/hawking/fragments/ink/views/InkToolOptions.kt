package com.pelvonia.hawking.fragments.ink.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.fragments.ink.models.InkTool
import com.pelvonia.hawking.fragments.ink.models.InkToolOption
import com.pelvonia.hawking.fragments.ink.views.adapters.InkToolOptionsAdapter

/**
 * A row of the options of one type (colours or widths) of the ink tools; the option the active tool
 * uses is highlighted.
 */
class InkToolOptions @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface Delegate : InkToolOptionsAdapter.Listener

    private var toolOptions: List<InkToolOption<*>> = emptyList()
    private var optionsAdapter: InkToolOptionsAdapter? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    fun initialize(toolOptions: List<InkToolOption<*>>, delegate: Delegate) {
        this.toolOptions = toolOptions
        optionsAdapter = InkToolOptionsAdapter(toolOptions, delegate).also { adapter = it }
    }

    /**
     * Highlights the option holding the tool's value; a tool without options of this type clears
     * the highlight.
     */
    fun setActiveOptionFromTool(tool: InkTool) {
        val type = toolOptions.firstOrNull()?.type ?: return
        val value = tool.getOptionValue<Any>(type)
        optionsAdapter?.setActiveOptionIndex(toolOptions.indexOfFirst { value != null && it.value == value })
    }
}
