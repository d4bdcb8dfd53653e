/*
 * One piece of splitByRegex output: preceding delimiter plus following content.
 */
package com.pelvonia.hawking.util

data class SplitResult(
        val delimiter: String,
        val content: String
)
