/*
 * The stroke widths a brush can use; MEDIUM is the default.
 */
package com.pelvonia.hawking.fragments.ink.models

enum class InkWidth(val width: Float){
	THINNER(1f),
	THIN(3f),
	MEDIUM(6f),
	BOLD(10f),
	BOLDER(14f)
	;

	companion object {
		val DEFAULT = MEDIUM
	}
}
