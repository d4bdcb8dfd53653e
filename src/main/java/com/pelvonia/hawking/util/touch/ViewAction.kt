/*
 * Pairs a view with the no-argument action run on its click.
 */
package com.pelvonia.hawking.util.touch

import android.view.View

data class ViewAction(
    val view: View,
    val action: () -> Unit
)
