/*
 * Builds a smoothed path from touch points. Call start once, then move for each new point, then
 * end to finish at the last accepted point.
 */
package com.pelvonia.hawking.fragments.ink.models

import android.graphics.Path
import kotlin.math.abs

class InkLine(val brush: InkBrush) {
	companion object {
		private const val TOLERANCE = 5f
	}
	
	private val _path = Path()
	private val currentPoint = InkPoint(0f, 0f)
	
	val path: Path get() = Path(_path)
	
	fun start(point: InkPoint) {
		_path.moveTo(point.x, point.y)
		currentPoint.set(point)
	}
	
	fun move(point: InkPoint) {
		val (prevX, prevY) = currentPoint
		
		val dx = abs(point.x - prevX)
		val dy = abs(point.y - prevY)
		
		// A point closer than 5 on both axes is dropped. For example, moving from (0,0) to (3,4)
		// adds nothing to the path.
		if (dx >= TOLERANCE || dy >= TOLERANCE) {
			// The previous point is the control point and the midpoint is the end. The curve
			// therefore trails half a segment behind, and end closes that gap.
			_path.quadTo(prevX, prevY, (point.x + prevX) / 2, (point.y + prevY) / 2)
			currentPoint.set(point)
		}
	}
	
	fun end() {
		val (lastX, lastY) = currentPoint
		_path.lineTo(lastX, lastY)
	}
}
