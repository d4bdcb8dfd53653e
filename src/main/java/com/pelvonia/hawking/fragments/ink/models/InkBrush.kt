/*
 * Describes a stroke by its color and width and builds from them the Android stroke paint used to
 * draw it: round joins and caps, anti-aliased. with returns a new brush rather than changing this
 * one.
 */
package com.pelvonia.hawking.fragments.ink.models

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
class InkBrush(val color: InkColor = InkColor.DEFAULT, val width: InkWidth = InkWidth.DEFAULT): Parcelable {
	/**
	 * Not written to the parcel. On unparceling, the constructor runs again, so the paint is
	 * rebuilt from color and width.
	 */
	@IgnoredOnParcel
	private val _paint = Paint().apply {
		setPaintColor(this@InkBrush.color)
		strokeWidth = width.width
		style = Paint.Style.STROKE
		strokeJoin = Paint.Join.ROUND
		strokeCap = Paint.Cap.ROUND
		isAntiAlias = true
	}
	
	/**
	 * Each call returns a copy, so callers can change their paint without affecting this brush.
	 */
	val paint: Paint get() = Paint(_paint)
	
	private fun Paint.setPaintColor(color: InkColor) {
		this.color = color.color
		
		// CLEAR erases pixels instead of painting them. Any other color resets the xfermode to
		// normal drawing.
		if (color == InkColor.CLEAR) {
			xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
		} else {
			xfermode = null
		}
	}
	
	
	fun with(color: InkColor): InkBrush = InkBrush(color = color, width = this.width)
	fun with(width: InkWidth): InkBrush = InkBrush(color = this.color, width = width)
}
