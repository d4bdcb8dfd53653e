package com.pelvonia.hawking.model.property

import android.text.InputType

val KeyboardTypeProperty.inputType: Int
    get() {
        return when (this) {
            // Only the default keyboard adds sentence capitalization and autocomplete; ascii stays
            // plain text.
            KeyboardTypeProperty.default_ -> InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
            KeyboardTypeProperty.ascii -> InputType.TYPE_CLASS_TEXT
            KeyboardTypeProperty.number -> InputType.TYPE_CLASS_NUMBER
        }
    }
