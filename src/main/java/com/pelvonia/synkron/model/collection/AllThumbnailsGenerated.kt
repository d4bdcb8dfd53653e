/*
 * Reports whether every listed thumbnail file exists on disk; an empty list counts as all
 * generated.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.ThumbnailSize
import java.io.File

private class AllThumbnailsGenerated(
    private val sizesWithFile: List<Pair<ThumbnailSize, File>>
) : (() -> Boolean) {

    override fun invoke(): Boolean = sizesWithFile.all { (_, thumbFile) -> thumbFile.exists() }

}
