/*
 * Holds an application's definition and finds its collection and bundle definitions by id or name,
 * using linear scans over the lists it was built with.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId

class ApplicationDef(
    val id: GlobalId,
    val version: Int,
    val name: String,
    val title: String?,
    val description: String?,
    val versionDescription: String?,
    val maxAttachmentSize: Int,
    val notificationsEnabled: Boolean,
    val timezone: String?,
    val locale: String?,
    val collectionDefs: List<CollectionDef>,
    val bundleDefs: List<BundleDef>,
    val serviceDefs: List<ServiceDef>
) {

    /**
     * Falls back to name only when title is null.
     */
    val displayName get() = title ?: name

    /**
     * Returns the first match, so an entry with a duplicate id is hidden by an earlier one;
     * returns null when nothing matches.
     */
    fun collectionDefById(collectionId: LocalId): CollectionDef? =
        collectionDefs.firstOrNull { it.id == collectionId }

    fun bundleDefByName(name: String): BundleDef? =
        bundleDefs.firstOrNull { it.name == name }

}
