/*
 * Keyboard types for text fields, with getInputType turning each one into the Android InputType
 * bits an editor uses.
 */
package com.pelvonia.hawking.model.property

import android.text.InputType

/**
 * Keyboard types of a text field; default_ is the default keyboard.
 */
enum class KeyboardTypeProperty {
    default_,
    ascii,
    number;

    companion object {
        /**
         * This alias lets callers write KeyboardTypeProperty.default, and it is the same constant
         * as default_.
         */
        val default = default_
    }
}

fun KeyboardTypeProperty.getInputType(): Int {
    return when (this) {
        // The default keyboard is text with sentence capitalisation and auto-complete, with the
        // flags combined by bitwise or.
        KeyboardTypeProperty.default_ -> InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
            InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
        KeyboardTypeProperty.ascii -> InputType.TYPE_CLASS_TEXT
        KeyboardTypeProperty.number -> InputType.TYPE_CLASS_NUMBER
    }
}
