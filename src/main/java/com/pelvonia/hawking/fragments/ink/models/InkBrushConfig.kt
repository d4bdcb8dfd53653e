/*
 * Saves and restores a map from brush type to brush as a JSON string. toJSON writes one nested
 * object per brush type, holding the enum names of its color and width. fromJSON reads those
 * objects back for each known brush type.
 */
package com.pelvonia.hawking.fragments.ink.models

import android.os.Parcelable
import android.util.Log
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class InkBrushConfig(val brushes: Map<Ink.BrushType, InkBrush>) : Parcelable {
	
	fun toJSON(): String {
		val jsonObject = JSONObject()
		
		for ((brushType, brush) in brushes) {
			// Keys and values are enum names, so renaming a BrushType, InkColor or InkWidth
			// constant makes older saved configs unreadable.
			jsonObject.put(CONFIG_BRUSHES_PREFIX + brushType.name, JSONObject(mapOf(
				CONFIG_BRUSH_COLOR to brush.color.name,
				CONFIG_BRUSH_WIDTH to brush.width.name
			)))
		}
		
		return jsonObject.toString()
	}
	
	companion object {
		
		private const val TAG = "InkBrushConfig"
		private const val CONFIG_BRUSHES_PREFIX = "ink_brushes_"
		private const val CONFIG_BRUSH_COLOR = "brush_color"
		private const val CONFIG_BRUSH_WIDTH = "brush_width"
		
		// Returns null when the stored config can't be parsed
		fun fromJSON(jsonString: String): InkBrushConfig? = try {
			val json = JSONObject(jsonString)
			
			val brushTypes = Ink.BrushType.values()
			val brushesMap = mutableMapOf<Ink.BrushType, InkBrush>()
			
			for (brushType in brushTypes) {
				val brush = json.optJSONObject(CONFIG_BRUSHES_PREFIX + brushType.name)
				
				// A brush type with no saved entry is skipped, so the map can hold fewer entries
				// than there are brush types.
				if (brush != null) {
					// A missing key or an unknown name throws. The catch below then discards the
					// whole config, not just this brush.
					val color = InkColor.valueOf(brush.getString(CONFIG_BRUSH_COLOR))
					val width = InkWidth.valueOf(brush.getString(CONFIG_BRUSH_WIDTH))
					
					brushesMap[brushType] = InkBrush(color = color, width = width)
				}
			}
			
			InkBrushConfig(brushes = brushesMap)
		} catch (th: Throwable) {
			Log.d(TAG, "Loaded brush config is either malformed or has invalid values. Ignoring...", th)
			
			null
		}
	}
}
