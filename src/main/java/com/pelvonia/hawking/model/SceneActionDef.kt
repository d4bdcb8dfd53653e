/*
 * Describes an action: an optional scene transition, the operations to run, and a Flag bitmask of
 * extra requirements such as validation, confirmation or write access.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.util.OptionsSet

class SceneActionDef(
    val transitionDef: SceneTransitionDef?,
    val operationDefs: List<OperationDef>,
    val flag: Flag
) {
    class Flag : OptionsSet {
        constructor(rawValue: Int) : super(rawValue)
        /**
         * Starts from raw value zero and inserts each option in turn. An empty list stays at zero,
         * the same raw value as none.
         */
        constructor(options: List<OptionsSet>) : this(0) {
            options.forEach { insert(it) }
        }
        companion object {
            val none = Flag(0)
            /**
             * Each constant occupies its own bit (1, 2, 4, 8, 16), so options can be combined
             * without overlapping.
             */
            val needsResolveConflict = Flag(1)
            val needsValidate = Flag(1 shl 1)
            val needsConfirm = Flag(1 shl 2)
            val needsWriteAccess = Flag(1 shl 3)
            val detachRecord = Flag(1 shl 4)
        }
    }
}
