/*
 * A tool whose brushes take both a color and a width.
 */
package com.pelvonia.hawking.fragments.ink.models

class PenInkTool : InkTool() {
    override val options: List<InkToolOption<out Enum<*>>> = listOf(
        ColorInkToolOption(InkColor.DEFAULT),
        WidthInkToolOption(InkWidth.DEFAULT)
    )
}
