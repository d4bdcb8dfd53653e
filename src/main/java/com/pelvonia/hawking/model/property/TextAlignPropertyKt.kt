/*
 * Maps alignment to Android gravity; left and right use START and END, so they mirror in
 * right-to-left layouts.
 */
package com.pelvonia.hawking.model.property

import android.view.Gravity

fun TextAlignProperty.gravity(): Int {
    return when (this) {
        TextAlignProperty.left -> Gravity.START
        TextAlignProperty.center -> Gravity.CENTER_HORIZONTAL
        TextAlignProperty.right -> Gravity.END
    }
}
