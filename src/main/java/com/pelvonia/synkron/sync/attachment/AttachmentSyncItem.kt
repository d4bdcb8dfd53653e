/*
 * Base class for attachment sync items: process looks up this item's collection by id, passes it
 * to the subclass's internalProcess, and keeps the returned request handle so that cancel can stop
 * it. The handle is cleared before the caller's completion runs.
 */
package com.pelvonia.synkron.sync.attachment

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.sync.api.APISyncItem
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync

abstract class AttachmentSyncItem(private val collectionId: LocalId) : APISyncItem() {

    private var async: WebAPIAsync? = null

    fun process(
        collections: Map<LocalId, Collection>,
        webAPI: WebAPI,
        completion: (CompletionResult?) -> Unit
    ) {
        // The !! throws NullPointerException if collectionId is not a key of the map, so an item
        // must be processed with a map that holds its collection.
        val collection = collections[collectionId]!!
        this.async = internalProcess(
            collection = collection,
            webAPI = webAPI
        ) {
            this.async = null
            completion(it)
        }
    }

    abstract fun internalProcess(
        collection: Collection,
        webAPI: WebAPI,
        completion: (CompletionResult?) -> Unit
    ): WebAPIAsync?

    override fun cancel() {
        this.async?.cancel()
    }

}
