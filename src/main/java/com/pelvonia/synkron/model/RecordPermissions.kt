/*
 * Read and write permission flags for owner, primary role, secondary role and others, held as bits
 * in OptionsSet.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.util.OptionsSet

class RecordPermissions: OptionsSet {

    companion object {
        /**
         * Each pair uses adjacent bits: owner 1024 and 2048, primary role 128 and 256, secondary
         * 16 and 32, other 2 and 4.
         */
        val OWNER_READ = RecordPermissions(1 shl 10)
        val OWNER_WRITE = RecordPermissions(1 shl 11)
        val PRIMARY_ROLE_READ = RecordPermissions(1 shl 7)
        val PRIMARY_ROLE_WRITE = RecordPermissions(1 shl 8)
        val SECONDARY_ROLE_READ: RecordPermissions = RecordPermissions(1 shl 4)
        val SECONDARY_ROLE_WRITE: RecordPermissions = RecordPermissions(1 shl 5)
        val OTHER_READ: RecordPermissions = RecordPermissions(1 shl 1)
        val OTHER_WRITE: RecordPermissions = RecordPermissions(1 shl 2)
    }

    @JvmOverloads
    internal constructor(rawValue: Int = 0) : super(rawValue) {

    }

    /**
     * Starts from 0 and inserts each option in turn, so an empty list leaves the raw value at 0.
     */
    constructor(options: List<OptionsSet>) : this(0) {
        for (option in options) {
            insert(option)
        }
    }
}
