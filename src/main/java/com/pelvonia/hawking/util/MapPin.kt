/*
 * Produces Google Maps marker icons from the map_marker vector and keeps them for the life of the
 * process. Given a color, it paints the fill path that color, turns the outline white and gives
 * the inner circle a darker shade of the same hue. It then renders the vector into a fixed WIDTH
 * by HEIGHT bitmap and caches it by color. With no color, it renders the unmodified drawable once
 * and keeps it in defaultPin.
 */
package com.pelvonia.hawking.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.pelvonia.hawking.R
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import kotlin.math.max

object MapPin {
    const val WIDTH = 75
    const val HEIGHT = 120

    private var defaultPin: BitmapDescriptor? = null
    private val cache = mutableMapOf<Int, BitmapDescriptor>()

    fun get(context: Context, color: Int?): BitmapDescriptor? {
        return if (color != null) {
            if (!cache.containsKey(color)) {
                val drawable = VectorMasterDrawable(context, R.drawable.map_marker)
                    .mutate() as VectorMasterDrawable

                drawable.getPathModelByName("outline").apply {
                    strokeColor = Color.WHITE
                }

                drawable.getPathModelByName("fill").apply {
                    fillColor = color
                }

                val innerHSL = floatArrayOf(0f, 0f, 0f).apply {
                    ColorUtils.colorToHSL(color, this)
                }

                drawable.getPathModelByName("innerCircleFill").apply {
                    // Halving the HSL lightness darkens the inner circle; a lightness of 0.6
                    // becomes 0.3 while hue and saturation stay.
                    innerHSL[2] = max(0f, innerHSL[2] / 2f)
                    fillColor = ColorUtils.HSLToColor(innerHSL)
                }

                val bitmap = BitmapDescriptorFactory.fromBitmap(
                    createBitmap(drawable)
                )
                cache[color] = bitmap
            }
            cache[color]
        } else {
            if (defaultPin == null) {
                defaultPin = context.getDrawable(R.drawable.map_marker)!!
                    .mutate()
                    .let { BitmapDescriptorFactory.fromBitmap(createBitmap(it)) }
            }
            defaultPin
        }
    }

    private fun createBitmap(drawable: Drawable): Bitmap {
        return Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            // The drawable is stretched over the whole bitmap, so the pin's proportions follow
            // WIDTH and HEIGHT.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }
}
