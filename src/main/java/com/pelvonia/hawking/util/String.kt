package com.pelvonia.hawking.util

/**
 * "userId" becomes "user_id". "userURL" becomes "user_url", because a capital after a capital is
 * not split.
 */
fun String.toUnderscore(): String {
    return this.replace("([^_A-Z])([A-Z])".toRegex(), "$1_$2").lowercase()
}

/**
 * Splits at every match of [regex]; each part comes with the delimiter that precedes it ("" for the
 * first), so joining delimiter + content of all parts gives back the string.
 */
fun String.splitByRegex(regex: String): List<SplitResult> {
    val results = mutableListOf<SplitResult>()
    var delimiter = ""
    var start = 0
    for (match in regex.toRegex().findAll(this)) {
        results += SplitResult(delimiter, substring(start, match.range.first))
        delimiter = match.value
        start = match.range.last + 1
    }
    results += SplitResult(delimiter, substring(start))
    return results
}
