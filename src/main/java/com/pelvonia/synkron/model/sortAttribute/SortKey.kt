/*
 * Lists the fields a sort can use. name() gives the string stored under "key", and build maps that
 * string back to a variant. Column keys compare by their SortColumn data-class value, and all
 * others compare by name.
 */
package com.pelvonia.synkron.model.sortAttribute

sealed class SortKey{

    object CreatedAt: SortKey()
    object CreatedBy: SortKey()
    object UpdatedAt: SortKey()
    object UpdatedBy: SortKey()

    class Column(val column: SortColumn): SortKey()

    fun name() = when(this){
        is Column -> KEY_COLUMN
        is CreatedAt -> KEY_CREATED_AT
        is UpdatedAt -> KEY_UPDATED_AT
        is CreatedBy -> KEY_CREATED_BY
        is UpdatedBy -> KEY_UPDATED_BY
    }

    /**
     * A Column only ever equals another Column with an equal SortColumn. It never equals one of
     * the object keys.
     */
    override fun equals(other: Any?): Boolean {
        if(this is Column){
            return (other as? Column)?.let {
                this.column == it.column
            } ?: false
        }
        return when (other) {
            null, is SortKey -> (other as? SortKey)?.let {
                this.name() == it.name()
            } ?: false
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Kept consistent with equals, so equal keys always hash alike.
        return if(this is Column) column.hashCode() else name().hashCode()
    }

    companion object {
        /**
         * These strings appear in serialized JSON, so renaming one stops build from reading JSON
         * written earlier.
         */
        const val KEY_COLUMN = "column"
        const val KEY_CREATED_AT = "createdAt"
        const val KEY_UPDATED_AT = "updatedAt"
        const val KEY_CREATED_BY = "createdBy"
        const val KEY_UPDATED_BY = "updatedBy"
    }

}
