/*
 * Draws a dimmed overlay with a clear rectangular window centered in the view, plus L-shaped
 * corner brackets inside that window. All drawing goes into an offscreen bitmap, which is created
 * in onSizeChanged and redrawn whenever frameSize changes. onDraw only copies that bitmap to the
 * screen. drawFrame does nothing until the first size change supplies a canvas. Once drawn,
 * frameBounds holds the window rectangle in view coordinates.
 */
package com.pelvonia.hawking.fragments.scanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.View

import androidx.core.content.res.getDimensionPixelSizeOrThrow

import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.dpToPx

import kotlin.math.roundToInt

internal class ScannerFocusFrame @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  View(context, attrs, defStyleAttr) {

  private val overlayColor: Int
  private var canvas: Canvas? = null
  private var bitmap: Bitmap? = null
  /**
   * Setting this redraws the bitmap; the setter also runs from init, before any canvas exists, so
   * that drawFrame call returns at once.
   */
  var frameSize = Size(0, 0)
    set(value) {
      field = value
      drawFrame()
      invalidate()
    }
  var frameBounds: Rect? = null
    private set

  init {
    val attributes = context.obtainStyledAttributes(attrs, R.styleable.ScannerFocusFrame)
    frameSize = Size(
      attributes.getDimensionPixelSizeOrThrow(R.styleable.ScannerFocusFrame_sff_frameWidth),
      attributes.getDimensionPixelSizeOrThrow(R.styleable.ScannerFocusFrame_sff_frameHeight)
    )
    overlayColor = attributes.getColor(
      R.styleable.ScannerFocusFrame_sff_overlayColor,
      Color.parseColor("#BF000000")
    )
    // Checked after the attributes are read, so a zero or negative size from XML fails
    // construction.
    if (frameSize.width <= 0 || frameSize.height <= 0) {
      throw IllegalArgumentException("frameHeight and frameWidth should be at least 1px")
    }
    attributes.recycle()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (this.canvas != null) {
      bitmap?.let {
        canvas.drawBitmap(it, 0f, 0f, null)
      }
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // A fresh bitmap is made on every size change, and the whole overlay is redrawn into it below.
    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    canvas = Canvas(bitmap!!)
    // The window must fit inside the view; for example, a 300x300 frame in a 200x400 view throws
    // here.
    if (frameSize.width > w || frameSize.height > h) {
      error("Frame size (${frameSize.width} x ${frameSize.height}) should not be bigger than overlay size ($w x $h)")
    }
    drawFrame()
    invalidate()
  }

  private fun drawFrame() {
    val canvas = canvas ?: return
    // Old pixels are cleared to transparent first, then the overlay color fills the whole bitmap.
    canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
    canvas.drawColor(overlayColor)
    // Centers the window: in a 1080-wide view, a 600-wide frame starts at x = 240.
    val startX = (width / 2f - frameSize.width / 2f).roundToInt()
    val startY = (height / 2f - frameSize.height / 2f).roundToInt()
    val framePaint = Paint().apply {
      // The CLEAR transfer mode punches the rectangle through to transparency instead of painting
      // over it.
      xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
      color = 0x00000000
    }
    val frame = Rect(startX, startY, startX + frameSize.width, startY + frameSize.height)
    canvas.drawRect(frame, framePaint)
    frameBounds = frame

    // Brackets sit 5dp inside the window, and each arm is 30dp long.
    val cornerRect = Rect(frame).apply {
      val margin = 5.dpToPx(context)
      inset(margin, margin)
    }
    val edge = 30.dpToPx(context)
    val path = Paint().apply {
      color = overlayColor
      style = Paint.Style.STROKE
      strokeWidth = 3f
    }

    val pathPaint = Path()
    with(pathPaint) {
      with(cornerRect) {
        with(edge.toFloat()) {
          // Each moveTo/lineTo triple draws one corner, in order top-left, top-right,
          // bottom-right, bottom-left, stroked in the overlay color.
          moveTo(left.toFloat(), top + this)
          lineTo(left.toFloat(), top.toFloat())
          lineTo(left + this, top.toFloat())

          moveTo(right - this, top.toFloat())
          lineTo(right.toFloat(), top.toFloat())
          lineTo(right.toFloat(), top + this)

          moveTo(right.toFloat(), bottom - this)
          lineTo(right.toFloat(), bottom.toFloat())
          lineTo(right - this, bottom.toFloat())

          moveTo(left + this, bottom.toFloat())
          lineTo(left.toFloat(), bottom.toFloat())
          lineTo(left.toFloat(), bottom - this)
        }
      }
    }
    canvas.drawPath(pathPaint, path)
  }
}
