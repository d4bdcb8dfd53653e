/*
 * A View that shows an Ink model through an off-screen bitmap sized to the ink and turns
 * single-pointer touch into ink lines. Setting ink moves this view's update listener to the new
 * model and rebuilds the bitmap. Each ink update invalidates the view, and onDraw then draws the
 * ink onto the bitmap and copies it to the screen. Touch points are buffered until the pen's
 * summed travel reaches a threshold, then replayed into the ink as one line; until then the parent
 * may still take the gesture.
 */
package com.pelvonia.hawking.fragments.ink.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.createBitmap
import com.pelvonia.hawking.fragments.ink.models.Ink
import com.pelvonia.hawking.fragments.ink.models.InkPoint
import kotlin.math.abs

class InkCanvas
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), Ink.OnInkUpdatedListener {
        var ink: Ink? = null
            set(value) {
                // Unregister from the old model first, or it would keep invalidating this view.
                field?.removeUpdateListener(this)
                value?.addUpdateListener(this)
                field = value
                // setupCanvas reads the ink property, so the field must be assigned before it
                // runs.
                setupCanvas()
            }

        private var inkBitmap: Bitmap? = null
        private var inkCanvas: Canvas? = null
        // Stores a pointer id rather than an index, because indices shift as other fingers go down
        // or up; -1 means no line is being drawn.
        private var drawingPointerId = -1
        private var lastInkPoint: InkPoint? = null

        // Silently draw points until the pen distance surpasses a threshold.
        private var currentLineDistanceX = 0f
        private var currentLineDistanceY = 0f
        private var shouldSilentlyDraw = true
        private var silentInkPoints = mutableListOf<InkPoint>()

        init {
            isFocusable = true
            isFocusableInTouchMode = true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (inkBitmap == null || inkCanvas == null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                return
            }
            // The ink draws onto the bitmap's canvas on every frame; nothing here clears the
            // bitmap first.
            ink?.draw(inkCanvas!!)
            canvas.drawBitmap(inkBitmap!!, 0f, 0f, null)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (ink == null) return false

            val activeIndex =
                if (drawingPointerId != -1) {
                    // Track the pointer we started drawing with
                    event.findPointerIndex(drawingPointerId)
                } else {
                    event.actionIndex
                }
            val x = event.getX(activeIndex)
            val y = event.getY(activeIndex)
            val pt = InkPoint(x, y)

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    requestFocus()
                    // Start drawing
                    drawingPointerId = event.getPointerId(activeIndex)
                    currentLineDistanceX = 0f
                    currentLineDistanceY = 0f
                    shouldSilentlyDraw = true
                    silentInkPoints = mutableListOf(pt)
                    lastInkPoint = pt
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    // Leave secondary pointers to the parent while still drawing silently
                    if (shouldSilentlyDraw) {
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    // Only handle the current pointer if it is the one that started the ink line
                    if (activeIndex == event.actionIndex) {
                        val (lastX, lastY) = lastInkPoint!!
                        currentLineDistanceX += abs(x - lastX)
                        currentLineDistanceY += abs(y - lastY)
                        lastInkPoint = pt

                        val limit = SILENT_DRAWING_MAX_DISTANCE
                        // Both axes must stay under the limit. Since the sums only grow, once
                        // either reaches 50 this stays false until the next ACTION_DOWN resets it.
                        shouldSilentlyDraw = (currentLineDistanceX < limit && currentLineDistanceY < limit)
                        if (shouldSilentlyDraw) {
                            silentInkPoints.add(pt)
                        } else {
                            // The buffered points are replayed first so that the line begins at
                            // the touch-down point. The buffer is then cleared, so later calls do
                            // nothing.
                            maybeApplySilentInkPoints()
                            ink!!.moveLine(pt)
                            // Once the stroke is a real line, the parent is kept from intercepting
                            // the rest of it.
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    ink!!.cancelLine()
                    drawingPointerId = -1
                    return false
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    // Ignore other pointer
                    if (activeIndex == event.actionIndex) {
                        // Lifting the drawing finger while others stay down ends the line and
                        // gives interception back to the parent.
                        parent.requestDisallowInterceptTouchEvent(false)
                        ink!!.endLine()
                        drawingPointerId = -1
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // A short stroke that never reached the threshold is committed here by
                    // replaying its buffered points.
                    maybeApplySilentInkPoints()
                    ink!!.endLine()
                    drawingPointerId = -1
                }
            }
            return true
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            ink?.removeUpdateListener(this)
        }

        override fun onInkUpdated() {
            invalidate()
        }

        private fun setupCanvas() {
            if (ink == null) {
                background = null
                inkBitmap = null
                inkCanvas = null
            } else {
                val width = ink!!.size.width
                val height = ink!!.size.height

                background = ink!!.canvasBackground

                // The view is resized to the ink's own width and height, and this cast requires a
                // FrameLayout parent.
                layoutParams =
                    (layoutParams as FrameLayout.LayoutParams).apply {
                        this.width = width
                        this.height = height
                    }

                // A new bitmap is allocated each time the ink is set, and its canvas is kept for
                // onDraw.
                inkBitmap = createBitmap(width, height).also { inkCanvas = Canvas(it) }
            }

            invalidate()
        }

        /**
         * If there are previous points that were not drawn, replay the line from the first point.
         */
        private fun maybeApplySilentInkPoints() {
            if (silentInkPoints.isNotEmpty()) {
                ink?.let {
                    it.startLine(silentInkPoints.first())
                    val silentInkPointsSize = silentInkPoints.size
                    if (silentInkPointsSize > 1) {
                        // Index 0 is skipped because that point was already passed to startLine.
                        for (point in silentInkPoints.slice(1..<silentInkPointsSize)) {
                            it.moveLine(point)
                        }
                    }
                }
                silentInkPoints.clear()
            }
        }

        companion object {
            /**
             * Measured in the same units as MotionEvent coordinates, that is, view pixels.
             */
            private const val SILENT_DRAWING_MAX_DISTANCE = 50
        }
    }
