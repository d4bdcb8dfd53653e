package com.pelvonia.hawking.model.property

import android.print.PrintAttributes
import java.util.Objects

enum class PaperNameProperty(val mediaSize: PrintAttributes.MediaSize) {
    /**
     * requireNonNull makes a null platform constant fail while the enum is initialised.
     */
    A4(Objects.requireNonNull(PrintAttributes.MediaSize.ISO_A4, "ISO_A4 must not be null")),
    A5(Objects.requireNonNull(PrintAttributes.MediaSize.ISO_A5, "ISO_A5 must not be null")),
    A6(Objects.requireNonNull(PrintAttributes.MediaSize.ISO_A6, "ISO_A6 must not be null")),
    B4(Objects.requireNonNull(PrintAttributes.MediaSize.ISO_B4, "ISO_B4 must not be null")),
    B5(Objects.requireNonNull(PrintAttributes.MediaSize.ISO_B5, "ISO_B5 must not be null")),
    B6(Objects.requireNonNull(PrintAttributes.MediaSize.ISO_B6, "ISO_B6 must not be null"));

    companion object {
        /**
         * Accepts names like "com.pelvonia.paper.B5": the text after the last dot must equal an
         * enum name exactly, case included. Null, another prefix or an unknown size all fall back
         * to A4.
         */
        fun fromName(name: String?): PaperNameProperty {
            if (name != null) {
                if (name.startsWith("com.pelvonia.paper.")) {
                    val sizeName = name.substringAfterLast(".")
                    val paperNameProperty = values().firstOrNull { it.name == sizeName }
                    if (paperNameProperty != null) {
                        return paperNameProperty
                    }
                }
            }

            return A4
        }
    }
}
