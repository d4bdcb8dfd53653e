/*
 * Keeps a signature or drawing as a list of finished strokes, a redo list and at most one stroke
 * in progress, drawn with either a pen or an eraser brush. Callers must call startLine, then any
 * number of moveLine calls, then endLine or cancelLine. Each change refreshes the State subjects
 * (undo, redo, clear, drawing) and then notifies the registered listeners. draw renders onto a
 * live canvas, while createImage puts the strokes over the background or white, with an optional
 * text stamp.
 */
package com.pelvonia.hawking.fragments.ink.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Size
import com.google.common.base.Preconditions
import com.pelvonia.synkron.util.PublishSubject

class Ink(
  private val resources: Resources,
  brushConfig: InkBrushConfig?,
  private val inkSize: Size? = null,
  private val background: Bitmap? = null
) {
  var activeBrushType = BrushType.PEN
  val state = State()

  private var pen = InkBrush()
  /**
   * Default eraser brush; the init block may replace both brushes.
   */
  private var eraser = InkBrush(InkColor.CLEAR)

  private val inkLines = mutableListOf<InkLine>()
  private val redoLines = mutableListOf<InkLine>()
  private var currentLine: InkLine? = null
  private val inkUpdateListeners = mutableListOf<OnInkUpdatedListener>()

  init {
    if (brushConfig != null) {
      // Only the types present in the config replace the defaults.
      for ((type, brush) in brushConfig.brushes) {
        when (type) {
          BrushType.PEN -> pen = brush
          BrushType.ERASER -> eraser = brush
        }
      }
    }
  }

  val lines: List<InkLine>
    get() = inkLines.toList()

  val size: Size
    get() = if (background != null) {
      Size(background.width, background.height)
    } else {
      inkSize ?: DEFAULT_SIZE
    }

  val canvasBackground: Drawable
    get() = if (background != null) {
      BitmapDrawable(resources, background)
    } else {
      ColorDrawable(DEFAULT_CANVAS_BACKGROUND)
    }

  fun startLine(point: InkPoint) {
    // Throws IllegalStateException if a stroke is already in progress.
    Preconditions.checkState(currentLine == null, "startLine already called")

    val brush = when (activeBrushType) {
      BrushType.PEN -> pen
      BrushType.ERASER -> eraser
    }

    // A new stroke drops the redo history.
    redoLines.clear()

    currentLine = InkLine(brush).also { it.start(point) }
    updateState()
    fireUpdateEvent()
  }

  fun moveLine(point: InkPoint) {
    // With no stroke in progress, the point is ignored but listeners are still notified.
    currentLine?.move(point)
    fireUpdateEvent()
  }

  fun endLine() {
    // This is a no-op when no stroke is in progress.
    currentLine?.also {
      it.end()
      inkLines.add(it)
      currentLine = null
      updateState()
      fireUpdateEvent()
    }
  }

  fun cancelLine() {
    // The stroke is dropped, not stored; redo was already cleared when it started.
    currentLine = null
    updateState()
    fireUpdateEvent()
  }

  fun clear() {
    inkLines.clear()
    redoLines.clear()
    currentLine = null
    updateState()
    fireUpdateEvent()
  }

  fun undo() {
    if (inkLines.isNotEmpty()) {
      val line = inkLines.removeAt(inkLines.lastIndex)
      // Undone strokes go to the front, so redo restores them newest-undone first: after undoing C
      // and then B from A,B,C, redo brings back B.
      redoLines.add(0, line)
      updateState()
      fireUpdateEvent()
    }
  }

  fun redo() {
    if (redoLines.isNotEmpty()) {
      val line = redoLines.removeAt(0)
      inkLines.add(line)
      updateState()
      fireUpdateEvent()
    }
  }

  fun draw(canvas: Canvas) {
    // Clear the canvas before redrawing all lines
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    drawInkLines(canvas)
  }

  fun createImage(timestamp: String? = null): Bitmap {
    // Strokes are drawn on their own transparent layer, which is then composed over the
    // background; the result has no alpha channel.
    val inkBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    drawInkLines(Canvas(inkBitmap))
    val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmap)
    if (background != null) {
      canvas.drawBitmap(background, 0f, 0f, null)
    } else {
      canvas.drawColor(DEFAULT_CANVAS_BACKGROUND)
    }
    canvas.drawBitmap(inkBitmap, 0f, 0f, null)
    // The layer is freed once it has been composed onto the result.
    inkBitmap.recycle()
    timestamp?.let { drawText(canvas, it) }
    return bitmap
  }

  /**
   * Draws grey, right-aligned text whose baseline is 11px in from the bottom-right; for 1200x1200,
   * that is at (1189, 1189).
   */
  private fun drawText(inkCanvas: Canvas, text: String) {
    val paint = Paint()
    paint.color = Color.GRAY
    paint.style = Paint.Style.FILL
    paint.textSize = TIMESTAMP_FONT_SIZE
    paint.textAlign = Paint.Align.RIGHT
    inkCanvas.drawText(
      text,
      size.width - TIMESTAMP_MARGIN,
      size.height - TIMESTAMP_MARGIN,
      paint
    )
  }

  private fun drawInkLines(canvas: Canvas) {
    fun drawPath(line: InkLine) {
      canvas.drawPath(line.path, line.brush.paint)
    }
    inkLines.forEach { line -> drawPath(line) }
    // The stroke in progress is drawn last, on top of the finished ones.
    currentLine?.also { drawPath(it) }
  }

  private fun updateState() {
    state.isRedoable.value = redoLines.isNotEmpty()
    state.isUndoable.value = inkLines.isNotEmpty()
    // This reads the two values just set, so it must come after them.
    state.isClearable.value = state.isUndoable.value!! || state.isRedoable.value!!
    state.isDrawing.value = currentLine != null
  }

  private fun fireUpdateEvent() {
    for (listener in inkUpdateListeners) {
      listener.onInkUpdated()
    }
  }

  fun addUpdateListener(listener: OnInkUpdatedListener) {
    inkUpdateListeners.add(listener)
  }

  fun removeUpdateListener(listener: OnInkUpdatedListener) {
    inkUpdateListeners.remove(listener)
  }

  fun updateBrush(type: BrushType, brush: InkBrush) {
    // Throws IllegalArgumentException when type is not the active brush type.
    Preconditions.checkArgument(
      type == activeBrushType,
      "Provided type and Ink.activeBrushType is not the same."
    )
    // While a stroke is in progress, the change is silently ignored, so that stroke keeps its
    // brush.
    if (!state.isDrawing.value!!) {
      when (type) {
        BrushType.PEN -> pen = brush
        BrushType.ERASER -> eraser = brush
      }
    }
  }

  val brushes: Map<BrushType, InkBrush>
    get() = mapOf(BrushType.PEN to pen, BrushType.ERASER to eraser)

  val brushConfig: InkBrushConfig
    get() = InkBrushConfig(brushes)

  class State {
    val isUndoable = PublishSubject(false)
    val isRedoable = PublishSubject(false)
    val isClearable = PublishSubject(false)
    val isDrawing = PublishSubject(false)
  }

  interface OnInkUpdatedListener {
    fun onInkUpdated()
  }

  enum class BrushType {
    PEN,
    ERASER
  }

  companion object {
    private val DEFAULT_SIZE = Size(1200, 1200)
    private const val TIMESTAMP_MARGIN = 11f
    private const val TIMESTAMP_FONT_SIZE = 25f
    private const val DEFAULT_CANVAS_BACKGROUND = Color.WHITE
  }
}
