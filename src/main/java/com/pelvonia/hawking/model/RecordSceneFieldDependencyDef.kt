/*
 * Records that a field depends on another field by id, with a bit-flag set saying which aspects of
 * the field the dependency affects.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.OptionsSet

class RecordSceneFieldDependencyDef(

    val fieldId: LocalId,

    val flag: Flag
) {

    class Flag(rawValue: Int = 0) : OptionsSet(rawValue) {

        constructor(options: List<OptionsSet>): this() {

            options.forEach { insert(it) }
        }

        companion object {

            /**
             * Each flag occupies its own bit, raw values 1, 2, 4, 8 and 16, so flags combine
             * without overlap.
             */
            val VALUE = Flag(1 shl 0)
            val VISIBILITY = Flag(1 shl 1)
            val APPEARANCE = Flag(1 shl 2)
            val METADATA = Flag(1 shl 3)
            val VALIDITY = Flag(1 shl 4)
        }
    }
}
