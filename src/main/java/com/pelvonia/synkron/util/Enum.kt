/*
 * Finds enum constants by exact, case-sensitive name, giving null or a default for unknown names.
 */
package com.pelvonia.synkron.util

inline fun <reified T : Enum<*>> safeValueOf(name: String): T? {
    return T::class.java.enumConstants?.firstOrNull { it.name == name }
}

inline fun <reified T : Enum<*>> safeValueOf(name: String, default: T): T {
    return T::class.java.enumConstants?.firstOrNull { it.name == name } ?: default
}

internal fun <K, V, R : Any> Map<K, V>.mapNonNullKeys(transform: (Map.Entry<K, V>) -> R?): Map<R, V> {
    // Keys that transform to null are dropped, and when two keys map alike the later entry wins.
    return mapKeys(transform).filterKeys { it != null } as Map<R, V>
}
