/*
 * Names three thumbnail sizes, each mapped to an edge length in pixels: 1024, 512 or 256.
 */
package com.pelvonia.synkron.model

enum class ThumbnailSize {
    large, medium, small;

    fun size(): Int {
        return when (this) {
            large -> 1024
            medium -> 512
            small -> 256
        }
    }

    val pixelSize: Int get() = size()

    companion object {
        // Ordered from largest to smallest.
        fun allSizes(): List<ThumbnailSize> {
            return listOf(large, medium, small)
        }
    }
}
