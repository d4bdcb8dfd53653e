/*
 * A typed setting that can write its value onto a brush and read it back from one.
 */
package com.pelvonia.hawking.fragments.ink.models

abstract class InkToolOption<T : Any>(value: T) {

    enum class Type(val xmlIndex: Int) {
        COLOR(0),
        WIDTH(1)
    }

    abstract val type: Type

    var value: T = value

    abstract fun apply(brush: InkBrush): InkBrush
    abstract fun update(brush: InkBrush)

    fun update(option: InkToolOption<*>) {
        // An option of a different type is ignored.
        if (type == option.type) {
            @Suppress("UNCHECKED_CAST")
            value = option.value as T
        }
    }
}
