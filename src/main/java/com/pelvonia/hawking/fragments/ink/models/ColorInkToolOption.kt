/*
 * An ink tool option holding a color; apply sets it on the brush, and update reads it back.
 */
package com.pelvonia.hawking.fragments.ink.models

class ColorInkToolOption(value: InkColor) : InkToolOption<InkColor>(value) {
  override val type = Type.COLOR

  override fun apply(brush: InkBrush) = brush.with(value)

  override fun update(brush: InkBrush) {
    value = brush.color
  }
}
