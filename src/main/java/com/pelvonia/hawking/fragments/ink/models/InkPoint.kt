/*
 * A 2D point that can only be changed through set. It destructures into x and y.
 */
package com.pelvonia.hawking.fragments.ink.models

class InkPoint(x: Float, y: Float) {
  var x: Float = x
    private set
  var y: Float = y
    private set

  operator fun component1(): Float = x
  operator fun component2(): Float = y
  
  fun set(point: InkPoint) {
    x = point.x
    y = point.y
  }
}
