/*
 * A tool holds a list of options. createBrush applies each option in turn to a default brush.
 * update copies values back into the matching options, from a brush or from another option.
 */
package com.pelvonia.hawking.fragments.ink.models

abstract class InkTool {
    protected abstract val options: List<InkToolOption<*>>

    fun createBrush(): InkBrush {
        val initialBrush = InkBrush()
        return apply(initialBrush)
    }

    protected open fun apply(brush: InkBrush): InkBrush = options.fold(brush) { acc, opt ->
        opt.apply(acc)
    }

    fun update(brush: InkBrush) {
        for (option in options) {
            option.update(brush)
        }
    }

    fun update(option: InkToolOption<*>) {
        // Only the first option of the same type is updated. If no option has that type, nothing
        // happens.
        options.find { it.type == option.type }?.update(option)
    }

    fun hasOption(type: InkToolOption.Type): Boolean = options.any { it.type == type }

    fun <T : Any> getOptionValue(type: InkToolOption.Type): T? =
        options.find { it.type == type }?.value as T?
}
