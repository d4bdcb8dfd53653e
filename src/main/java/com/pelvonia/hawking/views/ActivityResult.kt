/*
 * Bundles the request code, result code and optional returned intent of an activity.
 */
package com.pelvonia.hawking.views

import android.content.Intent

data class ActivityResult(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
