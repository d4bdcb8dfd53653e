/*
 * Holds one service's definition: its id, type and name, untyped properties keyed by
 * ServicePropertyKey, a collection definition, bindings by name and a list of events.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId

class ServiceDef(
        val id: LocalId,
        val type: String,
        val name: String,
        val properties: Map<ServicePropertyKey, Any>,
        val collectionDef: CollectionDef,
        val bindingDefs: Map<BindingName, BindingDef>,
        val eventDefs: List<ServiceEventDef>) {

    /**
     * Linear search that returns the first event whose name matches, so with duplicate names the
     * earliest one wins; returns null when none match.
     */
    fun eventDefForName(name: EventName): ServiceEventDef? = eventDefs.firstOrNull { it.name == name }
}
