/*
 * Activity helpers that block or allow touch input on the window and fix or release screen
 * orientation. They are meant to be called in pairs, with disable before enable and lock before
 * unlock.
 */
@file:JvmName("ActivityKt")

package com.pelvonia.hawking.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.WindowManager

@Suppress("DEPRECATION")
fun Activity.disableUserInteractions() {
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
    )
}

@Suppress("DEPRECATION")
fun Activity.enableUserInteractions() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

@Suppress("DEPRECATION")
fun Activity.lockOrientation() {
    // The orientation is fixed to the one currently shown. Any value other than portrait,
    // including undefined, locks to landscape.
    requestedOrientation = when (resources.configuration.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}

@Suppress("DEPRECATION")
fun Activity.unlockOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}
