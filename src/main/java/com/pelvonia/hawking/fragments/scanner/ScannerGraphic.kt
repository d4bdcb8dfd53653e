/*
 * Turns the objects detected in one camera frame into on-screen boxes, and lets callers pick a
 * result by touch, by an enclosing rectangle, or by nearness to the overlay's center. Each
 * object's text goes through the converter at construction, and objects with null text or a
 * rejected conversion are dropped. Bounding boxes arrive in image pixels and are mapped to overlay
 * coordinates by scaling, subtracting the overlay's post-scale offsets, and mirroring horizontally
 * when the image is flipped. The previous frame's objects are kept only as a fallback for touch
 * lookups.
 */
package com.pelvonia.hawking.fragments.scanner

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import com.pelvonia.hawking.fragments.scanner.converters.ScanResultConverter

import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

internal class ScannerGraphic private constructor(
  private val overlay: ScannerGraphicOverlay,
  private val currentFrameScannedObjects: List<ScannedObject>,
  private val previousFrameScannedObjects: List<ScannedObject>,
  private val converter: ScanResultConverter,
  private val showLabel: Boolean
) {

  /**
   * Converted once here; draw and every finder reuse these lists instead of converting on each
   * call.
   */
  private val results = convertResults(currentFrameScannedObjects)
  private val previousResults = convertResults(previousFrameScannedObjects)

  /**
   * Only the previous graphic's current objects are carried over, not its own previous ones, so
   * history never reaches back more than one frame.
   */
  constructor(
    overlay: ScannerGraphicOverlay,
    scannedObjects: List<ScannedObject>,
    previousScannerGraphic: ScannerGraphic? = null,
    converter: ScanResultConverter,
    showLabel: Boolean
  ) : this(
    overlay,
    scannedObjects,
    previousScannerGraphic?.currentFrameScannedObjects ?: emptyList(),
    converter,
    showLabel
  )

  private val borderPaint = Paint().apply {
    color = BOX_BORDER_COLOR
    style = Paint.Style.STROKE
    strokeWidth = BOX_BORDER_WIDTH
  }
  private val fillPaint = Paint().apply {
    color = BOX_BACKGROUND_COLOR
    style = Paint.Style.FILL
  }
  private val textPaint = Paint().apply {
    color = LABEL_TEXT_COLOR
    textSize = LABEL_TEXT_SIZE
  }
  private val labelPaint = Paint().apply {
    color = LABEL_BACKGROUND_COLOR
    style = Paint.Style.FILL
  }

  fun draw(canvas: Canvas) {
    for (result in results) {
      // Objects without a bounding box are skipped here and by each finder.
      val rect = result.scannedObject.boundingBox ?: continue
      val scanBox = translatedBoundingBox(rect)
      // The box grows by 6 on every side, so a 100x40 box becomes 112x52; it then gets a
      // translucent fill and an orange border.
      val margined = RectF(
        scanBox.left - BOX_MARGIN_WIDTH,
        scanBox.top - BOX_MARGIN_WIDTH,
        scanBox.right + BOX_MARGIN_WIDTH,
        scanBox.bottom + BOX_MARGIN_WIDTH
      )
      canvas.drawRect(margined, fillPaint)
      canvas.drawRect(margined, borderPaint)
      if (showLabel) {
        val textWidth = textPaint.measureText(result.result.formatted)
        // The label is centered horizontally on the box and starts 3 below it.
        val x = margined.left + (margined.width() - textWidth) / 2
        val y = margined.bottom + 3f
        // If margined.bottom is 200, then y is 203 and textBottom is 265, so the background spans
        // 203 to 273 and the text baseline sits at 261.
        val textBottom = y + (LABEL_TEXT_SIZE + LABEL_MARGIN_WIDTH * 2)
        //draw rect
        canvas.drawRect(
          x - LABEL_MARGIN_WIDTH,
          y,
          x + textWidth + LABEL_MARGIN_WIDTH * 2,
          textBottom + LABEL_MARGIN_WIDTH * 2,
          labelPaint
        )
        canvas.drawText(
          result.result.formatted, x,
          textBottom - LABEL_MARGIN_WIDTH, textPaint
        )
      }
    }
  }

  /**
   * The current frame is searched first and the previous frame only as a fallback. x and y must be
   * overlay coordinates, because boxes are translated before the hit test.
   */
  fun findResultByTouchCoordinates(x: Float, y: Float): ScanResult? {
    return findResultIn(results, x, y)
      ?: findResultIn(previousResults, x, y)
  }

  /**
   * Returns the first result whose whole translated box lies inside bounds; partial overlap does
   * not count.
   */
  fun findResultWithinBounds(bounds: Rect): ScanResult? {
    return results.find { result ->
      val rect = result.scannedObject.boundingBox ?: return@find false
      RectF(bounds).contains(translatedBoundingBox(rect))
    }?.result
  }

  /**
   * Ranks boxes by Euclidean distance from box center to overlay center; sortedBy is stable, so on
   * a tie the earlier detection wins. Returns null if no result has a box.
   */
  fun findResultNearestToCenter(): ScanResult? {
    val center = PointF(overlay.width.toFloat() / 2, overlay.height.toFloat() / 2)
    return results.mapNotNull { result ->
      val rect = result.scannedObject.boundingBox ?: return@mapNotNull null
      val box = translatedBoundingBox(rect)
      val distance =
        sqrt(((box.centerX() - center.x).pow(2) + (box.centerY() - center.y).pow(2)).toDouble())
      return@mapNotNull result to distance
    }
      .sortedBy { it.second }
      .firstOrNull()
      ?.first
      ?.result
  }

  /**
   * Adjusts a horizontal value of the supplied rect to match the image displayed on the canvas,
   * mirroring it when the image is flipped.
   */
  private fun translateX(x: Float): Float = if (overlay.isImageFlipped) {
    // With scaleFactor 2, offset 10 and width 500, x = 50 maps to 90, or to 410 when flipped.
    overlay.width - (scale(x) - overlay.postScaleWidthOffset)
  } else {
    scale(x) - overlay.postScaleWidthOffset
  }

  /** Adjusts a vertical value of the supplied rect to match the image displayed on the canvas. */
  private fun translateY(y: Float): Float =
    scale(y) - overlay.postScaleHeightOffset

  private fun translatedBoundingBox(rect: Rect): RectF {
    val box = RectF(rect)
    val left = translateX(rect.left.toFloat())
    val right = translateX(rect.right.toFloat())
    // Mirroring swaps left and right, so min and max restore left <= right.
    box.left = left.coerceAtMost(right)
    box.right = left.coerceAtLeast(right)
    // There is no vertical mirroring, so top and bottom keep their order.
    box.top = translateY(rect.top.toFloat())
    box.bottom = translateY(rect.bottom.toFloat())
    return box
  }

  private fun findResultIn(
    results: List<ScanResultWrapper>,
    x: Float,
    y: Float
  ): ScanResult? {
    return results.find { result ->
      val rect = result.scannedObject.boundingBox ?: return@find false
      val box = translatedBoundingBox(rect)
      box.contains(x, y)
    }?.result
  }

  /**
   * scaleFactor maps image pixels to overlay pixels; translateX and translateY apply it before
   * subtracting the offsets.
   */
  private fun scale(imagePixel: Float): Float = imagePixel * overlay.scaleFactor

  private fun convertResults(scannedObjects: List<ScannedObject>): List<ScanResultWrapper> {
    // Null text skips the converter, and a null return from convert drops the object.
    return scannedObjects.mapNotNull { scannedObject ->
      val converted = scannedObject.text?.let { converter.convert(it) }
      if (converted != null) {
        ScanResultWrapper(converted, scannedObject)
      } else {
        null
      }
    }
  }

  companion object {
    /**
     * Both factories go through the secondary constructor; the other factory passes no previous
     * graphic, so its touch lookups see only the current frame.
     */
    fun withSpecifiedGraphic(
      overlay: ScannerGraphicOverlay,
      scannedObjects: List<ScannedObject>,
      previousScannerGraphic: ScannerGraphic?,
      converter: ScanResultConverter,
      showLabel: Boolean
    ) = ScannerGraphic(overlay, scannedObjects, previousScannerGraphic, converter, showLabel)

    fun withoutSpecifiedGraphic(
      overlay: ScannerGraphicOverlay,
      scannedObjects: List<ScannedObject>,
      converter: ScanResultConverter,
      showLabel: Boolean
    ) = ScannerGraphic(overlay, scannedObjects, null, converter, showLabel)

    /**
     * These sizes are used unscaled, so they are canvas pixels, not dp.
     */
    private const val BOX_BORDER_WIDTH = 6f
    private const val BOX_MARGIN_WIDTH = 6f
    private const val LABEL_MARGIN_WIDTH = 4f
    private const val LABEL_TEXT_COLOR = Color.WHITE
    private const val LABEL_TEXT_SIZE = 54f
    private val LABEL_BACKGROUND_COLOR = Color.argb(0.5f, 0f, 0f, 0f)
    private val BOX_BORDER_COLOR = Color.rgb(1.0f, 0.5f, 0.0f)
    private val BOX_BACKGROUND_COLOR = Color.argb(0.1f, 1.0f, 0.5f, 0.0f)
  }
}
