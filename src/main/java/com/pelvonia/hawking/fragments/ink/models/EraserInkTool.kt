package com.pelvonia.hawking.fragments.ink.models

class EraserInkTool : InkTool() {
  private val clearColor = ColorInkToolOption(InkColor.CLEAR)
  override val options = listOf(WidthInkToolOption(InkWidth.DEFAULT))

  /**
   * clearColor is folded in last, so no option can change the eraser's color away from CLEAR.
   */
  override fun apply(brush: InkBrush): InkBrush {
    super.apply(brush)
    // Fold and apply all options, followed by the clear color.
    return (options + clearColor).fold(brush) { current, option -> option.apply(current) }
  }
}
