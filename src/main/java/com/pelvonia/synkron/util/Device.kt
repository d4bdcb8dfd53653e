/*
 * Describes the running device; current is created once, lazily, while jsonObject rereads Build
 * fields into a new map each time.
 */
package com.pelvonia.synkron.util

import android.os.Build

class Device {
    companion object {
        val current by lazy { Device() }
    }

    val jsonObject: Map<String, Any>
        get() = mapOf(
            "model" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "os" to "Android",
            "osVersion" to "${Build.VERSION.RELEASE} ${Build.VERSION.SECURITY_PATCH}"
        )
}
