/*
 * Draws a triangle filled with tipColor, with its apex at the top centre and its base along the
 * bottom edge. Setting tipColor triggers a redraw, and a white tip also gets a thin black outline.
 */
package com.pelvonia.hawking.fragments.ink.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.pelvonia.hawking.fragments.ink.models.InkColor

class InkPenColoredTip @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val path = Path()
    private val fillPaint = Paint()
    private val strokePaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 1f
        isAntiAlias = true
    }

    /**
     * The setter calls invalidate, so the next onDraw paints with the new colour.
     */
    var tipColor = InkColor.BLACK.color
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()

        // The path is rebuilt from the current size on every draw, and reset keeps earlier
        // triangles from piling up. For example, a 20×10 view gives the points (0,10), (10,0) and
        // (20,10).
        path.reset()
        path.moveTo(0f, h)
        path.lineTo(w / 2, 0f)
        path.lineTo(w, h)
        path.close()

        fillPaint.color = tipColor
        fillPaint.isAntiAlias = true
        canvas.drawPath(path, fillPaint)
        // A white tip would be invisible on a light background, so outline it
        if (tipColor == Color.WHITE) {
            canvas.drawPath(path, strokePaint)
        }
    }
}
