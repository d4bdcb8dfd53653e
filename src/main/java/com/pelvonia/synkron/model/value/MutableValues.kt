package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId

/**
 * Mutable dictionary of values for immutable Record.
 */
class MutableValues : Values {

    public constructor() : super()

    public constructor(values: Map<LocalId, Value>) : super(values)

    /**
     * Set value by column identifier.
     *
     * @param value value to set or null to reset it
     * @param columnId unique identifier of an existing column in collection
     */
    fun setValue(value: Value?, columnId: LocalId) {
        // Null removes the entry rather than storing it, so a missing key means no value.
        if (value != null) {
            values[columnId] = value
        } else {
            values.remove(columnId)
        }
    }
}
