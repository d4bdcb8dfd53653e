/*
 * Pairs a drawable icon with its label for one menu row.
 */
package com.pelvonia.hawking.fragments

import android.graphics.drawable.Drawable

data class IconTextItem(
    val icon: Drawable,
    val text: String)
