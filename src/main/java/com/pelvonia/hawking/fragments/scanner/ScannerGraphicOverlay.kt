/*
 * Draws one ScannerGraphic on top of a camera image and turns single taps into result callbacks.
 * setImageSourceInfo and layout changes mark the image-to-view scaling as stale, and the next
 * onDraw recomputes scaleFactor and the crop offsets before the graphic draws. Taps go from
 * onTouchEvent through a GestureDetectorCompat to ClickGestureListener, which asks the graphic for
 * the result under the touch point and passes it to delegate. No scaling is computed until
 * setImageSourceInfo has supplied a positive image size.
 */
package com.pelvonia.hawking.fragments.scanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import com.google.common.base.Preconditions

class ScannerGraphicOverlay(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * These public values come from the last recomputation and stay at 1 and 0 until one has run.
     */
    var scaleFactor = 1.0f
    var postScaleHeightOffset = 0.0f
    var postScaleWidthOffset = 0.0f
    var isImageFlipped = false
    /**
     * postInvalidate schedules a redraw even when the graphic is replaced off the UI thread.
     */
    internal var graphic: ScannerGraphic? = null
        set(value) {
            field = value
            postInvalidate()
        }
    private val transformationMatrix = Matrix()
    /**
     * Starts true so the first draw computes the scaling.
     */
    private var needUpdateTransformation = true
    private val gestureDetector: GestureDetectorCompat

    /**
     * Updates the image information.
     *
     * @param imageWidth The width of the image
     * @param imageHeight The height of the image
     * @param isFlipped Whether the image is flipped.
     */
    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        Preconditions.checkState(imageWidth > 0, "image width must be positive")
        Preconditions.checkState(imageHeight > 0, "image height must be positive")
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        isImageFlipped = isFlipped
        needUpdateTransformation = true
        postInvalidate()
    }

    /**
     * Scales the image to fill the view and crops the overflowing axis equally on both sides. For
     * example, take a view of 1080x1920 (ratio 0.5625) and an image of 480x640 (ratio 0.75). The
     * view is narrower, so scaleFactor = 1920/640 = 3 and postScaleWidthOffset = (0.75*1920 -
     * 1080)/2 = 180.
     */
    private fun updateTransformationIfNeeded() {
        if (!needUpdateTransformation || imageWidth <= 0 || imageHeight <= 0) {
            return
        }
        val viewAspectRatio = width.toFloat() / height
        val imageAspectRatio = imageWidth.toFloat() / imageHeight
        postScaleWidthOffset = 0f
        postScaleHeightOffset = 0f
        if (viewAspectRatio > imageAspectRatio) {
            // The image needs to be vertically cropped to be displayed in this view.
            scaleFactor = width.toFloat() / imageWidth
            // For example, with a view of 1000x500 and an image of 400x300, scaleFactor is 2.5 and
            // the scaled height is 750, so 125 px are cropped at both top and bottom.
            postScaleHeightOffset = (width.toFloat() / imageAspectRatio - height) / 2
        } else {
            // The image needs to be horizontally cropped to be displayed in this view.
            scaleFactor = height.toFloat() / imageHeight
            postScaleWidthOffset = (imageAspectRatio * height - width) / 2
        }
        transformationMatrix.reset()
        transformationMatrix.setScale(scaleFactor, scaleFactor)
        transformationMatrix.postTranslate(-postScaleWidthOffset, -postScaleHeightOffset)
        if (isImageFlipped) {
            // Mirrors horizontally around the view centre, after the scaling and cropping.
            transformationMatrix.postScale(-1f, 1f, width / 2.0f, height / 2.0f)
        }
        // This is cleared only after a full recomputation, so an early return retries on later
        // draws.
        needUpdateTransformation = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        updateTransformationIfNeeded()

        graphic?.draw(canvas)
    }

    private fun detectBoundingBoxTouch(e: MotionEvent) {
        graphic?.let { scannerGraphic ->
            scannerGraphic.findResultByTouchCoordinates(e.x, e.y)?.let { scanResult ->
                delegate?.onResultPressed(scanResult)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Consuming every event lets the detector receive the whole sequence of each gesture.
        return true
    }

    init {
        // A size change makes the cached scaling stale, and it is recomputed lazily on the next
        // draw.
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> needUpdateTransformation = true }
        gestureDetector = GestureDetectorCompat(context, ClickGestureListener())
    }

    interface Delegate {
        fun onResultPressed(result: ScanResult)
    }

    inner class ClickGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * This fires only once the tap is known not to start a double tap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            detectBoundingBoxTouch(e)
            return super.onSingleTapConfirmed(e)
        }

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * With no delegate, a tapped result is still looked up but then dropped.
     */
    var delegate: Delegate? = null
}
