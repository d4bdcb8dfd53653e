/*
 * Carries a named event, its sender and optional parameters; Name and ParamKey wrap strings so
 * they compare by value.
 */
package com.pelvonia.synkron.util

data class Notification(
    val name: Name,
    val sender: Any?,
    val params: Map<ParamKey, Any>?
) {
    data class ParamKey(val key: String) {
        companion object
    }

    data class Name(val name: String) {
        companion object
    }
}
