package com.pelvonia.hawking.util

/**
 * "userId" becomes "user_id". "userURL" becomes "user_url", because a capital after a capital is
 * not split.
 */
fun String.toUnderscore(): String {
    return this.replace("([^_A-Z])([A-Z])".toRegex(), "$1_$2").lowercase()
}
