package com.pelvonia.hawking.fragments.ink.models

import android.graphics.Color

enum class InkColor(val color: Int) {
	BLACK(Color.BLACK),
	BLUE(Color.rgb(0, 109, 255)),
	GREEN(Color.rgb(9, 189, 109)),
	LIME(Color.rgb(152, 217, 64)),
	YELLOW(Color.rgb(250, 182, 20)),
	ORANGE(Color.rgb(236, 83, 15)),
	RED(Color.rgb(236, 0, 45)),
	VIOLET(Color.rgb(96, 0, 80)),
	WHITE(Color.WHITE),
	
	// special color that clears what is drawn; not part of ALL
	CLEAR(Color.TRANSPARENT);

	companion object {
		val DEFAULT = BLACK
		/**
		 * Keeps declaration order, so BLACK comes first and WHITE last.
		 */
		val ALL = values().filter { it != CLEAR }
	}
}
